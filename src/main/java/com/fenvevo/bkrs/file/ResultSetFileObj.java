/*
 * Writes a SQL query's result set into a typed binary data file and later loads those rows back
 * into a table. write() puts a header into the backup file and runs backup() in the middle of it.
 * The header holds a format byte, the data start offset, and then the row and column counts.
 * backup() streams each column as a record tagged NULL, BLOB, CLOB or GENERAL, followed by its
 * length. read() loads the header fields back, and restore() replays the data file through bulk
 * persistors or an Excel runner, then may merge a temporary table into the target by primary key.
 * restoreNormaltable and restorePartitiontable are further readers of the same record layout: one
 * uses the driver's import handler, the other runs one INSERT per row.
 */
package com.fenvevo.bkrs.file;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.db.ColData;
import com.fenvevo.bkrs.db.TableDbObj;
import com.fenvevo.bkrs.db.util.BaseInsertParam;
import com.fenvevo.bkrs.db.util.BlobInsertParam;
import com.fenvevo.bkrs.db.util.ClobInsertParam;
import com.fenvevo.bkrs.db.util.DBAConnection;
import com.fenvevo.bkrs.db.util.GeneralInsertParam;
import com.fenvevo.bkrs.db.util.NullInsertParam;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.aaresultset.AbstractPersistor;
import com.fenvevo.bkrs.file.aaresultset.AllBulkInsertPersistor;
import com.fenvevo.bkrs.file.aaresultset.SomeLobPersistor;
import com.fenvevo.bkrs.file.util.BackupFile;
import com.fenvevo.bkrs.file.util.BufferedBackupFile;
import com.fenvevo.bkrs.file.util.CompressBackupFile;
import com.fenvevo.bkrs.file.util.DataFile;
import com.fenvevo.bkrs.util.BaseParameter;
import com.fenvevo.bkrs.util.GlobalConst;
import com.fenvevo.bkrs.util.RestoreParameter;
import com.fenvevo.core.BaseConnection;
import com.fenvevo.core.ImportHandler;
import com.fenvevo.excel.thread.ExcelRestoreRun;
import com.fenvevo.excel.thread.ExcelThreadManager;
import com.fenvevo.jdbc.OscarBlob;
import com.fenvevo.jdbc.OscarClob;
import com.fenvevo.jdbc.OscarJdbc2Connection;
import com.fenvevo.jdbc.OscarResultSet;
import com.fenvevo.util.Hex;
import com.fenvevo.util.InputStreamHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares its state between the header methods and the data methods: the offset and counts that
 * write() records are what read() loads back and what the restore methods loop over.
 */
public class ResultSetFileObj extends BaseFileObj {
    /**
     * Sequential file holding the column records; whether it is a BufferedBackupFile or a
     * CompressBackupFile decides how the start offset is reached before reading or writing.
     */
    protected DataFile dataFile;
    /**
     * Offset of the first row record in dataFile; -1 until write() records it or read() loads it
     * from the header.
     */
    protected long dataFileStartPos = -1l;

    /**
     * Rows counted by the last backup or read from the header; restoreNormaltable and
     * restorePartitiontable loop exactly this many rows.
     */
    protected long rowNum = -1l;
    /**
     * Columns per row, taken from the query metadata; the restore methods compare it with the
     * target's column count before reading data.
     */
    protected int colNum = -1;
    /**
     * Only BASE_DATA_FORMAT is handled by read() and write(); any other value is logged as fatal.
     */
    protected int formatType = BASE_DATA_FORMAT;
    public final static int BASE_DATA_FORMAT = 0;
    /**
     * Tags written as the first byte of each column record: NULL has no payload, BLOB and CLOB
     * carry an 8-byte length then raw bytes, and GENERAL carries a 2-byte length then its bytes.
     */
    public static final int NULL_TYPE = 1; //NULL
    public static final int BLOB_TYPE = 2;
    public static final int CLOB_TYPE = 3; //CLOB
    public static final int GENERAL_TYPE = 4; //通用类型 包括varchar,int,datetime

    /**
     * Upper bound of the chunk buffer used when copying LOB streams, so a large LOB is written in
     * pieces of at most 600000 bytes.
     */
    protected static final int MAX_LOB_READ_LENGTH = 600 * 1000;
    //use for backup
    protected String sql = null;
    /**
     * Set by read() only when the header shows at least one row.
     */
    protected boolean buildIndex = false;

    protected String tableType = "";
    protected String partitionName = "";
    protected String where = "";
    protected int max_loblocator_length = 8000;
    /**
     * When true, LOB bytes come straight from the row buffer; when false, they are fetched through
     * the driver's Blob and Clob objects.
     */
    protected boolean loblocatorOFF = false;

    private static final int BUFFER_LENGTH = 1024;
    /**
     * Built on first use and cached by getTempFilePath.
     */
    private String tempFilePath = null;

    public ResultSetFileObj(BackupFile bkFile) throws OBaseException {
        super(bkFile);
    }

    public ResultSetFileObj(BackupFile bkFile, String sql) throws OBaseException {
        super(bkFile);
        this.sql = sql;
    }

    /**
     * Runs the query and appends one record per column of every row to dataFile, counting rows in
     * rowNum and taking colNum from the metadata. Each record's byte size is also added with
     * addCurPos, so the tracked position matches the bytes written.
     */
    public void backup(DBAConnection dbConn, String sql) throws OBaseException {
        // A buffered file is positioned at the recorded start, so the first row lands exactly
        // where the header says it begins.
        if (dataFileStartPos != -1l && dataFile instanceof BufferedBackupFile) {
            ((BufferedBackupFile) dataFile).seek(dataFileStartPos);
        }
        // A compressed file always begins its rows at 0. restoreNormaltable seeks to 0 for it as
        // well.
        if (dataFileStartPos == -1l && dataFile instanceof CompressBackupFile) {
            dataFileStartPos = 0l;
        }

        rowNum = 0;
        OscarResultSet rs = null;
        Statement st = null;
        ResultSetMetaData rsMetaData = null;

        // Excel export needs a scrollable result set, because after the rows are written the
        // cursor is rewound with beforeFirst() for the Excel thread.
        if (!BaseParameter.getExcel().equals("false")) {
            st = dbConn.getStatement(java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE, java.sql.ResultSet.CONCUR_READ_ONLY);
        } else {
            st = dbConn.getStatement();
        }

        try {
            // Only a positive batch size becomes the fetch size; zero or a negative value leaves
            // the driver default.
            if (BaseParameter.getBatchSize() > 0)
                st.setFetchSize(BaseParameter.getBatchSize());
        } catch (SQLException e) {
            Logger.logFatal(1, 5004, e);
        }

        // If the query fails with one of the deadlock messages listed below, it is run again while
        // each retry fails the same way. A retry that fails otherwise ends the loop, and the
        // failure is reported only when no retry succeeded.
        try {
            rs = (OscarResultSet) st.executeQuery(sql);
        } catch (SQLException e) {
            //解决检测到死锁的问题，再次执行
            String desc = e.getMessage();
            while (rs == null && null != desc && (desc.contains("\u68c0\u6d4b\u5230\u6b7b\u9501")
              || desc.contains("detected a deadlock")
              || desc.contains("Deadlock detected"))) {
                try {
                    rs = (OscarResultSet) st.executeQuery(sql);
                } catch (SQLException e2) {
                    desc = e2.getMessage();
                    Logger.logFatal(0, 5105, e2);
                }
            }
            if (rs == null)
                Logger.logFatal(1, 5000, "", e);
        }

        try {
            // Metadata is fetched only when the query, or one of its retries, produced a result
            // set.
            if (null != rs) {
                rsMetaData = rs.getMetaData();
            }
        } catch (SQLException e) {
            Logger.logFatal(1, 5000, "", e);
        }

        try {
            if (rs != null) {
                colNum = rsMetaData.getColumnCount();
                while (rs.next()) {
                    rowNum++;
                    // Each row comes as raw byte arrays from the driver's current-row buffer, one
                    // per column, so values are stored as their bytes rather than converted into
                    // Java objects.
                    byte[][] rowData = rs.getCurrentRow();
                    for (int j = 0; j < rsMetaData.getColumnCount(); j++) {
                        byte[] data = rowData[j];
                        int colType = rsMetaData.getColumnType(j + 1);
                        /**----------------------------------------------
                         * **** data file format 1
                         * 01: null 02. blob 03. clob 04.general
                         * ----------------------------------------------*/
                        if (data == null) {
                            // A null column is a single tag byte with no length field, so it
                            // advances the position by 1.
                            dataFile.writeBufferByte(NULL_TYPE);
                            dataFile.addCurPos(1);
                        } else {
                            switch (colType) {
                                case java.sql.Types.BIT:
                                case java.sql.Types.LONGVARCHAR:
                                case java.sql.Types.CHAR:
                                case java.sql.Types.VARCHAR:
                                case java.sql.Types.DATE:
                                case java.sql.Types.TIME:
                                case java.sql.Types.TIMESTAMP:
                                // Column types not listed in any case are written the same way.
                                default:
                                    // The GENERAL length field is a short holding the value plus
                                    // two quote bytes, so text longer than 32765 bytes would
                                    // overflow it and is stored as a CLOB record instead. Example:
                                    // the 3-byte VARCHAR abc becomes the tag, the short 5, then
                                    // abc wrapped in quotes, 8 bytes in all, matching addCurPos(3
                                    // + 5).
                                    if (data.length > 32765) {
                                        dataFile.writeBufferByte(CLOB_TYPE);
                                        dataFile.writeBufferLong(data.length);
                                        dataFile.write(data);
                                        // Tag byte plus 8-byte length gives the 9 bytes added on
                                        // top of the data.
                                        dataFile.addCurPos(9 + data.length);
                                    } else {
                                        dataFile.writeBufferByte(GENERAL_TYPE);
                                        dataFile.writeBufferShort((short) (data.length + 2));
                                        dataFile.writeBufferByte('\'');
                                        dataFile.write(data);
                                        dataFile.writeBufferByte('\'');
                                        dataFile.addCurPos(data.length + 5);
                                    }
                                    break;
                                case java.sql.Types.TINYINT:
                                case java.sql.Types.BIGINT:
                                case java.sql.Types.LONGVARBINARY:
                                case java.sql.Types.VARBINARY:
                                case java.sql.Types.BINARY:
                                case java.sql.Types.NUMERIC:
                                case java.sql.Types.DECIMAL:
                                case java.sql.Types.INTEGER:
                                case java.sql.Types.SMALLINT:
                                case java.sql.Types.FLOAT:
                                case java.sql.Types.REAL:
                                case java.sql.Types.DOUBLE:
                                case java.sql.Types.BOOLEAN:
                                case java.sql.Types.ARRAY:
                                    //write for fixed-length type
                                    // A value longer than a short length can hold (an ARRAY or a
                                    // binary value) is stored as a CLOB record, as above.
                                    if (data.length > 32767) {
                                        dataFile.writeBufferByte(CLOB_TYPE);
                                        dataFile.writeBufferLong(data.length);
                                        dataFile.write(data);
                                        dataFile.addCurPos(9 + data.length);
                                        break;
                                    }
                                    // Numeric and binary values are written without quotes, so the
                                    // length field equals the data length and the record takes 3 +
                                    // length bytes; for example, a 4-byte value uses 7 bytes.
                                    dataFile.writeBufferByte(GENERAL_TYPE);
                                    dataFile.writeBufferShort((short) data.length);
                                    dataFile.write(data);
                                    dataFile.addCurPos(3 + data.length);
                                    break;
                                case java.sql.Types.BLOB: {
                                    dataFile.writeBufferByte(BLOB_TYPE);//blob type
                                    long strsize = 0;
                                    // With locators off, the row buffer holds the BLOB as hex
                                    // text. Any 0x or 0X prefix is dropped, Hex.parserStringToByte
                                    // turns the text into bytes, and their count becomes the
                                    // stored length.
                                    if (isLoblocatorOFF()) {
                                        String str = new String(data);
                                        if (str.startsWith("0x") || str.startsWith("0X")) {
                                            str = str.substring(2, str.length());
                                        }
                                        byte[] dataByte = Hex.parserStringToByte(str);
                                        strsize = dataByte.length;
                                        dataFile.writeBufferLong(strsize);
                                        dataFile.write(dataByte);
                                    } else {
                                        // Otherwise the BLOB is streamed from the driver in
                                        // chunks. The buffer is sized min(length, 600000), so a
                                        // zero-length BLOB gets an empty buffer, read returns 0
                                        // and nothing follows the length field.
                                        Blob lob = rs.getBlob(j + 1);
                                        strsize = lob.length();
                                        dataFile.writeBufferLong(strsize);
                                        InputStream is = lob.getBinaryStream();
                                        byte[] buff = new byte[(int) Math.min(strsize, MAX_LOB_READ_LENGTH)];
                                        int readCount = 0;
                                        try {
                                            while ((readCount = is.read(buff)) > 0) {
                                                dataFile.write(buff, 0, readCount);
                                            }
                                        } catch (IOException e) {
                                            Logger.logFatal(1, 5000, "", e);
                                        }
                                    }
                                    // The tag byte and the 8-byte length make up the 9 bytes added
                                    // to the payload size.
                                    dataFile.addCurPos(strsize + 9);
                                    break;
                                }
                                case java.sql.Types.CLOB: {
                                    dataFile.writeBufferByte(CLOB_TYPE);
                                    long strsize = 0;
                                    // With locators off, the row bytes are the CLOB content itself
                                    // and are stored unchanged, with their byte count as the
                                    // length.
                                    if (isLoblocatorOFF()) {
                                        strsize = data.length;
                                        dataFile.writeBufferLong(strsize);
                                        dataFile.write(data);
                                    } else {
                                        Clob clob = rs.getClob(j + 1);
                                        strsize = clob.length();
                                        dataFile.writeBufferLong(strsize);

                                        // A CLOB shorter than 600000 is fetched in one call
                                        // through the driver's internal accessor; an empty CLOB or
                                        // a longer one goes through the ASCII stream in
                                        // 600000-byte chunks.
                                        if (strsize > 0 && strsize < MAX_LOB_READ_LENGTH) {
                                            try {
                                                byte[] dataInternal = ((OscarClob) clob).getDataInternal(1l, (int) strsize);
                                                dataFile.write(dataInternal, 0, (int) strsize);
                                            } catch (Exception e) {
                                                Logger.logFatal(1, 5000, "", e);
                                            }
                                        } else {
                                            InputStream is = clob.getAsciiStream();
                                            byte[] buff = new byte[MAX_LOB_READ_LENGTH];
                                            int readCount = 0;
                                            try {
                                                while ((readCount = is.read(buff)) > 0) {
                                                    dataFile.write(buff, 0, readCount);
                                                }
                                            } catch (IOException e) {
                                                Logger.logFatal(1, 5000, "", e);
                                            }
                                        }
                                    }
                                    dataFile.addCurPos(strsize + 9);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // In Excel mode the same result set is rewound and handed to an Excel backup thread,
            // which is why the finally block below leaves it and its statement open in that mode.
            if (BaseParameter.isExcel()) {
                rs.beforeFirst();
                ExcelThreadManager.newExcelBackupThread(sql, rs, BaseParameter.getExcel());
            }
        } catch (SQLException e) {
            Logger.logFatal(1, 5000, "", e);
            // A failure while reading rows closes the result set and statement here; outside Excel
            // mode the finally block closes them again.
            try {
                rs.close();
                st.close();
            } catch (SQLException e1) {
                Logger.logFatal(1, 5000, "", e1);
            }
        } finally {
            if (!BaseParameter.isExcel()) {
                try {
                    rs.close();
                    st.close();
                } catch (SQLException e) {
                    Logger.logFatal(1, 5000, "", e);
                }
            }
        }
    }

    /**
     * 进行表数据的还原处理
     */
    public void restore(TableDbObj tableObj, String[] colSchema) throws OBaseException {
        // Rows are loaded first, by the Excel runner or by the bulk persistors; only then does the
        // merge step below run.
        if (BaseParameter.isExcel()) {
            restoreNormaltableExcel(tableObj);
        } else {
            restoreTableData(tableObj);
        }
        // With a positive data mode and a primary key, the temporary table is altered, its rows
        // are added to the target (ADD_DATA) or used to update it (COVER_DATA), and it is then
        // dropped. A table without a primary key skips this step entirely.
        if (RestoreParameter.getReDataMode().intValue() > 0) {
            List pkList = null;
            try {
                pkList = tableObj.getTablePrimaryKey();
            } catch (SQLException e) {
                Logger.logFatal(0, 5600, e);
            }
            if (pkList != null && pkList.size() > 0) {
                tableObj.alterTempTable();
                String[] colName = getParColNames(tableObj);

                if (RestoreParameter.getReDataMode().intValue() == GlobalConst.ADD_DATA) {
                    tableObj.addData(colName);
                } else if (RestoreParameter.getReDataMode().intValue() == GlobalConst.COVER_DATA) {
                    tableObj.updateDataV2(colName);
                }
                tableObj.dropTempTable();
            }
        }
    }

    /**
     * Passes the table and its column names, in column-list order, to an Excel restore runner and
     * calls its run() directly.
     */
    public void restoreNormaltableExcel(TableDbObj tableObj) throws OBaseException {
        //获取列名信息
        String[] colName = getParColNames(tableObj);
        new ExcelRestoreRun(tableObj, colName).run();
    }

    /**
     * 批量插入数据,
     * 首先尝试批量插入，如果发生了LOB错误，换为逐条插入
     */
    public void restoreTableData(TableDbObj tableObj) throws OBaseException {
        // Files are read from the stored start offset, which write() recorded in the header. A
        // compressed file reads forward only: it skips from its position to that start.
        if (dataFile instanceof CompressBackupFile) {
            // Example: a recorded start of 8 with the file pointer at 0 skips 8 bytes and advances
            // the tracked position by the same 8.
            long skip = dataFileStartPos - dataFile.getFilePointer();
            dataFile.seek(skip);
            dataFile.addCurPos(skip);
        } else {
            dataFile.seek(dataFileStartPos);
        }

        try {
            // The bulk persistor inserts the rowNum rows and reports the file offsets of rows that
            // failed. Only those rows are replayed by SomeLobPersistor, reading from the same
            // dataFile.
            AbstractPersistor persistor = new AllBulkInsertPersistor(dataFile, tableObj, colNum, rowNum);
            persistor.startPersist();
            List pointers = persistor.getFailureRowFilePointers();
            if (pointers != null && pointers.size() > 0) {
                new SomeLobPersistor(pointers, dataFile, tableObj, colNum).startPersist();
            }
        } catch (SQLException e) {
            Logger.logFatal(1, 5106, e);
        } catch (IOException e) {
            Logger.logFatal(1, 5106, e);
        }
    }

    /**
     * Reads each row record and feeds it to the driver's import handler. A batch is sent every
     * getBatchSize() rows, and each row's LOB streams and temp files are released after endRow().
     */
    public void restoreNormaltable(TableDbObj tableObj) throws OBaseException {
        List tablecolList = tableObj.getColumnList();

        if (dataFile instanceof CompressBackupFile)
            dataFile.seek(0l);
        else
            dataFile.seek(dataFileStartPos);

        // A column-count mismatch between the backup header and the table is logged as fatal
        // before any data is read.
        if (colNum != tablecolList.size()) {
            Logger.logFatal(1, 2003, UniverLanguage.getString("LogicalBR.ResultSetFileObj.0"));
        }

        //获取列名信息
        String[] colName = getParColNames(tableObj);

        OscarClob clob = null;
        OscarBlob blob = null;
        // Database encoding name, looked up by the connection's encoding code; handleClob
        // re-encodes large CLOBs into it.
        String dbEncoding = RestoreParameter.DB_ENCODING[tableObj.getBaseConn().getDatabaseEncoding()];
        ImportHandler tableImportHandle = null;
        try {
            String fullName = tableObj.getFullName();
            String schemaName = null;
            // Example: the quoted name "sch"."tab" gives substring(1, 4) = sch, dropping both
            // quotes; an unquoted sch.tab gives the text before the first dot.
            if (-1 != fullName.indexOf("\"")) {
                schemaName = fullName.substring(fullName.indexOf("\"") + 1, fullName.indexOf(".") - 1);
            } else {
                schemaName = fullName.substring(0, fullName.indexOf("."));
            }
            String tableName = tableObj.getName();
            // With a positive data mode, rows go into the table's temporary table instead of the
            // table itself.
            if (RestoreParameter.getReDataMode() > 0) {//  新增数据，更新数据走的操作临时表
                tableName = tableObj.getTempTableName();
            }
            tableImportHandle = ((BaseConnection) tableObj.getBaseConn().getConnection()).createImportHandler(schemaName, tableName);
            tableImportHandle.setBufferSize(RestoreParameter.getBuffer());
            // One empty Clob and one empty Blob are created up front and reused for every
            // zero-length LOB value; the finally block closes them.
            clob = ((OscarJdbc2Connection) tableObj.getBaseConn().getConnection()).createClob();
            blob = ((OscarJdbc2Connection) tableObj.getBaseConn().getConnection()).createBlob();
            // Streams and temp files opened for a row's LOB columns must stay open until endRow()
            // consumes them; they are collected here and released right after it.
            ArrayList<InputStream> openedInputStreams = new ArrayList<InputStream>();
            ArrayList<File> tmpFiles = new ArrayList<File>();
            for (int i = 1; i <= rowNum; i++) {
                int val;
                for (int j = 1; j <= tablecolList.size(); j++) {
                    /*-----
                    01: null 02. blob 03. clob 04.general
                    ------*/
                    val = dataFile.readBufferByte();
                    // Only the tag byte is counted here; GENERAL records add their length field
                    // and payload further down.
                    dataFile.addCurPos(1l);
                    long length = 0;
                    switch (val) {
                        case NULL_TYPE:
                            tableImportHandle.setNull(j, java.sql.Types.VARCHAR);
                            break;
                        case BLOB_TYPE:
                        case CLOB_TYPE:
                            InputStream in = null;
                            // For a buffered file, the stream is obtained before the length is
                            // read, and the length is then read again from that stream. The file
                            // skips past the payload, while the stream stays at the payload for
                            // the handler.
                            if (dataFile instanceof BufferedBackupFile) {
                                in = dataFile.getInputStream(null);
                                length = (int) dataFile.readBufferLong();
                                // 跳过该字段的数据
                                dataFile.skipBytes((int) length);
                                try {
                                    length = (int) InputStreamHandle.readLong(in);
                                } catch (IOException e) {
                                    Logger.logFatal(0, 9101, e);
                                }
                                // A zero or negative length binds the shared empty Clob or Blob
                                // instead of a stream.
                                if (length <= 0) {
                                    if (val == CLOB_TYPE) {
                                        tableImportHandle.setClob(j, clob);
                                    } else {
                                        tableImportHandle.setBlob(j, blob);
                                    }
                                    break;
                                }
                                // 长度不超过32767时直接用setString()或setBinaryStream()，否则按流处理
                                if (length > 0 && length <= 32767) {
                                    if (val == CLOB_TYPE) {
                                        // A small CLOB is read into a buffer of exactly its length
                                        // with one read call and decoded by transcoding().
                                        byte[] columnBuffer = new byte[(int) length];
                                        try {
                                            in.read(columnBuffer);
                                        } catch (IOException e) {
                                            Logger.logFatal(0, 1002, e);
                                        }
                                        try {
                                            tableImportHandle.setString(j, transcoding(columnBuffer));
                                        } catch (UnsupportedEncodingException e) {
                                            Logger.logFatal(0, 1002, e);
                                        }
                                    } else {
                                        tableImportHandle.setBinaryStream(j, in, (int) length);
                                    }
                                    openedInputStreams.add(in);
                                } else if (val == BLOB_TYPE) {
                                    tableImportHandle.setBinaryStream(j, in, (int) length);
                                    openedInputStreams.add(in);
                                } else {
                                    handleClob((int) length, in, tableImportHandle, j, dbEncoding);
                                }
                            } else {
                                // Other file types copy the LOB into a per-column temp file under
                                // ../temp named by the column index, such as lobtempfile_3.osr for
                                // column 3. It is deleted once the row ends, so the next row
                                // reuses the same name.
                                String filePath = ".." + File.separator + "temp" + File.separator + "lobtempfile_" + j +
                                  ".osr";
                                File tmpFile = new File(filePath);
                                in = dataFile.getInputStream(tmpFile);
                                tmpFiles.add(tmpFile);
                                tableImportHandle.setBinaryStream(j, in);
                                openedInputStreams.add(in);
                            }
                            break;
                        case GENERAL_TYPE:
                            // The short length counts the stored bytes, including the quotes that
                            // backup() adds around text. The loop keeps reading until all bytes
                            // arrive, and a shortfall at end of file is logged as fatal.
                            short generalLen = dataFile.readBufferShort();
                            byte[] generalData = new byte[generalLen];
                            int strcount = 0;
                            int len = 0;
                            while ((len = dataFile.read(generalData, strcount, generalLen - strcount)) != -1) {
                                strcount += len;
                                if (strcount == generalLen) {
                                    break;
                                }
                            }
                            if (strcount != generalLen) {
                                Logger.logFatal(1, 2003, "");
                            }
                            try {
                                String sAttrValue = "";
                                // Bytes are decoded with the configured charset, except SQL_ASCII,
                                // which uses the platform default, the same rule as transcoding().
                                if (!"SQL_ASCII".equals(RestoreParameter.stringCharSet)) {
                                    sAttrValue = new String(generalData, RestoreParameter.stringCharSet);
                                } else {
                                    sAttrValue = new String(generalData);
                                }
                                // Only a value of at least two characters enclosed in quotes is
                                // unwrapped; numeric values, stored without quotes, pass through.
                                // Example: the stored 'abc' becomes abc.
                                if (sAttrValue.length() > 1 && sAttrValue.charAt(0) == '\'' && sAttrValue.charAt(sAttrValue.length() - 1) == '\'') {
                                    sAttrValue = sAttrValue.substring(1, sAttrValue.length() - 1);
                                }
                                tableImportHandle.setString(j, sAttrValue);
                            } catch (UnsupportedEncodingException e1) {
                                Logger.logFatal(0, 1002, e1);
                            }
                            // The 2-byte length plus the payload; the tag byte was already
                            // counted.
                            dataFile.addCurPos(2 + generalLen);
                            break;
                        default:
                            Logger.logFatal(0, 111, "");
                    }
                }

                tableImportHandle.endRow();
                for (InputStream openedInputStream : openedInputStreams) {
                    try {
                        openedInputStream.close();
                    } catch (IOException e) {
                        Logger.logFatal(0, 1002, e);
                    }
                }
                openedInputStreams.clear();
                for (File tmpFile : tmpFiles) {
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                }
                tmpFiles.clear();
                // Example: 2500 rows with batch size 1000 execute at rows 1000 and 2000, and the
                // check after the loop sends the last 500.
                if (i % BaseParameter.getBatchSize() == 0) {
                    tableImportHandle.execute();
                }
            }
            if (rowNum % BaseParameter.getBatchSize() != 0) {
                tableImportHandle.execute();
            }
            tableImportHandle.close();
        } catch (SQLException e) {
            Logger.logFatal(1, 5106, e);
        } finally {
            // The shared empty LOBs and the handler are closed whether loading succeeded or
            // failed.
            try {
                if (clob != null) {
                    clob.close();
                }
            } catch (SQLException e) {
                Logger.logFatal(0, 1002, e);
            }
            try {
                if (blob != null) {
                    blob.close();
                }
            } catch (SQLException e) {
                Logger.logFatal(0, 1002, e);
            }
            try {
                if (tableImportHandle != null) {
                    tableImportHandle.close();
                }
            } catch (SQLException e) {
                Logger.logFatal(0, 1002, e);
            }
        }
    }

    /**
     * Decodes with the platform default charset for SQL_ASCII, otherwise with the configured
     * string charset.
     */
    private String transcoding(byte[] columnBuffer) throws UnsupportedEncodingException {
        if ("SQL_ASCII".equals(RestoreParameter.stringCharSet)) {
            return new String(columnBuffer);
        } else {
            return new String(columnBuffer, RestoreParameter.stringCharSet);
        }
    }

    /**
     * Restores rows by building and running one INSERT per row inside a single transaction,
     * committed after the last row.
     */
    public void restorePartitiontable(TableDbObj tableObj, String[] colSchema) throws OBaseException {
        Connection conn = tableObj.getBaseConn().getConnection();
        PreparedStatement ps = null;
        if (dataFile instanceof CompressBackupFile)
            dataFile.seek(0l);
        else
            dataFile.seek(dataFileStartPos);

        int expColNum = colSchema.length;

        if (colNum != expColNum) {
            Logger.logFatal(0, 2003, UniverLanguage.getString("LogicalBR.ResultSetFileObj.0"));
        }

        // Example: colSchema {a, b} gives ("a","b") once the trailing comma is replaced by the
        // closing parenthesis.
        String columnInfo = "(";

        for (int i = 0; i < colNum; i++) {
            columnInfo += "\"" + colSchema[i] + "\"" + ",";
        }
        columnInfo = columnInfo.substring(0, columnInfo.length() - 1) + ")";

        String sql = "insert into " + tableObj.getFullName() + columnInfo + " values (";

        int val;
        // One parameter object per column slot, reused across rows: each row assigns the slot for
        // every column it reads before the statement is built.
        BaseInsertParam[] pararr = new BaseInsertParam[colNum];
        try {
            conn.setAutoCommit(false);

            for (int i = 1; i <= rowNum; i++) {
                StringBuilder tableSql = new StringBuilder(sql);
                // Placeholder indexes start at 1 and advance only for BLOB and CLOB values; NULL
                // and GENERAL parameters are built without an index.
                int paramindex = 1;
                for (int j = 0; j < colNum; j++) {
                    /*-----
                    01: null 02. blob 03. clob 04.general
                    ------*/
                    val = dataFile.readBufferByte();
                    long length = 0;
                    switch (val) {
                        case NULL_TYPE:
                            pararr[j] = NullInsertParam.getInstance();
                            break;
                        case BLOB_TYPE:
                            length = dataFile.readBufferLong();
                            // The stream is taken after the length field, at the payload, and
                            // dataFile then skips past the payload, so the next column's tag is
                            // read next.
                            InputStream stream = dataFile.getInputStream(null);
                            // 跳过该字段的数据
                            dataFile.skipBytes(length);
                            //入参 序号，输入流，length
                            pararr[j] = new BlobInsertParam(paramindex++, stream, length);
                            break;
                        case CLOB_TYPE:
                            length = dataFile.readBufferLong();
                            InputStream in = dataFile.getInputStream(null);
                            // 跳过该字段的数据
                            dataFile.skipBytes(length);
                            pararr[j] = new ClobInsertParam(paramindex++, in, length);
                            break;
                        case GENERAL_TYPE:
                            short generalLen = dataFile.readBufferShort();
                            byte[] generalData = new byte[generalLen];
                            // GENERAL bytes are read here with a single read call and passed on
                            // with any quotes written by backup() still in place.
                            if (dataFile.read(generalData) != generalLen) {
                                Logger.logFatal(0, 2003, "");
                            }

                            pararr[j] = new GeneralInsertParam(this.transcoding(generalData));

                            break;
                        default:
                            Logger.logFatal(0, 111, "");
                    }
                    // Each parameter adds its own SQL text followed by a comma; the last comma is
                    // then turned into the closing parenthesis.
                    tableSql.append(pararr[j].getSqlValue()).append(',');
                }
                //当前行循环完成之后替换最后一个逗号为）
                tableSql.replace(tableSql.length() - 1, tableSql.length(), ")");
                // A new statement is prepared for each row because the SQL text depends on that
                // row's values; it is closed after executing.
                ps = conn.prepareStatement(tableSql.toString());
                for (int s = 0; s < pararr.length; s++) {
                    pararr[s].setParam(ps);
                }
                ps.execute();
                ps.close();
            }

            // The restore commits once and then turns auto-commit back on; a failure skips both
            // steps and is logged.
            conn.commit();
            conn.setAutoCommit(true);
        } catch (SQLException e) {
            Logger.logFatal(1, 5105, UniverLanguage.getString("LogicalBR.ResultSetFileObj.1"), e);
        } catch (UnsupportedEncodingException e) {
            Logger.logFatal(1, 5105, UniverLanguage.getString("LogicalBR.ResultSetFileObj.1"), e);
        }
    }

    @Override
    public void read() throws OBaseException {
        // Reads the header fields in the order write() stored them: format byte, data start
        // offset, row count, then column count.
        formatType = bkFile.readByte();
        switch (formatType) {
            case BASE_DATA_FORMAT:
                dataFileStartPos = bkFile.readLong();
                rowNum = bkFile.readLong();
                if (rowNum > 0) {
                    buildIndex = true;
                }
                // The column count is stored as a long and narrowed to int.
                colNum = (int) bkFile.readLong();
                break;
            default:
                Logger.logFatal(1, 4002, "");
                break;
        }
    }

    @Override
    public void read(boolean onlyInfo) throws OBaseException {
    }

    /**
     * Writes the header and the data in one pass. The start offset is written before backup()
     * runs, while the row and column counts are only known afterwards and follow it.
     */
    public void write(DBAConnection conn) throws OBaseException {
        bkFile.seek(bkFile.getFilePointer());
        dataFileStartPos = dataFile.getFilePointer();
        // When a buffered data file is still at offset 0, the start is recorded as 8 and backup()
        // seeks there, so the rows begin after the first 8 bytes.
        if (dataFileStartPos == 0 && dataFile instanceof BufferedBackupFile) {
            dataFileStartPos = 8;
        }
        bkFile.writeByte(formatType);
        switch (formatType) {
            case BASE_DATA_FORMAT:
                bkFile.writeLong(dataFileStartPos);
                backup(conn, sql);
                bkFile.writeLong(rowNum);
                bkFile.writeLong(colNum);
                break;
            default:
                Logger.logFatal(2, 4002, "");
                break;
        }
    }

    @Override
    public String getName() throws OBaseException {
        //no name return null
        return null;
    }

    @Override
    public void write() throws OBaseException {
        //can not write without connection
        //use write(DBAConnection) instead
    }

    public void setDataFile(DataFile dataFile) {
        this.dataFile = dataFile;
    }

    public boolean isBuildIndex() {
        return buildIndex;
    }

    public void setBuildIndex(boolean buildIndex) {
        this.buildIndex = buildIndex;
    }

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    //获取列名信息
    public String[] getParColNames(TableDbObj tableobj) throws OBaseException {
        // Returns the column names in the table's column-list order, or null when the table has no
        // column list.
        String[] colNames = null;
        List tablecolList = tableobj.getColumnList();
        if (tablecolList != null) {
            colNames = new String[tablecolList.size()];
            for (int i = 0; i < tablecolList.size(); i++) {
                ColData cd = ((ColData) tablecolList.get(i));
                colNames[i] = cd.getName();
            }
        }
        return colNames;
    }

    public boolean isLoblocatorOFF() {
        return loblocatorOFF;
    }

    public void setLoblocatorOFF(boolean loblocatorOFF) {
        this.loblocatorOFF = loblocatorOFF;
    }

    /**
     * Cached after the first call. Example: a data file path bk/t1.dat gives bk/t1_clob.temp,
     * since only the text before the first dot is kept. The cast limits it to a
     * BufferedBackupFile, the only branch that reaches handleClob.
     */
    private String getTempFilePath() {
        if (tempFilePath == null) {
            String fileName = ((BufferedBackupFile) dataFile).getFile().getPath();
            String[] names = fileName.split("\\.");
            tempFilePath = names[0] + "_clob." + "temp";
        }
        return tempFilePath;
    }

    /**
     * Re-encodes a large CLOB from the backup charset into the database encoding through a temp
     * file, then binds that file as the column's stream. The byte-to-char wrapper gets the CLOB's
     * byte length together with the stream.
     */
    private void handleClob(int length, InputStream in, ImportHandler tableImportHandle, int j, String dbEncoding) throws SQLException, OBaseException {
        InputStreamForByteToChar clobByteCharUtil = new InputStreamForByteToChar(length, in);
        InputStreamReader reader = null;
        OutputStreamWriter out = null;
        FileInputStream fr = null;
        char[] cb = new char[BUFFER_LENGTH];
        try {
            File tmpClobFile = new File(getTempFilePath());

            // Any leftover file at this path is replaced, and deleteOnExit also covers a run that
            // stops before the delete below.
            if (tmpClobFile.exists()) {
                tmpClobFile.delete();
            }

            tmpClobFile.createNewFile();

            tmpClobFile.deleteOnExit();

            reader = new InputStreamReader(clobByteCharUtil, RestoreParameter.stringCharSet);
            // 这里这样做的目的是统一转成clob的字符集
            out = new OutputStreamWriter(new FileOutputStream(tmpClobFile.getPath()), dbEncoding);
            int clobReaded;
            // Copies 1024 characters at a time, flushing after each chunk.
            while ((clobReaded = reader.read(cb, 0, cb.length)) != -1) {
                out.write(cb, 0, clobReaded);
                out.flush();
            }
            // 必须先关闭
            out.close();
            reader.close();
            // The closed file is reopened as a FileInputStream for the handler, and the file is
            // deleted right after the bind call.
            tableImportHandle.setBinaryStream(j, new FileInputStream(tmpClobFile));
            tmpClobFile.delete();
        } catch (UnsupportedEncodingException e) {
            Logger.logFatal(0, 1002, e);
        } catch (IOException e) {
            Logger.logFatal(0, 1002, e);
        }
    }

}

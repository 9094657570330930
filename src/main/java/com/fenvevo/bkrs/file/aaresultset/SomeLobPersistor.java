/*
 * Replays chosen rows from a data file into a database table through a batched JDBC insert. The
 * caller gives the byte offsets of the rows. Each hasNextRow call seeks the shared DataFile to the
 * next offset, and the persist methods bind each column to the prepared statement. endRow queues
 * the row and persist sends the batch. initSaver must run before any row is bound, because it
 * prepares the statement and records the file position that worksOnFinish seeks back to.
 */
package com.fenvevo.bkrs.file.aaresultset;

import com.fenvevo.bkrs.db.TableDbObj;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.util.DataFile;
import com.fenvevo.bkrs.util.RestoreParameter;
import com.fenvevo.bkrs.util.Types;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

public class SomeLobPersistor extends AbstractPersistor {
    private PreparedStatement pstmt;
    /**
     * The data-file offsets of the rows to replay.
     */
    private List<Long> filePointer;
    /**
     * Index of the next offset to seek to, which is also the number of rows hasNextRow has handed
     * out so far.
     */
    private int rowIndex = 0;
    /**
     * Data-file position captured in initSaver and restored in worksOnFinish, so the reader
     * resumes where it was before the replay jumped between offsets.
     */
    private long currentFilePointer;
    /**
     * Bound in place of a CLOB or BLOB whose length is zero or less; each stays null unless init
     * finds a column of that kind.
     */
    private Clob emptyClob = null;
    private Blob emptyBlob = null;

    public SomeLobPersistor(List<Long> rowFilePointers, DataFile file, TableDbObj tabdbobj, long columnTotalFromReader) {
        super(file, tabdbobj, columnTotalFromReader);
        this.filePointer = rowFilePointers;
    }

    protected void init() throws OBaseException {
        super.init();
        if (this.hasClob()) {
            this.emptyClob = new EmptyClob();
        }

        if (this.hasBlob()) {
            this.emptyBlob = new EmptyBlob();
        }

    }

    public void initSaver() throws SQLException, OBaseException {
        Connection con = this.tableDbObj.getBaseConn().getConnection();
        String tableName = this.tableDbObj.getFullName();
        // A positive redata mode sends rows to the table's temporary table instead of its full
        // name.
        if (RestoreParameter.getReDataMode() > 0) {
            tableName = this.tableDbObj.getTempTableName();
        }

        this.pstmt = con.prepareStatement(SqlUtil.transformSQLInsert(this.tableDbObj, tableName));
        this.currentFilePointer = this.dataFile.getFilePointer();
    }

    public void worksBeforeRow() throws OBaseException {
    }

    public boolean hasNextRow() {
        // For offsets [100, 250], the first call seeks to 100 and sets rowIndex to 1, the second
        // seeks to 250 and sets it to 2, and the third returns false; a failed seek also returns
        // false without advancing.
        if (this.rowIndex < this.filePointer.size()) {
            try {
                this.dataFile.seek(this.filePointer.get(this.rowIndex));
            } catch (OBaseException e) {
                e.printStackTrace();
                return false;
            }

            ++this.rowIndex;
            return true;
        } else {
            return false;
        }
    }

    protected void endRow() throws SQLException {
        this.pstmt.addBatch();
    }

    protected void persist() throws SQLException {
        this.pstmt.executeBatch();
    }

    protected void worksOnFinish() throws SQLException, OBaseException {
        this.dataFile.seek(this.currentFilePointer);
    }

    protected boolean notRealPersist() {
        return false;
    }

    protected void persistNull(int columnIndex, int type) throws SQLException {
        // Character, integer and text codes bind a VARCHAR null; date, time, timestamp and binary
        // bind BINARY; the two LOB kinds keep their own type; any other code falls back to
        // VARCHAR.
        switch(type) {
        case Types.CHAR:
        case Types.INT8:
        case Types.INT2:
        case Types.INT4:
        case Types.TEXT:
        case Types.INT1:
        case Types.VARCHAR:
            this.pstmt.setNull(columnIndex, java.sql.Types.VARCHAR);
            break;
        case Types.DATE:
            this.pstmt.setNull(columnIndex, java.sql.Types.BINARY);
            break;
        case Types.TIME:
            this.pstmt.setNull(columnIndex, java.sql.Types.BINARY);
            break;
        case Types.TIMESTAMP:
            this.pstmt.setNull(columnIndex, java.sql.Types.BINARY);
            break;
        case Types.BINARY:
            this.pstmt.setNull(columnIndex, java.sql.Types.BINARY);
            break;
        case Types.BLOB:
            this.pstmt.setNull(columnIndex, java.sql.Types.BLOB);
            break;
        case Types.CLOB:
            this.pstmt.setNull(columnIndex, java.sql.Types.CLOB);
            break;
        default:
            this.pstmt.setNull(columnIndex, java.sql.Types.VARCHAR);
        }

    }

    protected void persistGeneralType(int columnIndex, int type, long byteLength, String data) throws SQLException, OBaseException {
        // Advances past the field just read: two bytes plus byteLength, so byteLength 10 moves the
        // position by 12.
        this.dataFile.addCurPos(2L + byteLength);
        this.pstmt.setString(columnIndex, data);
    }

    protected void persistLobType(int columnIndex, int type, long streamLength, long totalLength, InputStream is) throws SQLException, OBaseException {
        // Branches in order: the LOB_STREAM marker binds the stream as binary; a BLOB with length
        // zero or less binds emptyBlob, otherwise its bytes; any other type with length zero or
        // less binds emptyClob, otherwise its bytes decoded as characters.
        if (streamLength == LOB_STREAM) {
            this.pstmt.setBinaryStream(columnIndex, is, (int)streamLength);
        } else if (type == Types.BLOB) {
            if (streamLength <= 0L) {
                this.pstmt.setBlob(columnIndex, this.emptyBlob);
            } else {
                this.pstmt.setBinaryStream(columnIndex, is, (int)streamLength);
            }

        } else if (streamLength <= 0L) {
            this.pstmt.setClob(columnIndex, this.emptyClob);
        } else {
            InputStreamReader reader = null;

            try {
                // Bytes are decoded with RestoreParameter.stringCharSet; if that charset is
                // unsupported, the stack trace is printed and the column is left unbound for this
                // row.
                reader = new InputStreamReader(is, RestoreParameter.stringCharSet);
                this.pstmt.setCharacterStream(columnIndex, reader, (int)streamLength);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }
}

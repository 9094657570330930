/*
 * Writes every row of the file into the target table through a database import handler and never
 * drops a row. initSaver opens the handler on the table, or on its temp table in re-data mode. The
 * base class then feeds column values to the handler, calls endRow for each row and calls execute
 * for each batch. Zero-length LOBs are sent as shared empty Clob and Blob objects, which init
 * creates only when the table has such columns; worksOnFinish closes the handler.
 */
package com.fenvevo.bkrs.file.aaresultset;

import com.fenvevo.bkrs.db.TableDbObj;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.util.DataFile;
import com.fenvevo.bkrs.util.RestoreParameter;
import com.fenvevo.bkrs.util.Types;
import com.fenvevo.core.BaseConnection;
import com.fenvevo.core.ImportHandler;
import com.fenvevo.jdbc.OscarImportHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

public class AllBulkInsertPersistor extends AbstractPersistor {

	/**
	 * Number of rows the file holds; hasNextRow stops after this many.
	 */
	private long rowTotal;
	private long rowIndex = 0;
	private ImportHandler handler;
	private Clob emptyClob = null;
	private Blob emptyBlob = null;
	
	public AllBulkInsertPersistor(DataFile dataFile, TableDbObj tableDbObj,
			long columnTotalFromReader, long rowTotal) {
		super(dataFile, tableDbObj, columnTotalFromReader);
		this.rowTotal = rowTotal;
	}
	
	@Override
	protected void init() throws OBaseException {
		super.init();
		if (hasClob()) {
			emptyClob = new EmptyClob();
		}
		if (hasBlob()) {
			emptyBlob = new EmptyBlob();
		}
	}

	public void initSaver() throws SQLException, OBaseException {
		String tablename = tableDbObj.getName();
		// A re-data mode above zero loads into the table's temp table instead of the table itself.
		if (RestoreParameter.getReDataMode() > 0)
			tablename = tableDbObj.getTempTableName();

		String curFullName = this.tableDbObj.getFullName();
		String schemaName = null;

		// The schema is the text before the first dot, with quotes removed: for "S"."T" the
		// substring runs from index 1 to index 3 minus 1, giving S; for S.T it gives S.
		if (-1 != curFullName.indexOf("\"")) {
			// 名称带有双引号
			schemaName = curFullName.substring(curFullName.indexOf("\"") + 1, curFullName.indexOf(".") - 1);
		} else {
			// 名称不带双引号
			schemaName = curFullName.substring(0, curFullName.indexOf("."));
		}

		// When an original column list exists, the import table is built from transformed columns.
		// A failure is rethrown, as its SQLException cause when it has one.
		if (this.tableDbObj.getOriginalColumnList() == null) {
			handler = ((BaseConnection) tableDbObj.getBaseConn().getConnection()).createImportHandler(schemaName,
					tablename);
		} else {
			OscarImportHandler importHandler = new OscarImportHandler(((BaseConnection) tableDbObj.getBaseConn().getConnection()));
			try {
				importHandler.initImportTable(schemaName, tablename, SqlUtil.transformColumnForImportHandler(tableDbObj));
			} catch (OBaseException e) {
				if (e.getCause() instanceof SQLException) {
					throw (SQLException) e.getCause();
				} else {
					throw e;
				}
			}
			handler = importHandler;
		}
		// Sets the configured buffer size on the handler before any row values are added.
		handler.setBufferSize(RestoreParameter.getBuffer());
	}


	public boolean hasNextRow() {
		// Because of the post-increment, a rowTotal of 3 returns true for indexes 0, 1 and 2 and
		// false on the fourth call.
		return rowIndex++ < rowTotal;
	}

	@Override
	protected void endRow() throws SQLException {
		handler.endRow();
	}

	protected void persist() throws SQLException {
		handler.execute();
	}
	
	@Override
	protected void worksOnFinish() throws SQLException {
		if (emptyClob != null) {
			emptyClob = null;
		}

		if (emptyBlob != null) {
			emptyBlob = null;
		}

		if(handler != null) 
			handler.close();

	}

	@Override
	public void worksBeforeRow() {
		
	}

	@Override
	protected void persistNull(int columnIndex, int type) throws SQLException {
		// Every null is sent as VARCHAR, whatever the column's type code.
		handler.setNull(columnIndex, java.sql.Types.VARCHAR);
	}

	@Override
	protected void persistGeneralType(int columnIndex, int type, long byteLength, String valueString) throws SQLException, OBaseException{
		
		handler.setString(columnIndex, valueString);
		// Moves the file position past the two-byte length prefix and the value bytes that
		// handleRow read.
		this.dataFile.addCurPos(2 + byteLength);
	}

	@Override
	protected void persistLobType(int columnIndex, int type, long streamTotalLength, long totalLength, InputStream is) throws SQLException, OBaseException {

		// streamTotalLength为当前流的长度，totalLength为本行已读大字段的累计长度
		if (streamTotalLength == LOB_STREAM) {
			//大字段内容已写入临时文件，长度未知
			handler.setBinaryStream(columnIndex, is);
		} else {
			
			// For known-length LOBs, zero or less uses the shared empty objects, because handleRow
			// then passes a null stream.
			if (type == Types.BLOB) {
				if (streamTotalLength <= 0) {
					handler.setBlob(columnIndex, emptyBlob);
				} else {
					handler.setBinaryStream(columnIndex, is, streamTotalLength);
				}

			} else {
				if (streamTotalLength <= 0) {
					handler.setClob(columnIndex, emptyClob);
				} else {
					// A CLOB of up to 32767 bytes is read whole, its stream closed here and the
					// bytes sent as a decoded string; larger ones go as a reader in the restore
					// charset.
					if (streamTotalLength <= 32767) {
						byte[] valueLob = new byte[(int) streamTotalLength];
						try {
							is.read(valueLob);
						} catch (IOException e1) {
							Logger.logFatal(0, 1002, e1);
						} finally {
							closeInputStream(is);
						}
						try {
							handler.setString(columnIndex, transcoding(valueLob));
						} catch (UnsupportedEncodingException e) {
							Logger.logFatal(0, 1002, e);
						}
					} else {
						try {
							InputStreamReader reader = new InputStreamReader(is, RestoreParameter.stringCharSet);
							handler.setCharacterStream(columnIndex, reader);
						} catch (UnsupportedEncodingException e) {
							Logger.logWarning(0, e.getMessage());
						}
					}
				}
				//这里不能关闭流，由clearCache统一关闭
			}
		}
	}

	/**
	 * No row is ever dropped, so handleRow persists every column.
	 */
	protected boolean notRealPersist() {
		return false;
	}


	
}

/*
 * Writes rows into the target table through a database import handler, but records bad rows
 * instead of failing on them. A row whose endRow is rejected, or whose LOBs push the row's running
 * LOB total past the buffer limit, has its file position added to the base class's failure list.
 * The rowIgnore flag, reset before each row, makes handleRow skip the rest of an oversized row and
 * leave it uncounted. The handler is closed in worksOnFinish.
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

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

public class BulkInsertPersistor extends AbstractPersistor {

	private long rowTotal;
	private long rowIndex = 0;
	/**
	 * Set when the current row exceeds the LOB limit; notRealPersist reads it and worksBeforeRow
	 * clears it.
	 */
	private boolean rowIgnore;
	private ImportHandler handler;
	private Clob emptyClob = null;
	private Blob emptyBlob = null;
	/**
	 * The buffer setting multiplied by 1024 * 1024; a setting of 16 gives 16777216, which is
	 * compared with the row's running LOB total.
	 */
	private final long bufferLength = RestoreParameter.getBuffer() * 1024 * 1024;

	
	public BulkInsertPersistor(DataFile dataFile, TableDbObj tableDbObj,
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

	public void initSaver() throws SQLException {
		String tablename = tableDbObj.getName();
		if (RestoreParameter.getReDataMode() > 0)
			tablename = tableDbObj.getTempTableName();

		String curFullName = this.tableDbObj.getFullName();
		String schemaName = null;

		if (-1 != curFullName.indexOf("\"")) {
			// 名称带有双引号
			schemaName = curFullName.substring(curFullName.indexOf("\"") + 1, curFullName.indexOf(".") - 1);
		} else {
			// 名称不带双引号
			schemaName = curFullName.substring(0, curFullName.indexOf("."));
		}

		handler = ((BaseConnection) tableDbObj.getBaseConn().getConnection()).createImportHandler(schemaName,
				tablename);
		handler.setBufferSize(RestoreParameter.getBuffer());
	}

	public boolean hasNextRow() {
		return rowIndex++ < rowTotal;
	}

	@Override
	protected void endRow() throws SQLException {
		// When the handler rejects the row, the rows already buffered are executed and the row's
		// start is recorded; the row is still counted in persistRowCount.
		try {
			handler.endRow();
		} catch (SQLException e) {
			Logger.logWarning(1, e.getMessage());
			//该行写入失败：执行已缓存的行，并记录失败行的位置
			handler.execute();
			addFailureRowFilePointer();
		}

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
	protected void persistNull(int columnIndex, int type) throws SQLException {
		handler.setNull(columnIndex, java.sql.Types.VARCHAR);
	}

	@Override
	protected void persistGeneralType(int columnIndex, int type, long byteLength, String valueString) throws SQLException, OBaseException{

		handler.setString(columnIndex, valueString);
		// Moves the file position past the two-byte length prefix and the value bytes.
		this.dataFile.addCurPos(2 + byteLength);
	}

	@Override
	protected void persistLobType(int columnIndex, int type, long streamTotalLength, long totalLength, InputStream is) throws SQLException, OBaseException {

		// streamTotalLength为当前流的长度，totalLength为本行已读大字段的累计长度
		if (streamTotalLength == LOB_STREAM) {
			//大字段内容已写入临时文件，长度未知
			handler.setBinaryStream(columnIndex, is);
		} else {
			
			if (type == Types.BLOB) {
				if (streamTotalLength <= 0) {
					handler.setBlob(columnIndex, emptyBlob);
				} else {
					// The limit applies to the row's running total: with a setting of 1 (1048576
					// bytes), two 600000-byte BLOBs pass on the first (600000) and fail on the
					// second (1200000).
					if (totalLength <= bufferLength) {
						handler.setBinaryStream(columnIndex, is, streamTotalLength);
					} else {
						// Dropping the row records its start, discards the values set so far and
						// lets notRealPersist skip the remaining columns and endRow.
						addFailureRowFilePointer();
						handler.clearRow();
						rowIgnore = true;
					}
				}

			} else {
				if (streamTotalLength <= 0) {
					handler.setClob(columnIndex, emptyClob);
				} else {
					// CLOBs of up to 32767 bytes are sent as strings without the limit check; only
					// larger ones are checked against the running total.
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
						if (totalLength <= bufferLength) {
							try {
								InputStreamReader reader = new InputStreamReader(is, RestoreParameter.stringCharSet);
								handler.setCharacterStream(columnIndex, reader);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else {
							addFailureRowFilePointer();
							handler.clearRow();
							rowIgnore = true;
						}
					}
				}
				//这里不能关闭流，由clearCache统一关闭
			}
		}
	}

	protected boolean notRealPersist() {
		return rowIgnore;
	}

	/**
	 * Called before each row, so a drop affects only the row that set it.
	 */
	@Override
	public void worksBeforeRow() {
		rowIgnore = false;
	}


	
}

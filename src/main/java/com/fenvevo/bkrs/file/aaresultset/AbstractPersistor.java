/*
 * Reads rows from a result-set data file column by column and hands each value to subclass hooks
 * that write it to the database. startPersist runs a fixed order: init loads the table's columns
 * and type codes, and initSaver prepares the writer. Then, for each row, it calls worksBeforeRow
 * and handleRow, calling persist every batch-size rows and once more for the remainder. handleRow
 * decodes a tag byte per column into a null, LOB or general value, and notRealPersist lets a
 * subclass drop the rest of a row. LOB streams and temp files opened while reading are kept until
 * the run ends, then closed and deleted.
 */
package com.fenvevo.bkrs.file.aaresultset;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.db.ColData;
import com.fenvevo.bkrs.db.TableDbObj;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.InputStreamForByteToChar;
import com.fenvevo.bkrs.file.ResultSetFileObj;
import com.fenvevo.bkrs.file.util.BufferedBackupFile;
import com.fenvevo.bkrs.file.util.DataFile;
import com.fenvevo.bkrs.util.BaseParameter;
import com.fenvevo.bkrs.util.RestoreParameter;
import com.fenvevo.bkrs.util.Types;
import com.fenvevo.util.InputStreamHandle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPersistor {

	protected DataFile dataFile;
	protected TableDbObj tableDbObj;
	protected List<ColData> columnList;
	/**
	 * File position at the start of the row being read; addFailureRowFilePointer records this
	 * value.
	 */
	private long currentRowPosOfFilePointer;
	
	/**
	 * Every LOB stream opened by handleRow stays open for the whole run and is closed in
	 * clearCache.
	 */
	private List<InputStream> inputStreams;
	private List<File> lobTempFiles;
	
	public static final long LOB_STREAM = -1L;
	
	protected List<Integer> columnTypes;
	/**
	 * Column count reported by the file reader; init fails through logFatal if it differs from the
	 * table's column list.
	 */
	protected long columnTotalFromReader;
	/**
	 * Counts only rows passed to endRow, so rows dropped through notRealPersist are left out;
	 * startPersist batches on this count.
	 */
	protected int persistRowCount;

	/**
	 * Created on the first recorded failure, so getFailureRowFilePointers returns null when no row
	 * failed.
	 */
	private List<Long> failureRowFilePointers;
	
	public AbstractPersistor(DataFile dataFile, TableDbObj tableDbObj, long columnTotalFromReader) {
		this.dataFile = dataFile;
		this.tableDbObj = tableDbObj;
		this.columnTotalFromReader = columnTotalFromReader;
		inputStreams = new ArrayList<>();
		lobTempFiles = new ArrayList<>();
	}
	
	public void startPersist() throws OBaseException, SQLException, IOException {
		init();
		initSaver();
		// A batch size of zero or less disables the persists inside the loop, leaving a single
		// persist after it.
		int batchSize = BaseParameter.getBatchSize();
		try {
			while(hasNextRow()) {
				worksBeforeRow();
				handleRow();
				
				// Example with batch size 100 and 250 rows: persist runs after rows 100 and 200,
				// and the check below adds one for the last 50; it adds none when the count ends
				// on a multiple such as 200.
				if (batchSize > 0 && getRowCount() % batchSize == 0) {
					persist();
				}
			}
			if (batchSize <= 0 || getRowCount() % batchSize != 0) {
				persist();
			}
		}finally {
			// Runs even when a row throws, so LOB streams and temp files are released before the
			// subclass finishes.
			clearCache();
			worksOnFinish();
		}
	}

	private void clearCache() {
		try {
			for(InputStream is : inputStreams) {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		inputStreams.clear();
		
		for(File file : lobTempFiles) {
			file.delete();
		}
		lobTempFiles.clear();
	}
	
	//每行处理前调用
	public abstract void worksBeforeRow() throws OBaseException;

	public int getRowCount() {
		return persistRowCount;
	}

	public abstract void initSaver() throws SQLException, OBaseException;
	
	public abstract boolean hasNextRow() ;
	
	public void handleRow() throws OBaseException, SQLException, IOException {
		byte tag;
		InputStream is;

		int persistLobOffset = 0;
		int tempIndex = 0;
		
		// Saved before any column is read, so a recorded failure points at the start of the row.
		currentRowPosOfFilePointer = dataFile.getFilePointer();
		
		// Columns are numbered from 1 for the hooks, while columnTypes is indexed from 0.
		for (int i = 1; i <= columnList.size(); i++) {
			tag = dataFile.readBufferByte();
			dataFile.addCurPos(1);
			/*	1 表示此字段为 null
				2、3 表示此字段为大字段
				4 表示此字段为 一般类型*/
			switch (tag) {
			//判断是不是为空
			case ResultSetFileObj.NULL_TYPE:
				// Once the row is being dropped, continue moves straight to the next column.
				if (notRealPersist()) {
					continue;
				}
				persistNull(i, columnTypes.get(i - 1));
				break;
			//判断是不是为大字段
			case ResultSetFileObj.BLOB_TYPE:
			case ResultSetFileObj.CLOB_TYPE:
				is = null;

				// In a buffered file, the file position skips the LOB using its stored length,
				// while the stream from getInputStream reads that length again and then the data.
				if (this.dataFile instanceof BufferedBackupFile) {
					is = this.dataFile.getInputStream(null);
					long lobLength = this.dataFile.readBufferLong();
					this.dataFile.skipBytes(lobLength);
					
					// A dropped row only needs the file position moved past the LOB, so its stream
					// is closed at once.
					if (notRealPersist()) {
						is.close();
						continue;
					}
					// 读取大字段的长度
					try {
						// Reading the length from the stream leaves it at the LOB bytes; the value
						// is narrowed to int.
						lobLength = (int) InputStreamHandle.readLong(is);
					} catch (IOException e) {
						Logger.logFatal(0, 9101, e);
					}

					// Running LOB total for this row: LOBs of 10 and 20 bytes pass totals of 10,
					// then 30.
					persistLobOffset += lobLength;
					InputStream lobStream = null;
					// A zero length closes the raw stream and passes a null stream to the hook;
					// otherwise the stream is wrapped together with its length.
					if (lobLength > 0)
						lobStream = new InputStreamForByteToChar(Long.valueOf(lobLength).intValue(), is);
					else
						closeInputStream(is);
					persistLobType(i, columnTypes.get(i - 1), lobLength, persistLobOffset, lobStream);
				} else {

					// Without a buffered file each LOB is spooled to a temp file of its own, kept until
					// clearCache, and its length is passed as LOB_STREAM (-1), meaning unknown.
					File outputFile = new File(".." + File.separator + "temp" + File.separator + "lobtempfile_" + lobTempFiles.size() + ".osr");
					is = this.dataFile.getInputStream(outputFile);						
					lobTempFiles.add(outputFile);
					persistLobType(i, columnTypes.get(i - 1), LOB_STREAM, -1, is);
					
				}
				// Registered so clearCache closes it after the run.
				inputStreams.add(is);
				break;
			case ResultSetFileObj.GENERAL_TYPE:
				// General values carry a short byte-length prefix; the loop keeps reading because
				// one read may return fewer bytes than asked.
				short len = dataFile.readBufferShort();
				byte[] value = new byte[len];
				int readNum = 0;
				tempIndex = 0;
				while ((readNum = dataFile.read(value, tempIndex, len - tempIndex)) != -1) {
					tempIndex += readNum;
					if (tempIndex == len) {
						break;
					}
				}
				// A read returning -1 before len bytes arrived leaves tempIndex short of len.
				if (tempIndex != len) {
					Logger.logFatal(1, 2003, "");
				}

				if (notRealPersist()) {
					continue;
				}
				try {
					String valueString = transcoding(value);
					/*判断结果集是否用单引号''包起来*/
					if(valueString.length()>1 && valueString.charAt(0) == '\'' && 
							valueString.charAt(valueString.length()-1) == '\'') {
						// Example: 'abc' becomes abc and '' becomes an empty string, while a lone
						// ' is kept because the length must exceed 1.
						valueString = valueString.substring(1, valueString.length()-1);
					}
					persistGeneralType(i, columnTypes.get(i - 1), len, valueString);
				} catch (UnsupportedEncodingException e) {
					Logger.logFatal(0, 1002, e);
				} 
				break;
			}
		}
		
		// A dropped row is neither ended nor counted, so it does not advance the batch count.
		if (!notRealPersist()) {
			endRow();
			this.persistRowCount++;
		}
	}
	
	protected abstract void endRow() throws SQLException;

	protected abstract void persist() throws SQLException;
	
	
	protected abstract void worksOnFinish() throws SQLException, OBaseException;

	protected abstract void persistNull(int columnIndex, int type) throws SQLException;

	protected abstract void persistGeneralType(int columnIndex, int type, long byteLength, String valueString) throws SQLException, OBaseException;
	
	protected abstract void persistLobType(int columnIndex, int type, long streamTotalLength, long totalLength, InputStream is)
			throws SQLException, OBaseException;

	protected abstract boolean notRealPersist();

	protected void init() throws OBaseException {
		//从表对象中取列，与读取到的列数比较，看是否缺列
		columnList = tableDbObj.getColumnList();
		if (this.columnTotalFromReader != this.columnList.size()) {
			Logger.logFatal(1, 2003, UniverLanguage.getString("LogicalBR.ResultSetFileObj.0"));
		}
		
		// Builds one type code per column, in table column order.
		columnTypes = initColumnsType(columnList);
	}
	
	
	public long getCurrentRowPosOfFilePointer() {
		return currentRowPosOfFilePointer;
	}
	
	/**
	 * Records the start of the row currently being handled, so it must be called while that row is
	 * in progress.
	 */
	public void addFailureRowFilePointer() {
		if (failureRowFilePointers == null) {
			failureRowFilePointers = new ArrayList<>();
		}
		failureRowFilePointers.add(getCurrentRowPosOfFilePointer());
	}
	
	public List<Long> getFailureRowFilePointers(){
		return failureRowFilePointers;
	}
	
	public boolean hasClob() {
		// Returns false before init has built columnTypes, or when the table has no columns.
		if (columnTypes != null && columnList.size() != 0) {
			return columnTypes.contains(Types.CLOB);
		}
		return false;
	}
	
	public boolean hasBlob() {
		if (columnTypes != null && columnList.size() != 0) {
			return columnTypes.contains(Types.BLOB);
		}
		return false;
	}

	List<Integer> initColumnsType(List<ColData> columnList) {
		int columnCount = columnList.size();
		List<Integer> tempTypes = new ArrayList<>();

		for (int i = 0; i < columnCount; i++) {
			String columnTypeString = columnList.get(i).getColType();
			// Any type name containing TIMESTAMP maps to Types.TIMESTAMP, whatever text surrounds
			// it; other names go through Types.getType.
			if (columnTypeString.indexOf("TIMESTAMP") != -1) {
				tempTypes.add(Integer.valueOf(Types.TIMESTAMP));
			} else {
				tempTypes.add(Integer.valueOf(Types.getType(columnTypeString)));
			}
		}
		return tempTypes;
	}

	String transcoding(byte[] value) throws UnsupportedEncodingException {
		// SQL_ASCII decodes with the platform default charset; any other name is used as the
		// charset, and an unknown name throws UnsupportedEncodingException.
		if ("SQL_ASCII".equals(RestoreParameter.stringCharSet)) {
			return new String(value);
		}
		return new String(value, RestoreParameter.stringCharSet);
	}

	/**
	 * Null-tolerant close that logs a warning instead of throwing.
	 */
	public static void closeInputStream(InputStream inputStream) {
		if (inputStream != null)
			try {
				inputStream.close();
			} catch (IOException e) {
				Logger.logWarning(0, 1002, e);
			}
	}


}

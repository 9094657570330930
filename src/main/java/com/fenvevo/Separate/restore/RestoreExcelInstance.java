/*
 * Loads the rows of one Excel sheet into one database table. restoreExecute takes the schema and
 * the first table from the parameters and opens the workbook. checkCol then consumes the header
 * row, compares it with the table's columns and stores the names in colNames. Data rows are
 * streamed through an ImportHandler, either straight into the table or, when a data mode is set,
 * into an empty copy that dataMode merges back by primary key and then drops. addData relies on
 * the colNames that checkCol filled.
 */
package com.fenvevo.Separate.restore;

import com.fenvevo.anywhere.LoginConnection;
import com.fenvevo.anywhere.LoginRegister;
import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.db.util.DBAConnection;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.util.GlobalConst;
import com.fenvevo.bkrs.util.RestoreParameter;
import com.fenvevo.core.BaseConnection;
import com.fenvevo.core.ImportHandler;
import com.fenvevo.excel.io.ExcelManagerInf;
import com.fenvevo.excel.io.ExcelObjectManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class RestoreExcelInstance {
	DBAConnection conn = null;

	RestoreParameter para = null;

	LoginConnection lc = null;

	// 表字段名称
	String[] colNames = null;

	/**
	 * The session is tagged APPLICATION osrimp with SENDBINARYTYPEASHEX false. lc is kept because
	 * the import handler and the primary-key lookup need its JDBC connection.
	 */
	public RestoreExcelInstance(RestoreParameter para) throws OBaseException {
		this.para = para;
		// 连接数据库
		LoginRegister lr = new LoginRegister(para.getHostname(), para
				.getPort(), para.getDatabase(), para.getUsername(), para
				.getPassword());
		lc = new LoginConnection(lr);
		Properties p = new Properties();
		p.put("compatibleOldProtocol", "true");
		p.put("APPLICATION", "osrimp");
		p.setProperty("SENDBINARYTYPEASHEX", "false");
		lc.setP(p);
		if (lc.connect()) {
			Logger.logDebug(0, UniverLanguage
					.getString("LogicalBR.RestoreFactory.0"));
		} else {
			Logger.logFatal(0, 3001, LoginConnection.getErrMsg());
		}
		conn = new DBAConnection(lc);
	}

	/**
	 * The header row must match the table's columns by position, ignoring case. The system columns
	 * SYSATTR_ROWVERSION and ROWID are excluded from that list. Returns false when the table has
	 * no columns. If the header has more cells than the table has columns, the get(i) call throws;
	 * the exception is printed and the header counts as not matching.
	 */
	private boolean checkCol(ExcelManagerInf manager, String tableName,
			String schema) {
		boolean matches = true;
		try {
			// 此处查询的是表列名，需要匹配下
			Vector colName = conn
					.executeQuery("select COLUMN_NAME from v_sys_columns where table_name='"
							+ tableName
							+ "' AND TABLE_SCHEM='"
							+ schema
							+ "' and COLUMN_NAME not in('SYSATTR_ROWVERSION','ROWID') ORDER BY ORDINAL_POSITION asc;");
			if (null == colName || colName.size() == 0) {
				return false;
			}
			// With no header row at all, matches stays true and colNames stays null. Any later use of
			// colNames would fail.
			if (manager.hasNextRow()) {
				// This reads the sheet's first row as the header, so the import loop in
				// restoreExecute starts at the first data row.
				List<?> items = manager.nextRow().getCells();
				if (items == null) {
					matches = false;
				} else {
					// 列长度是根据标题行攒的
					this.colNames = new String[items.size()];
					for (int i = 0; i < items.size(); i++) {
						String col = null;
						if (items.get(i) != null) {
							col = items.get(i).toString();
						}
						// Each result row is a Vector whose first element is a column name. Only
						// the first items.size() table columns are compared, so a 3-cell header
						// passes against a 5-column table if those 3 match. On a mismatch,
						// colNames is filled only up to that cell.
						if (!((Vector) colName.get(i)).get(0).toString().equalsIgnoreCase(
								col)) {
							matches = false;
							break;
						}
						this.colNames[i] = col;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			matches = false;
		}
		return matches;
	}

	public void restoreExecute() {
		String tempTable = null;
		String schema = null;
		String tableName = null;
		Vector<String> tableValue = null;
		HashMap<String, Vector<String>> tables = para.getTable();
		// Only the last entry the HashMap iterates to is kept, and only its first table is
		// restored.
		for (Map.Entry<String, Vector<String>> entry : tables.entrySet()) {
			schema = entry.getKey();
			tableValue = entry.getValue();
		}
		tableName = tableValue.get(0);
		ExcelManagerInf manager = new ExcelObjectManager();
		try {
			String excelFileAbsolutePath = RestoreParameter.getExcelFileAbsolutePath();
			// A path with four characters after ".xlsx" is cut back to ".xlsx". For example,
			// "a.xlsx.bak" has 10 characters; its first 6 are "a.xlsx", so keeping 1 character
			// plus ".xlsx" gives "a.xlsx". A path shorter than four characters throws, and the
			// catch below prints it.
			if (excelFileAbsolutePath.substring(0,
							excelFileAbsolutePath.length() - 4)
							.toLowerCase().endsWith(".xlsx")) {// 2007
				excelFileAbsolutePath = excelFileAbsolutePath.substring(0,
						excelFileAbsolutePath.length() - 9)
						+ ".xlsx";
			}
			manager.setExcelPathAsReadProvider(excelFileAbsolutePath, 0, 0);
			if (checkCol(manager, tableName, schema)) { // 这是经过对比判断
				// 如果是删除表数据的话
				if (RestoreParameter.isDelTableData()) {
					String query = "delete from " + schema + "." + tableName;
					conn.executeUpdate(1, query);
				}
				ImportHandler handler = null;
				// Any positive mode loads into a copy named table_currentMillis, which "where 1=2"
				// creates with the table's columns and no rows. Mode 0 or below writes straight
				// into the target.
				if (RestoreParameter.getReDataMode() > 0) {
					// 插入到临时表里
					tempTable = tableName + "_" + System.currentTimeMillis();
					// 创建临时表
					String query = "create table " + schema + "." + tempTable
							+ " as select * from " + schema + "." + tableName
							+ " where 1=2; ";
					conn.executeUpdate(1, query);
					handler = ((BaseConnection) lc.getConnection())
							.createImportHandler(schema, tempTable);
				} else {
					handler = ((BaseConnection) lc.getConnection())
							.createImportHandler(schema, tableName);
				}
				int rowCount = 0; // 控制 提交的数据：每1000次提交
				while(((ExcelObjectManager) manager).oneExcelHasNextRow()){
					rowCount++;
					List<?> cellsList = manager.nextRow().getCells();
					// Handler columns are 1-based, hence k + 1. Null and empty cells never reach
					// setString, so that column stays unset for the row.
					for (int k = 0; k < cellsList.size(); k++) {
						String value = null;
						if (cellsList.get(k) != null) {
							value = cellsList.get(k).toString();
						}
						if (value != null && !"".equals(value)) {
							handler.setString(k + 1, value);
						}
					}
					handler.endRow();
					// Rows go in batches of 1000. With 2500 rows, execute runs at 1000 and 2000,
					// and the check after the loop sends the last 500. With exactly 2000 rows, or
					// none, no extra call is made.
					if (rowCount % 1000 == 0) {
						handler.execute();// 每1000次提交一次
					}
				}
				// 不足1000的
				if (rowCount % 1000 != 0) {
					handler.execute();
				}
				handler.close();
				//开始数据恢复
				if (RestoreParameter.getReDataMode() > 0) {
					// 数据模式
					dataMode(schema, tableName, tempTable);
				}
			} else {
				// A header mismatch, a table with no columns, or a failed column query all end
				// here, and nothing is written.
				Logger.logLog(0, UniverLanguage
						.getString("LogicalBR.ResultSetFileObj.2"));
				System.out.println("检查库是否有该表");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Without a primary key, every loaded row is appended. With one, the temp table gets the same
	 * key; ADD_DATA then inserts only rows whose key is new, and COVER_DATA replaces rows sharing
	 * a key. Any other positive mode just drops the temp table.
	 */
	private void dataMode(String schema, String tableName, String tempTable)
			throws OBaseException, SQLException {
		// 判断是否有主键索引
		List<String> priList = null;
		try {
			priList = this.getTablePrimaryKey(schema, tableName);
		} catch (SQLException e) {
			// If logFatal returns, priList stays null and the rows are appended as if the table
			// had no key.
			Logger.logFatal(0, 5600, e);
		}
		if (null == priList || priList.size() <= 0) {
			// 如果没有主键，直接将数据恢复进去
			String query = "insert into " + schema + "." + tableName
					+ " select * from  " + schema + "." + tempTable;
			conn.executeUpdate(1, query);
		} else {
			String[] columnNames = this.colNames;
			alterTempTable(priList, schema, tempTable);
			if (RestoreParameter.getReDataMode() == GlobalConst.ADD_DATA) {
				// 恢复尚未存在的数据
				addData(priList, columnNames, schema, tableName, tempTable);
			} else if (RestoreParameter.getReDataMode() == GlobalConst.COVER_DATA) {
				// 恢复并覆盖
				updateDataV2(priList, columnNames, schema, tableName, tempTable);
			}
		}
		// 删除回复的临时表
		dropTempTable(schema, tempTable);
	}

	/**
	 * Replaces the target rows whose key appears in the sheet and keeps the rest. Example: target
	 * keys 1, 2, 3 and sheet keys 2, 4 give a side table holding 1 and 3. The target is then
	 * emptied, refilled with sheet rows 2 and 4, and gets 1 and 3 back. All seven statements go to
	 * executeSQLPreparedUpdate in one call, in order.
	 */
	private void updateDataV2(List<String> priList, String[] colNames,
			String schema, String tableName, String tempTable)
			throws SQLException {
		// 备份表
		String tempBkupTable = schema + "." + tableName + "_"
				+ System.currentTimeMillis();
		String targetTable = schema + "." + tableName;
		String sourceTable = schema + "." + tempTable;
		conn
				.executeUpdate(1, "alter table "
						+ targetTable + " nologging");
		StringBuffer sqlB = new StringBuffer();
		// 1. 备份表
		sqlB.append("create table ").append(tempBkupTable).append(
				" as select * from ").append(targetTable).append(
				" target where ( ");
		// With keys id and code, the filter reads "( target.id, target.code ) not in (select id,
		// code from schema.temp )".
		for (int i = 0; i < priList.size(); i++) {
			if (i > 0)
				sqlB.append(", ");
			sqlB.append("target.").append(priList.get(i));
		}
		sqlB.append(" ) ").append("not in (select ");
		for (int i = 0; i < priList.size(); i++) {
			if (i > 0)
				sqlB.append(", ");
			sqlB.append(priList.get(i));
		}
		sqlB.append(" from  ");
		sqlB.append(sourceTable);
		sqlB.append(" ) ");
		// 备份表nologging
		String sql1 = "alter table " + tempBkupTable + " nologging";
		// 源表删除
		String sql2 = "delete " + targetTable;
		// 2.将数据恢复到源表中
		String sql3 = "insert into " + targetTable + " select * from  "
				+ sourceTable;
		// 将备份的数据恢复到源表中
		String sql4 = "insert into " + targetTable + " select * from  "
				+ tempBkupTable;
		String sql5 = "drop table " + tempBkupTable + " cascade";
		// 源表logging
		String sql6 = "alter table " + targetTable + " logging";
		try {
			conn.executeSQLPreparedUpdate(1, new String[] {
					sqlB.toString(),sql1, sql2, sql3, sql4, sql5, sql6});
		} catch (SQLException e) {
			// The batch is rolled back; a side table that is left is dropped, and the error is
			// passed on.
			try {
				conn.executeUpdate(1, sql5);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw e;
		}
	}

	private void dropTempTable(String schema, String tempTable)
			throws SQLException {
		// 删除临时表
		StringBuffer sqlB = new StringBuffer();
		sqlB.append(" drop table ").append(schema).append(".").append(tempTable)
				.append(" cascade");
		conn.executeUpdate(0, sqlB.toString());
	}

	private void addData(List<String> priList, String[] columnNames,
			String schema, String tableName, String tempTable)
			throws SQLException {
		StringBuffer sqlB = new StringBuffer();
		// The MERGE inserts only temp rows with no matching key and leaves matched rows untouched.
		// For keys id and code, the ON clause is "(source.id=target.id and
		// source.code=target.code)". Its closing bracket is added at the last key, which needs a
		// non-empty priList, as dataMode ensures.
		sqlB.append("merge into ").append(schema).append(".").append(tableName)
				.append(" target ").append("using ").append(schema).append(".")
				.append(tempTable).append(" source on (");
		for (int i = 0; i < priList.size(); i++) {
			if (i > 0)
				sqlB.append(" and ");
			sqlB.append("source.").append(priList.get(i)).append("=").append(
					"target.").append(priList.get(i));
			if (i + 1 == priList.size())
				sqlB.append(")");
		}
		sqlB.append(" when not matched then ").append(" insert values (");
		// The insert has no column list, so the values follow colNames, which is in header order.
		for (int i = 0; i < columnNames.length; i++) {
			if (i > 0)
				sqlB.append(", ");
			sqlB.append("source.");
			sqlB.append(columnNames[i]);
		}
		sqlB.append(")");
		conn.executeUpdate(0, sqlB.toString());
	}

	private void alterTempTable(List<String> priList, String schema,
			String tempTable) throws SQLException {
		StringBuffer sqlB = new StringBuffer();
		// Gives the temp table the target's key columns; loaded rows that repeat a key value make
		// this statement fail.
		sqlB.append("alter table ").append(schema).append(".").append(tempTable)
				.append(" add primary key (");
		for (int i = 0; i < priList.size(); i++) {
			if (i > 0)
				sqlB.append(", ");
			sqlB.append(priList.get(i));
		}
		sqlB.append(" )");
		conn.executeUpdate(0, sqlB.toString());
	}

	private List<String> getTablePrimaryKey(String schema, String tableName)
			throws SQLException {
		ResultSet rs = null;
		List<String> primaryKeys = new ArrayList<String>();
		try {
			// Yields one row per key column, read by COLUMN_NAME. The result set is closed in
			// finally even when reading fails.
			rs = lc.getConnection().getMetaData().getPrimaryKeys(null, schema,
					tableName);
			while (rs.next()) {
				primaryKeys.add(rs.getString("COLUMN_NAME"));
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		return primaryKeys;
	}

	public void releaseConnection() throws SQLException {
		if (null != conn) {
			conn.releaseConnection();
		}
		// The message is logged even when there was no connection to release.
		Logger.logLog(0, UniverLanguage
				.getString("LogicalBR.BaseRestore.46"));
	}
}

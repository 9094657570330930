/*
 * Exports one table to an Excel file. The constructor opens a database connection from the backup
 * parameters. backupExcel then runs a select-all query on the first table named there, picks the
 * Excel format from the output file's extension, and hands the query and its open result set to
 * ExcelThreadManager. releaseConnection closes the connection.
 */
package com.fenvevo.Separate.backup;

import com.fenvevo.anywhere.LoginConnection;
import com.fenvevo.anywhere.LoginRegister;
import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.db.util.DBAConnection;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.util.BackupParameter;
import com.fenvevo.bkrs.util.BaseParameter;
import com.fenvevo.excel.thread.ExcelThreadManager;
import com.fenvevo.jdbc.OscarResultSet;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class BackupExcelInstance {
	DBAConnection conn = null;

	/** 命令行参数对象 */
	BackupParameter para = null;

	public BackupExcelInstance(BackupParameter para) throws OBaseException {
		this.para = para;
		// 连接数据库
		LoginRegister lr = new LoginRegister(para.getHostname(), para
				.getPort(), para.getDatabase(), para.getUsername(), para
				.getPassword());
		LoginConnection lc = new LoginConnection(lr);
		Properties p = new Properties();
		p.put("compatibleOldProtocol", "true");
		p.put("APPLICATION", "osrexp");
		lc.setP(p);
		if (lc.connect()) {
			Logger.logDebug(0, UniverLanguage
					.getString("LogicalBR.BackupFactory.0"));
		} else {
			Logger.logFatal(0, 3001, LoginConnection.getErrMsg());
		}
		conn = new DBAConnection(lc);
	}

	public void backupExcel() {
		String sql = getQuerySql();
		// A null query means no table was given, and nothing is exported.
		if (null == sql) {
			return;
		}
		try {
			// 每次从服务器取1000行，避免一次读入全部数据
			Statement st = conn.getStatement();
			st.setFetchSize(1000);
			OscarResultSet rs = (OscarResultSet) st.executeQuery(sql);
			// 判断是2003的excel还是2007的excel

			if (para.getBkFilePath().toLowerCase().endsWith(".xlsx")) {
				para.setExcel(BaseParameter.EXCEL_TYPE_2007);
				para.setMappingExcelType(BaseParameter.EXCEL_MAPPING_TABLE);
			} else {
				para.setExcel(BaseParameter.EXCEL_TYPE_TRUE);
				para.setMappingExcelType(BaseParameter.EXCEL_MAPPING_ALLTABLE);
			}
			ExcelThreadManager.newExcelBackupThread(sql, rs, BaseParameter
					.getExcel());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getQuerySql() {
		HashMap<String, Vector<String>> tables = para.getTable();
		if (null != tables && tables.size() > 0) {
			String schemaKey = null;
			Vector<String> tableValue = null;
			// Each pass overwrites schemaKey and tableValue, so only the entry the HashMap yields
			// last is used; with several schemas, which one that is depends on hash order.
			for (Map.Entry<String, Vector<String>> entry : tables.entrySet()) {
				schemaKey = entry.getKey();
				tableValue = entry.getValue();
			}
			// Only the first table in the vector is exported, and an empty vector makes get(0)
			// throw. Example: {"S": ["T1","T2"]} gives "select * from S.T1".
			String tableName = tableValue.get(0);
			return "select * from " + schemaKey + "." + tableName;
		} else {
			return null;
		}
	}

	public void releaseConnection() throws SQLException {
		if (conn != null) {
			conn.releaseConnection();
		}
	}
}

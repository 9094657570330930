/*
 * Imports one table's rows from an Excel file through the connection's ImportHandler, as a pool
 * task. The database name comes from the table's full name. The file is found either by searching
 * a database/table.xls(x) layout under the Excel base path or is the one configured workbook. An
 * Excel manager then streams rows whose cells are bound as strings and sent in batches. Errors are
 * logged as fatal, not rethrown.
 */
package com.fenvevo.excel.thread;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.db.TableDbObj;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.util.BaseParameter;
import com.fenvevo.bkrs.util.RestoreParameter;
import com.fenvevo.core.BaseConnection;
import com.fenvevo.core.ImportHandler;
import com.fenvevo.excel.io.ExcelManagerInf;
import com.fenvevo.excel.io.ExcelObjectManager;
import com.fenvevo.excel.io.SingleExcelObjectManager;

import java.io.File;
import java.util.List;

public class ExcelRestoreRun implements Runnable {

	// 表数据库对象
	TableDbObj tableDbObj;
	// 表列名信息
	String[] colNames;

	public ExcelRestoreRun(TableDbObj tableDbObj, String[] colNames) {
		this.tableDbObj = tableDbObj;
		this.colNames = colNames;
	}

	@Override
	public void run() {

		String fullName = this.tableDbObj.getFullName();
		String databaseName = null;
		if (-1 != fullName.indexOf("\"")) {
			// Quoted names are read as "db"."t": for "db"."tab" the first quote is at 0 and the
			// dot at 4, so substring(1, 3) gives db.
			databaseName = fullName.substring(fullName.indexOf("\"") + 1, fullName.indexOf(".") - 1);
		} else {
			databaseName = fullName.substring(0, fullName.indexOf("."));
		}

		String excelFilePath = null;
		File excelFileBasePath = new File(BaseParameter.getExcelFileBasePath());
		int mappingExcelType = BaseParameter.getMappingExcelType();

		ExcelManagerInf excelManager = null;

		switch (mappingExcelType) {
		case BaseParameter.EXCEL_MAPPING_TABLE:
			// listFiles returns null if the base path is not a readable directory, which
			// getExcelFilePath does not guard against.
			File[] databases = excelFileBasePath.listFiles();
			excelFilePath = getExcelFilePath(tableDbObj.getName(), databaseName, databases);
			break;
		case BaseParameter.EXCEL_MAPPING_ALLTABLE:
			excelFilePath = RestoreParameter.getExcelFileAbsolutePath();
			break;
		default:
			return;
		}

		if (excelFilePath == null) {
			Logger.logLog(0, UniverLanguage.getString("LogicalBR.BaseRestore.60"));
			return;
		}

		ImportHandler handler = null;

		try {
			String tableName = this.tableDbObj.getName();
			
			// In a positive redata mode rows go into the table's temporary table instead of the
			// table itself.
			if (RestoreParameter.getReDataMode() > 0) {
				tableName = tableDbObj.getTempTableName();
			}
			
			handler = ((BaseConnection) tableDbObj.getBaseConn().getConnection()).createImportHandler(databaseName, tableName);

			StringBuilder sb = null;
			
			// 处理路径
			switch (mappingExcelType) {
			case BaseParameter.EXCEL_MAPPING_TABLE:
				excelManager = new ExcelObjectManager();
				excelManager.setExcelPathAsReadProvider(excelFilePath, 0, 1);
				break;

			case BaseParameter.EXCEL_MAPPING_ALLTABLE:
				excelManager = new SingleExcelObjectManager();
				sb = new StringBuilder();
				
				// The first entry of the configured schema set, when present, replaces the parsed
				// database name in the database.table key.
				if(RestoreParameter.schema != null && RestoreParameter.schema.size() > 0) {
					databaseName = (String)RestoreParameter.schema.toArray()[0];
				}
				
				sb.append(databaseName).append(".").append(this.tableDbObj.getName());
				
				excelManager.setExcelPathAsReadProvider(excelFilePath, sb.toString(), 1);
				break;
			default:
				return;
			}
			
			
			// num counts every row read, including rows skipped for having no cells.
			int num = 0;
			
			while (excelManager.hasNextRow()) {
				
				num++;
				
				List values = excelManager.nextRow().getCells();
				if(values == null)
					continue;
				
				for (int i = 0; i < values.size(); i++) {
					String value = null;
					if(values.get(i) != null) {
						value = values.get(i).toString();
					}
					
					// Null and empty cells are not bound, so that column stays unset for the row;
					// columns are numbered from 1 in cell order.
					if (value != null && !"".equals(value)) {
						handler.setString(i + 1, value);
					}
				}
				
				handler.endRow();
				
				
				// Rows are sent every 1000: with 2500 rows execute runs at 1000 and 2000, and the
				// check after the loop sends the last 500. With no rows, 0 % 1000 is 0 and nothing
				// is executed.
				if(num%1000 == 0) {
					handler.execute();
				}
			}
			
			if(num%1000 != 0) {
				handler.execute();
			}
			
			handler.close();
			
		} catch (Exception e) {
			
			try {
				Logger.logFatal(1, 5106, e);
			} catch (OBaseException e1) {
				e1.printStackTrace();
			}
		}

	}

	/**
	 * Searches only the first directory named after the database for table.xlsx or table.xls,
	 * taking the first match in listing order; returns null if either is missing.
	 */
	private String getExcelFilePath(String tableName, String name, File[] databases) {
		String fullPathName = null;
		for (File file : databases) {
			String fileName = file.getName();
			if (file.isDirectory() && fileName.equals(name)) {
				File[] datafiles = file.listFiles();
				for (File datafile : datafiles) {
					String dataName = datafile.getName();
					if (!datafile.isDirectory() && (dataName.equals(tableName + ".xlsx") || dataName.equals(tableName + ".xls"))) {
						fullPathName = datafile.getAbsolutePath();
						break;
					}
				}
				break;
			}
		}

		return fullPathName;

	}

}

/*
 * Exports one query's result set to an Excel file as a pool task. The database and table names are
 * parsed from the SQL text and decide where the output goes. The Excel type and the global mapping
 * mode pick the writer, and DB2FileExporter then copies the header and rows from a
 * ResultSetExportDataProvider into it. Failures are printed and recorded in Logger.bkrsHasError
 * rather than thrown.
 */
package com.fenvevo.excel.thread;

import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.util.BaseParameter;
import com.fenvevo.excel.imp.Excel2003ExportFileWriter;
import com.fenvevo.excel.imp.Excel2003ExportSingleFileWriter;
import com.fenvevo.excel.imp.Excel2007ExportFileWriter;
import com.fenvevo.excel.imp.ResultSetExportDataProvider;
import com.fenvevo.export.inf.DB2FileExporter;
import com.fenvevo.export.inf.IExportFileWriter;

import java.io.File;
import java.sql.ResultSet;
import java.util.StringTokenizer;

public class ExcelBackupRun implements Runnable {
	
	private String basePath;
	private String sql;
	private ResultSet rs;
	private String excelType;
	
	
	public ExcelBackupRun(String basePath, String sql, ResultSet rs, String excelType) {
		this.basePath = basePath;
		this.rs = rs;
		this.sql = sql;
		this.excelType = excelType;
	}


	/**
	 * excelType is not checked here; an unrecognised type only makes run return without writing
	 * anything.
	 */
	public boolean valid() {
		if(basePath!=null && sql!= null && rs!=null){
			return true;
		}else{
			return false;
		}
	}
	
	public void run() {
		
		String[] databaseAndTable = splitTableName(sql);
		// A name without exactly one dot, such as a bare table or db.schema.table, gives no
		// two-part result, so nothing is exported.
		if(databaseAndTable == null || databaseAndTable.length != 2){
			return;
		}
		String databaseName = databaseAndTable[0];
		
		String tableName  = databaseAndTable[1];
		File databaseDir = new File(this.basePath + File.separator + databaseName);
		
		
		// Only the one-file-per-table mapping creates the database directory here.
		if(BaseParameter.getMappingExcelType() == BaseParameter.EXCEL_MAPPING_TABLE) {
			if ( !databaseDir.exists() || !databaseDir.isDirectory()) {
				databaseDir.mkdirs();
			}
		}
			
		
		IExportFileWriter exportFileWriter = null;
		
		try{
			ResultSetExportDataProvider dataProvider = new ResultSetExportDataProvider(this.rs);
			
			if(excelType.equals(BaseParameter.EXCEL_TYPE_2007)) {
				exportFileWriter = new Excel2007ExportFileWriter();
				exportFileWriter.setFile(databaseDir.getAbsolutePath() + File.separator  + tableName + ".xlsx");
			}else if(excelType.equals(BaseParameter.EXCEL_TYPE_2003) || excelType.equals(BaseParameter.EXCEL_TYPE_TRUE)){
				
				if(BaseParameter.getMappingExcelType() == BaseParameter.EXCEL_MAPPING_ALLTABLE) {
					
					// In the all-tables mapping every 2003 table goes to one shared workbook,
					// named by database and table; ExcelThreadManager.release later calls finished
					// on it.
					exportFileWriter = new Excel2003ExportSingleFileWriter(BaseParameter.getExcelFileAbsolutePath(), databaseName, tableName);
					
				}else {
					
					exportFileWriter = new Excel2003ExportFileWriter();
					exportFileWriter.setFile(databaseDir.getAbsolutePath() + File.separator  + tableName + ".xls");
					
				}
				
			}else {
				
				return;
				
			}
			
			DB2FileExporter fileExporter = new DB2FileExporter(dataProvider, exportFileWriter);
			fileExporter.execute();
			
		}catch(Exception e){
			e.printStackTrace();
			Logger.bkrsHasError = true;
		}finally{
			exportFileWriter = null;
		}
		
	}
	
	/**
	 * Takes the token after the first FROM, strips double quotes and splits on dots: select * from
	 * "db"."t" gives db.t, then {db, t}. Returns null when that token has no dot.
	 */
	private static String[] splitTableName(String sql){
		String tempStr = null;
		StringTokenizer tokenizer = new StringTokenizer(sql," \r\n");
		while (tokenizer.hasMoreTokens()) {
			tempStr = tokenizer.nextToken();
			if(tempStr!=null && "FROM".equalsIgnoreCase(tempStr)){
				tempStr = tokenizer.nextToken();
				break;
			}
		}
		if(tempStr != null){	
			tempStr = tempStr.replace("\"", "");
		}
		if(tempStr != null && tempStr.contains(".")) {
			return tempStr.split("\\.");
		}
		
		return null;
		
	}
	
	//测试方法
	public static void main(String[] args) {
		// The name after FROM has no dot, so splitTableName returns null and true is printed.
		String sql = "select * from \"b\" where c = ";
		String[] names = splitTableName(sql);
		System.out.println(names == null);
	}
	
	

}

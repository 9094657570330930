/*
 * Collects several tables into one shared Excel 97-2003 workbook. The workbook, file name and lock
 * are static, so every instance adds its own sheets to the same workbook, and the static finished
 * method writes it once to the file name set last. Each instance's createFile takes the shared
 * lock and its closeFile releases it, so the sheets of one table are written at a time, and a
 * ReentrantLock requires both calls to come from the same thread.
 */
package com.fenvevo.excel.imp;

import com.fenvevo.export.inf.IExportFileWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * 2003 单文件导出 将会把一张表按 65536 行强制切割成多张sheet。
 */
public class Excel2003ExportSingleFileWriter implements IExportFileWriter {
    private static String fileName;
    private String schemaName; //schemaName
    private String tableName; //表名 不包括schemaname
    private String tableFullName; //表全名 包含schemaName
    private int rowNum = 0;
    private int sheetNum = 1;
    private static Workbook wb;
    private Sheet sheet;
    private int columnCount = 0;
    private static Lock lock = new ReentrantLock();

    public Excel2003ExportSingleFileWriter(String fileName, String schemaName, String tableName) {
        Excel2003ExportSingleFileWriter.fileName = fileName;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.tableFullName = schemaName + "." + tableName; //不用设置setter了 fullname 跟着新的going
    }


    public void setFile(String fileName) {
        Excel2003ExportSingleFileWriter.fileName = fileName;
    }

    public synchronized void createFile() throws IOException {
        lock.lock();
        if(wb == null){
            wb = new HSSFWorkbook();//excel2003
        }
            sheet = wb.createSheet(tableFullName);
    }

    public void writeRow(String[] rowStr) throws IOException {
        // After 65536 rows the table continues on a new sheet with a counter suffix: 70000 rows
        // give sheet S.T with 65536 rows and S.T(1) with 4464. The new sheet starts at row 0 and
        // gets only the rows written after the switch.
        if(rowNum > 65535){
            //超出65535的时候继续保存到新sheet schema.table(1)
            sheet = wb.createSheet(tableFullName + "("+ sheetNum++ +")");
            rowNum = 0;
        }

        columnCount = rowStr.length > 255? 255 : rowStr.length;
        Row row = sheet.createRow(rowNum);
        for(int j = 0; j < columnCount; j++) {
            Cell cell = row.createCell(j);
            cell.setCellValue(rowStr[j]);
        }
        rowNum++;
    }




    public void closeFile() throws IOException {
        lock.unlock();
    }


    public static void finished() throws IOException{
        // A null workbook means no createFile has run since the last finished call, so no file is
        // created.
        if(wb == null){ //确保单个文件没有写任何内容  不保存
            return;
        }
        FileOutputStream fileOut = new FileOutputStream(Excel2003ExportSingleFileWriter.fileName);
        wb.write(fileOut);
        fileOut.flush();
        fileOut.close();
        wb = null;
    }

}

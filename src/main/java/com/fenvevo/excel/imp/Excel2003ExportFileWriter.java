/*
 * Writes string rows into one sheet named sheet1 of an Excel 97-2003 (HSSF) workbook, which stays
 * in memory until closeFile. Calls must go createFile, then writeRow any number of times, then
 * closeFile, which writes the workbook to the stream opened in createFile and drops both.
 */
package com.fenvevo.excel.imp;

import com.fenvevo.export.inf.IExportFileWriter;

import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class Excel2003ExportFileWriter implements IExportFileWriter {
    private String fileName;
    private int rowNum = 0;
    private FileOutputStream fileOut;
    private Workbook wb;
    private Sheet sheet;
    private int columnCount = 0;


    public Excel2003ExportFileWriter() {
        this("unknown.xlsx");
    }

    public Excel2003ExportFileWriter(String fileName) {
        this.fileName = fileName;
    }

    public void setFile(String fileName) {
        this.fileName = fileName;
    }

    public void createFile() throws IOException {
        wb = new HSSFWorkbook();//excel2003
        fileOut = new FileOutputStream(this.fileName);
        sheet = wb.createSheet("sheet1");
    }

    public void writeRow(String[] rowStr) throws IOException {
        // rowNum counts the rows already written from 0, so rows 0 to 65535 are accepted and the
        // 65537th call fails before touching the sheet.
        if(rowNum > 65535) {
            throw new IOException("超出Excel2003的最大行65536，将尝试终止导出操作");
        }
        // Values past the first 255 of a row are dropped; for example, a 300-value row keeps
        // indexes 0 to 254.
        columnCount = rowStr.length > 255? 255 : rowStr.length;
        Row row = sheet.createRow(rowNum);
        for(int j = 0; j < columnCount; j++) {
            Cell cell = row.createCell(j);
            cell.setCellValue(rowStr[j]);
        }
        rowNum++;
    }

    public void closeFile() throws IOException {
        wb.write(fileOut);
        fileOut.flush();
        fileOut.close();
        wb = null;
        fileOut = null;
    }
}

/*
 * Reads a table back from a workbook built with one sheet per table, following the table's
 * continuation sheets named with (1), (2) and so on. The workbook and its path are static, so
 * instances reading different tables from the same path reuse one loaded workbook, and loading a
 * different path replaces it for all of them. setExcelPathAsReadProvider with a table name must
 * run first, and hasNextRow must be called before each nextRow, because hasNextRow is also what
 * moves to the next sheet.
 */
package com.fenvevo.excel.io;

import com.fenvevo.excel.entity.RowObj;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * 支持导入一个Excel里带有(1) (2) ...(n) 的多sheet  读取单个文件用的
 */
public class SingleExcelObjectManager implements ExcelManagerInf {
    private int currentLine;
    private static Workbook workbook;
    private static String workbookPath;
    private Sheet currentSheet;
    private int currentSheetNum = 1;
    private Row row;
    private String fullTableName;

    public SingleExcelObjectManager() {
        currentLine = 0;
    }

    @Override
    public void setExcelPathAsReadProvider(String path, String fullTableName, int rows) throws FileNotFoundException, IOException, InvalidFormatException {
        if(workbook == null || !path.equals(workbookPath)){
            workbook = WorkbookFactory.create(new FileInputStream(path));
            workbookPath = path;
        }
        this.fullTableName = fullTableName;
        currentSheet = workbook.getSheet(fullTableName);

        currentLine = rows;
    }


    @Override
    public void setExcelPathAsReadProvider(String path, int sheets, int rows) {

    }

    @Override
    public boolean hasNextRow() {
        if(currentSheet == null) return false; //workbook没有sheet的时候
        // When the current sheet is used up, the next suffixed sheet is tried and its row 0 is
        // read next: after S.T it tries S.T(1), then S.T(2). The suffix counter advances even when
        // the sheet is missing, the starting row offset is not applied again, and each name tried
        // is printed.
        if (currentLine > currentSheet.getLastRowNum()) { //获取最后一行
            String sheet = this.fullTableName +"("+ currentSheetNum++ +")";
            System.out.println(sheet);
            currentSheet = workbook.getSheet(sheet);
            if(currentSheet == null) return false;
            currentLine = 0;
            return true;
        }
        return true;
    }

    @Override
    public RowObj nextRow() {
        // The cursor advances before the null check, so a blank row yields null and the next call
        // moves past it.
        row = currentSheet.getRow(currentLine);
        currentLine++;
        Cell cell = null;
        if(row != null){
            RowObj rowObj = new RowObj();
            for (int i = 0; i < row.getLastCellNum(); i++) {
                cell = row.getCell(i);
                if(cell == null) { //以免出现 cell为null的时候出现异常
                    rowObj.addCell(null);
                }else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC || cell.getCellType() == Cell.CELL_TYPE_FORMULA
                        && cell.getCachedFormulaResultType() == Cell.CELL_TYPE_NUMERIC) {
                    rowObj.addCell(cell.getNumericCellValue());
                } else if (cell.getCellType() == Cell.CELL_TYPE_BOOLEAN || cell.getCellType() == Cell.CELL_TYPE_FORMULA
                        && cell.getCachedFormulaResultType() == Cell.CELL_TYPE_BOOLEAN) {
                    rowObj.addCell(cell.getBooleanCellValue());
                } else {
                    rowObj.addCell(cell.getStringCellValue());
                }
            }
            return rowObj;
        }else {
 
            return null;
        }
    }
}

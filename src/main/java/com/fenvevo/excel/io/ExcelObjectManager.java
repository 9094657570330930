/*
 * Reads rows from one sheet, chosen by index, of a workbook opened from a file, starting at a
 * given row. Each cell becomes a number, boolean, string or null inside a RowObj.
 * setExcelPathAsReadProvider with a sheet index must run first, because it loads the workbook and
 * sets the sheet and the row cursor that hasNextRow and nextRow share.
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

public class ExcelObjectManager implements ExcelManagerInf {


    private int currentLine;
    private Workbook workbook;
    private Sheet currentSheet;
    private int currentSheetNum;
    private Row row;

    public ExcelObjectManager () {
        currentLine = 0;
    }



    @Override
    public void setExcelPathAsReadProvider(String path, int sheets, int rows) throws FileNotFoundException, IOException, InvalidFormatException {


        workbook = WorkbookFactory.create(new FileInputStream(path));
        currentSheet = workbook.getSheetAt(sheets);
        currentLine = rows;
        currentSheetNum = sheets;

    }

    @Override
    public boolean hasNextRow() {
        if (currentLine > currentSheet.getLastRowNum()) {
            return false;
        }
        return true;
    }

    /**
     * Works like hasNextRow, but when the cursor has run off a sheet at exactly 65536 it moves to
     * the next sheet index at row 0, treating a full 2003 sheet as continued on the next one.
     * getSheetAt throws for an index past the last sheet, and that case returns false.
     */
    public boolean oneExcelHasNextRow() {
        if (currentLine > currentSheet.getLastRowNum()) {

            if (currentLine == 65536) {//2003的最大行65536
                currentSheetNum++;
                currentLine = 0;

                try {
                    currentSheet = workbook.getSheetAt(currentSheetNum);
                    return true;
                }catch (Exception e){
                    return false;
                }


            } else {
                return false;
            }

        }
        return true;
    }

    @Override
    public RowObj nextRow() {

        if (!hasNextRow()) {
            return null;
        }
        // A row that was never written has no Row object; the cursor still advances and null is
        // returned, so callers see blank rows as null.
        row = currentSheet.getRow(currentLine);
        RowObj rowObj = null;
        if (row != null) {
            rowObj = new RowObj();
        } else {
            currentLine++;
            return null;
        }


        Cell cell;
        for (int i = 0; i < row.getLastCellNum(); i++) {

            // && binds tighter than ||, so a cell counts as numeric when it is numeric or is a
            // formula whose cached result is numeric. The boolean test works the same way, and
            // every other cell is read as a string.
            cell = row.getCell(i);
            if (cell == null) {
                rowObj.addCell(null);
            } else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC || cell.getCellType() == Cell.CELL_TYPE_FORMULA
                    && cell.getCachedFormulaResultType() == Cell.CELL_TYPE_NUMERIC) {
                rowObj.addCell(cell.getNumericCellValue());
            } else if (cell.getCellType() == Cell.CELL_TYPE_BOOLEAN || cell.getCellType() == Cell.CELL_TYPE_FORMULA
                    && cell.getCachedFormulaResultType() == Cell.CELL_TYPE_BOOLEAN) {
                rowObj.addCell(cell.getBooleanCellValue());
            } else {
                rowObj.addCell(cell.getStringCellValue());

            }


        }

        currentLine++;

        return rowObj;
    }

    public void setExcelPathAsReadProvider(String path , String prefix, int rows) {
        //暂时没有需求

    }
}

package com.fenvevo.excel.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The cell values of one spreadsheet row in column order: a String, or null for an empty cell.
 * A numeric cell (a Double) is kept as the number's plain text, 5 and not 5.0, so that it loads
 * into an integer column.
 */
public class RowObj {

    private List<Object> cells = new ArrayList<Object>();

    public void addCell(Object cell) {
        if (cell instanceof Double) {
            cell = BigDecimal.valueOf((Double) cell).stripTrailingZeros().toPlainString();
        }
        cells.add(cell);
    }

    public List<Object> getCells() {
        return cells;
    }
}

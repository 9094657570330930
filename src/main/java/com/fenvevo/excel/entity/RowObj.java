package com.fenvevo.excel.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The cell values of one spreadsheet row in column order: a String, a Double for a numeric cell,
 * or null for an empty cell.
 */
public class RowObj {

    private List<Object> cells = new ArrayList<Object>();

    public void addCell(Object cell) {
        cells.add(cell);
    }

    public List<Object> getCells() {
        return cells;
    }
}

package com.fenvevo.anywhere.db.util;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

/**
 * All rows of a query, read by 1-based row number and column label (labels ignore case).
 * Cells keep their JDBC object types; array columns are kept as their text, e.g. {a=r/b}.
 */
public class SQLResult {
    private ArrayList labels = new ArrayList();
    private ArrayList rows = new ArrayList();

    public SQLResult(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int count = md.getColumnCount();
        for (int i = 1; i <= count; i++) {
            labels.add(md.getColumnLabel(i));
        }
        while (rs.next()) {
            ArrayList row = new ArrayList(count);
            for (int i = 1; i <= count; i++) {
                if (md.getColumnType(i) == Types.ARRAY) {
                    row.add(rs.getString(i));
                } else {
                    Object o = rs.getObject(i);
                    if (o instanceof java.sql.Array) {
                        o = rs.getString(i);
                    }
                    row.add(o);
                }
            }
            rows.add(row);
        }
    }

    /**
     * All rows, 0-based, each an ArrayList of cells.
     */
    public ArrayList getResult() {
        return rows;
    }

    public boolean isNull() {
        return rows.isEmpty();
    }

    public int getRowNum() {
        return rows.size();
    }

    public Object getObject(int row, String col) throws SQLException {
        return getRow(row).getObject(col);
    }

    public RowData getRow(int row) throws SQLException {
        checkRow(row);
        return new RowData((ArrayList) rows.get(row - 1));
    }

    public ColumnData getColumn(String col) throws SQLException {
        return new ColumnData(indexOf(col));
    }

    private int indexOf(String col) throws SQLException {
        for (int i = 0; i < labels.size(); i++) {
            if (((String) labels.get(i)).equalsIgnoreCase(col)) {
                return i;
            }
        }
        throw new SQLException("column not found: " + col);
    }

    private void checkRow(int row) throws SQLException {
        if (row < 1 || row > rows.size()) {
            throw new SQLException("row out of range: " + row);
        }
    }

    /**
     * One row of the result.
     */
    public class RowData {
        private ArrayList cells;

        RowData(ArrayList cells) {
            this.cells = cells;
        }

        public Object getObject(String col) throws SQLException {
            return cells.get(indexOf(col));
        }

        /**
         * @param col 1-based column number
         */
        public Object getObject(int col) throws SQLException {
            if (col < 1 || col > cells.size()) {
                throw new SQLException("column out of range: " + col);
            }
            return cells.get(col - 1);
        }
    }

    /**
     * One column across all rows.
     */
    public class ColumnData {
        private int index;

        ColumnData(int index) {
            this.index = index;
        }

        public int getRowNum() {
            return rows.size();
        }

        /**
         * @param row 1-based row number
         */
        public Object getObject(int row) throws SQLException {
            checkRow(row);
            return ((ArrayList) rows.get(row - 1)).get(index);
        }
    }
}

package com.fenvevo.excel.entity;

/**
 * Metadata of one result column for export: label, java.sql.Types code, header text shown in
 * the sheet, table and schema.
 */
public class ResultColumnData {

    private String columnLabel;

    private int columnType;

    private String columnHeader;

    private String table;

    private String schema;

    public void setColumnLabel(String columnLabel) {
        this.columnLabel = columnLabel;
    }

    public int getColumnType() {
        return columnType;
    }

    public void setColumnType(int columnType) {
        this.columnType = columnType;
    }

    public String getColumnHeader() {
        return columnHeader;
    }

    public void setColumnHeader(String columnHeader) {
        this.columnHeader = columnHeader;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }
}

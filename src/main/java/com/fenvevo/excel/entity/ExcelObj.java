/*
 * Holds one sheet's worth of data in memory: a mapping table name, a base path, an ordered list of
 * header columns and an ordered list of data rows, with the file name taken from the table name.
 */
package com.fenvevo.excel.entity;

import java.util.ArrayList;
import java.util.List;

public class ExcelObj {
    private String mappingTableName;
    private String basePath;
    private List<ColumnObj> header;     //头部
    private List<RowObj> rows;          //数据行

    public String getMappingTableName() {
        return mappingTableName;
    }

    public void setMappingTableName(String mappingTableName) {
        this.mappingTableName = mappingTableName;
    }


    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public List<ColumnObj> getHeader() {
        return header;
    }

    /**
     * The header list stays null until the first column is added, so getHeader returns null, not
     * an empty list, before any addHeader call; addRow and getRows behave the same way.
     */
    public void addHeader (ColumnObj column) {
        if (getHeader() == null) {
            header = new ArrayList<ColumnObj>();
        }

        header.add(column);
    }

    public List<RowObj> getRows() {
        return rows;
    }

    public void addRow (RowObj row) {
        if (getRows() == null) {
            rows = new ArrayList<RowObj>();
        }

        rows.add(row);
    }

    /**
     * 获取excel文件的名字 如：一个excel名为TEST_T_CASE1，那么此方法将会返回 TEST_T_CASE1.xlsx
     * @return Excel名字 如 TEST_T_CASE1.xlsx
     */
    public String getExcelName() {
        return mappingTableName == null ? null : mappingTableName + ".xlsx";
    }
}

package com.fenvevo.excel.io;

import com.fenvevo.excel.entity.RowObj;

/**
 * Reads a sheet row by row once a setExcelPathAsReadProvider overload has been called. rows is the
 * 0-based first line to read.
 */
public interface ExcelManagerInf {

    /**
     *
     * @param path Excel文件路径
     * @param tableFullName 表全名，对应sheet名
     * @param rows 从第几行开始读取 0开始的行数
     * @throws Exception
     */
    public void setExcelPathAsReadProvider (String path, String tableFullName, int rows) throws Exception;

    /**
     *
     * @param path Excel文件路径
     * @param sheets sheet序号 意味着两个不同的setExcelPathAsReadProvider子类接口的参数意义不同
     * @param rows 从第几行开始读取 0开始的行数
     * @throws Exception
     */
    public void setExcelPathAsReadProvider (String path, int sheets, int rows) throws Exception;

    /**
     * 获取是否有下一行
     * @return 是否有下一行
     */
    public boolean hasNextRow ();

    /**
     * The shown implementations return null for a row that does not exist in the sheet, so null
     * does not by itself mean the end.
     */
    public RowObj nextRow () ;

}

/*
 * Turns a JDBC ResultSet into string rows for export. The constructor moves to the first row and
 * reads column metadata, so hasMore tells whether a current row is waiting. Each getRowData call
 * converts that row and advances, closing the ResultSet as soon as the rows run out or an
 * SQLException occurs. getHeader and getRowData fill and return the same tempData array, so a
 * caller must use or copy each result before the next call.
 */
package com.fenvevo.excel.imp;

import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.excel.entity.ResultColumnData;
import com.fenvevo.export.inf.IDataProvider;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * 使用结果集合作为数据源的抽象实现类.
 */
public class ResultSetExportDataProvider implements IDataProvider {
    private ResultColumnData[] columnInfo = null;
    private int columnCount = 0;
    private String[] tempData;
    private int currentRow;
    private boolean hasMore;
    private ResultSet rs;

    public ResultSetExportDataProvider(ResultSet rs)throws SQLException, OBaseException{
        try {
            this.rs = rs;
            // Reading ahead here lets hasMore be known before the first getRowData call. The
            // metadata is read even when there are no rows, so getHeader still works for an empty
            // result.
            hasMore = rs.next();
            initHeaderInfo();
        } catch (SQLException e) {
            hasMore = false;
            close();
            Logger.logFatal(0,1002,e);
        }
        currentRow = 0;
        tempData = new String[columnCount];
    }

    private void initHeaderInfo()throws SQLException {
        ResultSetMetaData rsmd;
        ResultColumnData columnData;
        Set<String> headerCheck = new HashSet<String>();

        rsmd = rs.getMetaData();
        columnCount = rsmd.getColumnCount();
        columnInfo = new ResultColumnData[rsmd.getColumnCount()];
        for (int i = 0; i < columnCount; i++) {
            columnData = new ResultColumnData();
            columnData.setColumnLabel(rsmd.getColumnLabel(i + 1));
            columnData.setColumnType(rsmd.getColumnType(i + 1));
            columnData.setColumnHeader(rsmd.getColumnLabel(i + 1));

            columnData.setTable(rsmd.getTableName(i + 1));
            columnData.setSchema(rsmd.getSchemaName(i + 1));

            // Repeated labels are wrapped in spaces until unique: three columns labelled ID get
            // the headers "ID", " ID " and "  ID  ", the third passing through " ID " before it
            // finds a free name.
            while (headerCheck.contains(columnData.getColumnHeader())) {//头部重名
                columnData.setColumnHeader(" " + columnData.getColumnHeader() + " ");
            }
            headerCheck.add(columnData.getColumnHeader());

            columnInfo[i] = columnData;
        }
    }

    public String[] getRowData()throws SQLException, OBaseException  {
        try {
            String temp;
            for (int i = 0; i < columnCount; i++) {
                temp = rs.getString(i + 1);
                // Numeric and boolean types keep the raw value, which may be null. BLOB is
                // exported as 0 and CLOB as empty, whatever getString returned, and every other
                // type turns null into empty.
                switch (columnInfo[i].getColumnType()) {
                    case java.sql.Types.BIT:
                    case java.sql.Types.TINYINT:
                    case java.sql.Types.BIGINT:
                    case java.sql.Types.NUMERIC:
                    case java.sql.Types.DECIMAL:
                    case java.sql.Types.INTEGER:
                    case java.sql.Types.SMALLINT:
                    case java.sql.Types.FLOAT:
                    case java.sql.Types.DOUBLE:
                    case java.sql.Types.BOOLEAN:
                        tempData[i] = temp;
                        break;

                    case java.sql.Types.BLOB:
                        tempData[i] = "0";
                        break;

                    case java.sql.Types.CLOB:
                        tempData[i] = "";
                        break;

                    default:
                        tempData[i] = temp == null ? "" : temp;
                }
            }

            currentRow++;

            // Advancing after the read keeps the provider one row ahead, so hasMore tells whether
            // the next call will have data.
            hasMore = rs.next();
        } catch (SQLException e) {
            close();
            hasMore = false;
            Logger.logFatal(0,1002,e);
        }

        if(!hasMore){//没有更多记录
            close();
        }
        return tempData;
    }

    public String[] getHeader()  {
        for (int i = 0; i < this.columnCount; i++) {
            tempData[i] = this.columnInfo[i].getColumnHeader();
        }
        return tempData;
    }

    public boolean hasMore(){
        return hasMore;
    }

    private void close()throws OBaseException {
        try {
            if(rs != null){
                rs.close();
                rs = null;
            }
        } catch (SQLException e) {
            Logger.logFatal(0,1002,e);
        }
    }

}

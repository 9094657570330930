/*
 * Builds SQL text from table metadata. It makes a positional INSERT with one placeholder per
 * column, and a list of column name and type pairs in which several types are rewritten.
 */
package com.fenvevo.bkrs.file.aaresultset;

import com.fenvevo.bkrs.db.ColData;
import com.fenvevo.bkrs.db.TableDbObj;
import com.fenvevo.bkrs.elog.OBaseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SqlUtil {

    public static String transformSQLInsert(TableDbObj tabDbObj, String tableName) throws OBaseException {
        String table = tabDbObj.getFullName();
        // A non-empty tableName overrides the table's full name; null or an empty string keeps the
        // full name.
        if (tableName != null && tableName.length() > 0) {
            table = tableName;
        }

        StringBuffer sqlbuf = new StringBuffer("INSERT INTO " + table + " VALUES(");
        // Commas go only between placeholders.
        boolean afterFirst = false;
        ArrayList collist = tabDbObj.getColumnList();

        // The loop only counts columns, so three columns give "INSERT INTO T VALUES(?,?,?)"; no
        // column names are listed, so values must follow the table's column order.
        for (Iterator itr = collist.iterator(); itr.hasNext();) {
            itr.next();
            if (afterFirst) {
                sqlbuf.append(",");
            } else {
                afterFirst = true;
            }

            sqlbuf.append("?");
        }

        sqlbuf.append(")");
        return sqlbuf.toString();
    }

    public static List<String[]> transformColumnForImportHandler(TableDbObj tabDbObj) throws OBaseException {
        List<ColData> collist = tabDbObj.getOriginalColumnList();
        List<String[]> nameAndTypeList = null;
        // A null or empty column list yields null rather than an empty list.
        if (collist != null && collist.size() != 0) {
            nameAndTypeList = new ArrayList(collist.size());
            Iterator itr = collist.iterator();

            while(itr.hasNext()) {
                ColData colData = (ColData)itr.next();
                String[] nameAndType = new String[2];
                nameAndType[0] = colData.getName();
                // Index 0 holds the column name and index 1 the adjusted type, in column-list
                // order.
                nameAndType[1] = makeUpColumnTypeForImportHandler(colData);
                nameAndTypeList.add(nameAndType);
            }

            return nameAndTypeList;
        } else {
            return null;
        }
    }

    private static String makeUpColumnTypeForImportHandler(ColData data) {
        String sqlType = data.getColType();
        // Interval, numeric, decimal and timestamp types, matched without regard to case, all
        // become "TEXT".
        if (!sqlType.equalsIgnoreCase("interval") && !sqlType.equalsIgnoreCase("INTERVALYTM") && !sqlType.equalsIgnoreCase("numeric") && !sqlType.equalsIgnoreCase("decimal") && !sqlType.equalsIgnoreCase("TIMESTAMP") && !sqlType.equalsIgnoreCase("INTERVALDTS")) {
            // Character, bit and binary kinds get their length appended to their original
            // spelling, so varchar with length 20 gives "varchar(20)"; bpchar is treated the same
            // way, and any other type passes through unchanged.
            if (!sqlType.equalsIgnoreCase("char") && !sqlType.equalsIgnoreCase("varchar") && !sqlType.equalsIgnoreCase("bit") && !sqlType.equalsIgnoreCase("binary") && !sqlType.equalsIgnoreCase("varbinary")) {
                if (sqlType.equalsIgnoreCase("bpchar")) {
                    int precision = data.getColLen();
                    sqlType = sqlType + "(" + precision + ")";
                }
            } else {
                int precision = data.getColLen();
                sqlType = sqlType + "(" + precision + ")";
            }

            return sqlType;
        } else {
            return "TEXT";
        }
    }
}

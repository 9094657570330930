/*
 * Small shared helpers: one builds a numeric id from the clock and a random number, the other
 * picks the blob and clob column names out of a table's column list.
 */
package com.fenvevo.bkrs.util;

import com.fenvevo.bkrs.db.ColData;
import com.fenvevo.bkrs.db.TableDbObj;
import com.fenvevo.bkrs.elog.OBaseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 通用工具类
 *
 */
public class GeneralTool {

    /**
     * 方法名：generateOID<br>
     * 功能：生成oid<br>
     *
     * @return oid
     */
    public synchronized static Long generateOID() {
        // rand lies in 10000..19999, and dropping its first digit leaves four random digits. The
        // millisecond count loses its first seven digits, so a 13-digit count keeps six. For
        // example, 1234567890123 and 13579 give 890123 plus 3579, i.e. 8901233579; a leading zero
        // vanishes when parsed to Long.
        long rand = (long) ((Math.random() + 1) * 10000);
        String oid = String.valueOf(System.currentTimeMillis()).substring(7)
                + String.valueOf(rand).substring(1);
        return Long.valueOf(oid);
    }

    /**
     * 获取表中的clob和blob字段名
     *
     * @param tableDbObj 表对象
     * @return 表中clob和blob字段名
     * @throws OBaseException
     */
    public static List<String> getClobOrBlobColumnNames(TableDbObj tableDbObj) throws OBaseException {
        List cols = tableDbObj.getColumnList();
        // Returns null rather than an empty list, both for a table without columns and when no
        // column is blob or clob. Elements that are not ColData are skipped, and type names are
        // compared ignoring case.
        if (cols == null || cols.size() == 0)
            return null;
        List<String> blobOrClobColName = null;
        Iterator iter = cols.iterator();
        while (iter.hasNext()){
            Object obj = iter.next();
            if(obj instanceof ColData){
                ColData colData = (ColData) obj;
                if("blob".equalsIgnoreCase(colData.getColType()) || "clob".equalsIgnoreCase(colData.getColType())){
                    if(blobOrClobColName == null)
                        blobOrClobColName = new ArrayList<>();
                    blobOrClobColName.add(colData.getName());
                }
            }
        }
        return blobOrClobColName;
    }


}

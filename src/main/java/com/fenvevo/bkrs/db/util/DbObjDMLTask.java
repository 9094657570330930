/*
 * Contract for a DML task that reports a type code, description and SQL, and runs itself.
 */
package com.fenvevo.bkrs.db.util;

import com.fenvevo.bkrs.elog.OBaseException;

public interface DbObjDMLTask {
    public int getTaskType() ;
    public String getTaskDescription();
    public String execute()throws OBaseException;
    public String getTaskSql()throws OBaseException;

}

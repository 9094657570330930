/*
 * Adds a settable partition name to the result-set file object built from a backup file.
 */
package com.fenvevo.bkrs.file;

import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.util.BackupFile;

/**
 * 分区数据， 表数据分区时文件的一块
 */
public class ParDataFileObj extends ResultSetFileObj {
    /**
     * Stays null until setParName is called, since the constructor never assigns it.
     */
    private String parName; 
    
    public ParDataFileObj(BackupFile bkFile) throws OBaseException {
        super(bkFile);
    }
    public String getParName() {
        return parName;
    }

    public void setParName(String parName) {
        this.parName = parName;
    }
    

}

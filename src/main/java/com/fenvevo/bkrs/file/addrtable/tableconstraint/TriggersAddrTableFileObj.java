/*
 * Address table listing the trigger file objects of one table, named TRIGGERS. createBaseFileObj
 * creates a trigger file object from a trigger name and its start offset, linked to the owning
 * table's database object. createTriggerFileObj wraps an existing trigger database object, sets
 * this table as its parent and adds it to this table.
 */
package com.fenvevo.bkrs.file.addrtable.tableconstraint;

import com.fenvevo.bkrs.db.TriggerDbObj;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.BaseFileObj;
import com.fenvevo.bkrs.file.dbobj.tableconstraint.TriggerFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;

/**
 * <p>Title: TriggersAddrTableFileObj</p>
 * <p>Description: TRIGGERS 地址表文件对象</p>
 */

public class TriggersAddrTableFileObj extends TableCnstAddrTableFileObj {

    public TriggersAddrTableFileObj(BackupFile bkFile) throws OBaseException {
        super(bkFile);
    }

    protected void check(BaseFileObj childFileObj) throws OBaseException {

    }

    protected BaseFileObj createBaseFileObj(String dbObjName, long startPos) throws OBaseException {
        TriggerFileObj triggerFileObj = new TriggerFileObj(this.bkFile);
        // getTableDbObj goes through the parent table context, which must already be set. The new
        // trigger itself gets no parent and is not added here.
        triggerFileObj.setDbObj(new TriggerDbObj(this.getTableDbObj(), dbObjName));
        triggerFileObj.setStartPosition(startPos);

        return triggerFileObj;
    }

    public String getName() throws OBaseException {
        return "TRIGGERS";
    }

    /**
     * 由触发器数据库对象创建与之对应的触发器文件对象
     * @param triggerDbObj TriggerDbObj
     * @return TriggerFileObj
     */
    public TriggerFileObj createTriggerFileObj(TriggerDbObj triggerDbObj) throws OBaseException{
        // This path records no start position, unlike createBaseFileObj.
        TriggerFileObj triggerFileObj = new TriggerFileObj(this.bkFile);
        triggerFileObj.setFather(this);
        triggerFileObj.setDbObj(triggerDbObj);
        this.addObject(triggerFileObj);
        return triggerFileObj;
    }
}

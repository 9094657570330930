/*
 * Abstract base for entity database objects restored from a backup file, which keeps the owning
 * schema's context address in the father link inherited from BaseDbObjFileObj.
 */
package com.fenvevo.bkrs.file.dbobj.entity;

import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.addrtable.entity.EntityObjAddrTableFileObj;
import com.fenvevo.bkrs.file.dbobj.BaseDbObjFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;

/**
 * 基本数据对象结构复原类
 */
public abstract class EntityDbObjFileObj extends BaseDbObjFileObj {

    /**
     * 所属模式名
     */
    String schemaName = null;

    public EntityDbObjFileObj(BackupFile bkFile) throws OBaseException {
        super(bkFile);
    }

    public void setSchemaCtxAddr(EntityObjAddrTableFileObj obj) throws OBaseException {
        this.setFather(obj);
    }

    public EntityObjAddrTableFileObj getSchemaCtxAddr() throws OBaseException {
        // The cast requires that the father was stored through setSchemaCtxAddr; a father of
        // another type makes this throw ClassCastException.
        return (EntityObjAddrTableFileObj) this.getFather();
    }
}

/*
 * Address table for a table's primary-key file objects, named PKS. It has two builders.
 * createBaseFileObj makes a PK file object from a name and start offset. createPkFileObj takes a
 * PK database object, sets this table as its parent and registers it here.
 */
package com.fenvevo.bkrs.file.addrtable.tableconstraint;

import com.fenvevo.bkrs.db.PkDbObj;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.BaseFileObj;
import com.fenvevo.bkrs.file.dbobj.tableconstraint.PkFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;

/**
 * <p>Title: PksAddrTableFileObj</p>
 * <p>Description: PK地址表文件</p>
 *
 */

public class PksAddrTableFileObj extends TableCnstAddrTableFileObj {

    public PksAddrTableFileObj(BackupFile bkFile) throws OBaseException {
        super(bkFile);
    }


    protected void check(BaseFileObj childFileObj) throws OBaseException {

    }

    protected BaseFileObj createBaseFileObj(String dbObjName, long startPos) throws OBaseException {
        // The owning table database object comes from the parent table context, so this throws if
        // that parent is missing or of the wrong type. The result is left detached for the caller.
        PkFileObj pkFileObj = new PkFileObj(this.bkFile);
        pkFileObj.setDbObj(new PkDbObj(this.getTableDbObj(), dbObjName));
        pkFileObj.setStartPosition(startPos);
        return pkFileObj;
    }

    public String getName() throws OBaseException {
        return "PKS";
    }

    /**
     * 由pk类型的数据库对象创建与之对应的pk类型的文件对象
     * @param pkDbObj PkDbObj
     * @return PkFileObj
     */
    public PkFileObj createPkFileObj(PkDbObj pkDbObj) throws OBaseException{
        // No start position is given here; the object is known only by its database object until
        // an offset is assigned elsewhere.
        PkFileObj pkFileObj = new PkFileObj(this.bkFile);
        pkFileObj.setFather(this);
        pkFileObj.setDbObj(pkDbObj);
        this.addObject(pkFileObj);
        return pkFileObj;
    }

}

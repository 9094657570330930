/*
 * Address table holding the foreign-key file objects of one table, reported under the fixed name
 * FKS. createBaseFileObj builds an FK file object from a constraint name and a start offset.
 * createFkFileObj wraps an FK database object that is already built and attaches it to this table.
 */
package com.fenvevo.bkrs.file.addrtable.tableconstraint;

import com.fenvevo.bkrs.db.FkDbObj;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.BaseFileObj;
import com.fenvevo.bkrs.file.dbobj.tableconstraint.FkFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;

/**
 * <p>Title: FksAddrTableFileObj</p>
 * <p>Description: FK地址表文件</p>
 *
 */

public class FksAddrTableFileObj extends TableCnstAddrTableFileObj {

    public FksAddrTableFileObj(BackupFile bkFile) throws OBaseException {
        super(bkFile);
    }


    protected void check(BaseFileObj childFileObj) throws OBaseException {


    }

    protected BaseFileObj createBaseFileObj(String dbObjName, long startPos) throws OBaseException {
        // Only the database object and the offset are filled in; no parent is set and nothing is
        // added to this table. getTableDbObj walks the parent table context, so that parent must
        // be set before this runs.
        FkFileObj fkFileObj=new FkFileObj(this.bkFile);
        fkFileObj.setDbObj(new FkDbObj(this.getTableDbObj(), dbObjName));
        fkFileObj.setStartPosition(startPos);
        return fkFileObj;
    }

    public String getName() throws OBaseException {
        return "FKS";
    }

    /**
     * 通过fk数据库对象创建与之相对应的fk文件对象
     * @param fkDbObj FkDbObj
     * @return FkFileObj
     */
    public FkFileObj createFkFileObj(FkDbObj fkDbObj) throws OBaseException{
        // Unlike createBaseFileObj, this sets no start position. It links the new object to this
        // table both ways, as parent and as entry.
        FkFileObj fkFileObj = new FkFileObj(this.bkFile);
        fkFileObj.setFather(this);
        fkFileObj.setDbObj(fkDbObj);
        this.addObject(fkFileObj);
        return fkFileObj;
    }

}

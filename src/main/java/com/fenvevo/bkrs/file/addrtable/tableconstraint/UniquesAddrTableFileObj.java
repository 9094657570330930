/*
 * Address table collecting the unique-constraint file objects of one table, named UNIQUES.
 * createBaseFileObj rebuilds a unique file object from a constraint name and a start offset.
 * createUniqueFileObj takes a unique database object, makes this table its parent and adds it to
 * the entries held here.
 */
package com.fenvevo.bkrs.file.addrtable.tableconstraint;

import com.fenvevo.bkrs.db.UniqueDbObj;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.BaseFileObj;
import com.fenvevo.bkrs.file.dbobj.tableconstraint.UniqueFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;

/**
 * <p>Title: UniquesAddrTableFileObj</p>
 * <p>Description: UNIQUES 地址表文件</p>
 */

public class UniquesAddrTableFileObj extends TableCnstAddrTableFileObj {

    public UniquesAddrTableFileObj(BackupFile bkFile) throws OBaseException {
        super(bkFile);
    }

    protected void check(BaseFileObj childFileObj) throws OBaseException {

    }

    protected BaseFileObj createBaseFileObj(String dbObjName, long startPos) throws OBaseException {
        UniqueFileObj uniqueFileObj = new UniqueFileObj(this.bkFile);
        // The table database object is reached through the parent table context, which has to be
        // set first. The returned object is neither parented nor added here.
        uniqueFileObj.setDbObj(new UniqueDbObj(this.getTableDbObj(), dbObjName));
        uniqueFileObj.setStartPosition(startPos);

        return uniqueFileObj;
    }

    public String getName() throws OBaseException {
        return "UNIQUES";
    }

    /**
     * 通过unique类型的数据库对象创建与之对应的unique类型的文件对象
     * @param uniqueDbObj UniqueDbObj
     * @return UniqueFileObj
     */
    public UniqueFileObj createUniqueFileObj(UniqueDbObj uniqueDbObj) throws OBaseException{
        // No start position is set on this path; only the parent link, the database object and the
        // registration in this table are made.
        UniqueFileObj uniqueFileObj = new UniqueFileObj(this.bkFile);
        uniqueFileObj.setFather(this);
        uniqueFileObj.setDbObj(uniqueDbObj);
        this.addObject(uniqueFileObj);
        return uniqueFileObj;
    }
}

/*
 * Keeps the address table for type entries of a backup file, and check restricts entries to
 * TypeFileObj. createTypeFileObj wraps a TypeDbObj in a new TypeFileObj and registers it through
 * addObject. createBaseFileObj rebuilds an entry from a stored name and start position under the
 * schema from getSchemaDbObj, without adding it.
 */
package com.fenvevo.bkrs.file.addrtable.entity;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.db.TypeDbObj;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.BaseFileObj;
import com.fenvevo.bkrs.file.dbobj.entity.TypeFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;

public class TypeAddrTableFileObj extends EntityObjAddrTableFileObj{

    public TypeAddrTableFileObj(BackupFile bkFile) throws OBaseException {
        super(bkFile);
    }

    @Override
    protected void check(BaseFileObj fileObj) throws OBaseException {
        if (!(fileObj instanceof TypeFileObj)) {
            Logger.logFatal(0, 4175, UniverLanguage.getString("LogicalBR.TypeAddrTableFileObj.0")+fileObj.getClass()+UniverLanguage.getString("LogicalBR.TypeAddrTableFileObj.1"));
        }
    }

    @Override
    protected BaseFileObj createBaseFileObj(String typeName, long position) throws OBaseException {
        TypeFileObj typeFileObj = new TypeFileObj(bkFile);
        TypeDbObj typeDbObj = new TypeDbObj(getSchemaDbObj(), typeName);

        typeFileObj.setDbObj(typeDbObj);
        typeFileObj.setStartPosition(position);
        return typeFileObj;
    }

    @Override
    public String getName() throws OBaseException {
        return "TYPE";
    }

    public TypeFileObj createTypeFileObj(TypeDbObj typeDbObj) throws OBaseException {
        // When an entry is built from a database object, no start position is set; only
        // createBaseFileObj supplies one, from the stored address.
        TypeFileObj typeFileObj = new TypeFileObj(bkFile);

        typeFileObj.setDbObj(typeDbObj);
        this.addObject(typeFileObj);

        return typeFileObj;
    }
}

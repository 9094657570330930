/*
 * Keeps the address table for synonym entries of a backup file, and check restricts entries to
 * SynonymFileObj. createSynonymFileObj wraps a SynonymDbObj in a new SynonymFileObj and registers
 * it through addObject. createBaseFileObj rebuilds an entry from a stored name and start position
 * under the schema from getSchemaDbObj, without adding it.
 */
package com.fenvevo.bkrs.file.addrtable.entity;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.db.SynonymDbObj;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.BaseFileObj;
import com.fenvevo.bkrs.file.dbobj.entity.SynonymFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;

public class SynonymsAddrTableFileObj extends EntityObjAddrTableFileObj{

    public SynonymsAddrTableFileObj(BackupFile bkFile) throws OBaseException {
        super(bkFile);
    }

    @Override
    protected void check(BaseFileObj fileObj) throws OBaseException {
        if (!(fileObj instanceof SynonymFileObj)) {
            Logger.logFatal(0, 4175, UniverLanguage.getString("LogicalBR.ViewsAddrTableFileObj.0")+fileObj.getClass()+UniverLanguage.getString("LogicalBR.ViewsAddrTableFileObj.1"));
        }
    }

    @Override
    protected BaseFileObj createBaseFileObj(String synonymName, long position) throws OBaseException {
        SynonymFileObj synonymFileObj = new SynonymFileObj(bkFile);
        SynonymDbObj synonymDbObj = new SynonymDbObj(getSchemaDbObj(), synonymName);
    
        synonymFileObj.setDbObj(synonymDbObj);
        synonymFileObj.setStartPosition(position);
    
        return synonymFileObj;
    }

    @Override
    public String getName() throws OBaseException {
        return "SYNONYMS";
    }

    public SynonymFileObj createSynonymFileObj(SynonymDbObj synonymDbObj) throws OBaseException {
        // When an entry is built from a database object, no start position is set; only
        // createBaseFileObj supplies one, from the stored address.
        SynonymFileObj synonymFileObj = new SynonymFileObj(bkFile);

        synonymFileObj.setDbObj(synonymDbObj);
        this.addObject(synonymFileObj);

        return synonymFileObj;
    }
}

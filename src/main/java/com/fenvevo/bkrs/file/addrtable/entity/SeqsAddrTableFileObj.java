/*
 * Keeps the address table for sequence entries of a backup file, and check restricts entries to
 * SeqFileObj. createSeqFileObj wraps a SeqDbObj in a new SeqFileObj and registers it through
 * addObject. createBaseFileObj rebuilds an entry from a stored name and start position under the
 * schema from getSchemaDbObj, without adding it.
 */
package com.fenvevo.bkrs.file.addrtable.entity;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.db.SeqDbObj;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.BaseFileObj;
import com.fenvevo.bkrs.file.dbobj.entity.SeqFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;

public class SeqsAddrTableFileObj extends EntityObjAddrTableFileObj{

    public SeqsAddrTableFileObj(BackupFile bkFile) throws OBaseException {
        super(bkFile);
    }

    @Override
    protected void check(BaseFileObj fileObj) throws OBaseException {
        if (!(fileObj instanceof SeqFileObj)) {
            Logger.logFatal(0, 4125, UniverLanguage.getString("LogicalBR.SeqsAddrTableFileObj.0")+fileObj.getClass()+UniverLanguage.getString("LogicalBR.SeqsAddrTableFileObj.1"));
        }
    }

    @Override
    protected BaseFileObj createBaseFileObj(String seqName, long position) throws OBaseException {
        SeqFileObj seqFileObj = new SeqFileObj(bkFile);
        SeqDbObj seqDbObj = new SeqDbObj(getSchemaDbObj(), seqName);

        seqFileObj.setStartPosition(position);
        seqFileObj.setDbObj(seqDbObj);

        return seqFileObj;
    }

    @Override
    public String getName() throws OBaseException {
        return "SEQUENCES";
    }

    public SeqFileObj createSeqFileObj(SeqDbObj seqDbObj) throws OBaseException {
        // When an entry is built from a database object, no start position is set; only
        // createBaseFileObj supplies one.
        SeqFileObj seqFileObj = new SeqFileObj(bkFile);

        seqFileObj.setDbObj(seqDbObj);
        this.addObject(seqFileObj);

        return seqFileObj;
    }
}

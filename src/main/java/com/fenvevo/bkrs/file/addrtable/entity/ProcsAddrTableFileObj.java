/*
 * Keeps the address table for procedure entries, keyed by object id plus name so that entries with
 * the same name but different ids stay apart. addObject builds the key and grows the table length
 * only for new keys. On a replacement it warns, and it sets this table as the father of each
 * entry. writeAddr then writes each entry as its bare name followed by its start position. Entries
 * come from a ProcDbObj through createProcFileObj, or from a stored name and position through
 * createBaseFileObj, which does not add them.
 */
package com.fenvevo.bkrs.file.addrtable.entity;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.db.ProcDbObj;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.BaseFileObj;
import com.fenvevo.bkrs.file.dbobj.entity.ProcFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;
import com.fenvevo.bkrs.util.GeneralTool;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

public class ProcsAddrTableFileObj extends EntityObjAddrTableFileObj{

    public ProcsAddrTableFileObj(BackupFile bkFile) throws OBaseException {
        super(bkFile);
    }

    @Override
    protected void check(BaseFileObj fileObj) throws OBaseException {
        if (!(fileObj instanceof ProcFileObj)) {
            Logger.logFatal(0, 4100, UniverLanguage.getString("LogicalBR.ProcsAddrTableFileObj.0")+fileObj.getClass()+UniverLanguage.getString("LogicalBR.ProcsAddrTableFileObj.1"));
        }
    }

    @Override
    protected BaseFileObj createBaseFileObj(String procName, long position) throws OBaseException {
        ProcFileObj procFileObj = new ProcFileObj(bkFile);
        ProcDbObj procDbObj = new ProcDbObj(getSchemaDbObj(), procName);
        procFileObj.setDbObj(procDbObj);
        procFileObj.setStartPosition(position);
        return procFileObj;
    }

    @Override
    public String getName() throws OBaseException {
        return "PROCEDURES";
    }

    public ProcFileObj createProcFileObj(ProcDbObj procDbObj) throws OBaseException {
        ProcFileObj procFileObj = new ProcFileObj(bkFile);

        procFileObj.setDbObj(procDbObj);
        this.addObject(procFileObj);

        return procFileObj;
    }

    @Override
    public void writeAddr() throws OBaseException {
        Set<Map.Entry<String, BaseFileObj>> entries = fileObjMap.entrySet();
        for (Map.Entry<String, BaseFileObj> entry : entries) {
            // Keys built by addObject start with the numeric oid, so the first "#" is the
            // separator and a name that itself holds "#" is kept whole: key "17#A#B" writes "A#B".
            // A key with no "#" gives index -1, and substring(0) writes it in full.
            String procSimpleName = entry.getKey().toString();
            int index = procSimpleName.indexOf("#");
            procSimpleName = procSimpleName.substring(index+1);

            bkFile.writeUTF(procSimpleName);
            bkFile.writeLong(entry.getValue().getStartPosition());
        }
    }

    @Override
    protected BaseFileObj addObject(BaseFileObj fileObj) throws OBaseException {
        if (fileObj == null) {
            Logger.logFatal(0, 4360);
        }

        check(fileObj);
        String key = "";
        try {
            // A procedure without an oid gets a fresh one from GeneralTool.generateOID, so its key
            // can clash with an existing entry of the same name only if the generated id does.
            Long procOidId = ((ProcFileObj)fileObj).getProcDbObj().getOid()==null?GeneralTool.generateOID():((ProcFileObj)fileObj).getProcDbObj().getOid();
            key = procOidId+"#"+fileObj.getName();
            // Length grows only for a new key, by what writeAddr writes: the name without the oid
            // prefix. Example: key "17#P1" writes "P1", 2 UTF-8 bytes, plus 8 for the position and
            // 2, giving 12.
            if (!fileObjMap.containsKey(key)) {
                this.addLength(fileObj.getName().getBytes("UTF-8").length+8+2);
            }
        } catch (UnsupportedEncodingException e) {
            Logger.logFatal(0, 9003, UniverLanguage.getString("LogicalBR.BaseAddrTableFileObj.0") + fileObj.getName() + UniverLanguage.getString("LogicalBR.BaseAddrTableFileObj.1"), e);
        }
        // An equal key replaces the earlier object without growing the length again. The warning
        // below names both objects, and the earlier one is returned to the caller.
        BaseFileObj preValue = (BaseFileObj) fileObjMap.put(key, fileObj);

        if (preValue != null) {     // 已存在相同name的对象，覆盖并Warning提示
            Logger.logWarning(0, 4361, UniverLanguage.getString("LogicalBR.BaseAddrTableFileObj.2") + fileObj.getName() + UniverLanguage.getString("LogicalBR.BaseAddrTableFileObj.3")+ preValue +UniverLanguage.getString("LogicalBR.BaseAddrTableFileObj.4")+fileObj);
        }

        if (fileObj != null) {
            fileObj.setFather(this);
        }
        return preValue;
    }
}

/*
 * Keeps a name-sorted table of child file objects and reads or writes it in a backup file as an
 * entry count followed by a name and start position for each entry. Subclasses decide which
 * children are accepted (check) and how a name read from disk becomes an object
 * (createBaseFileObj). The object's length starts at 8 bytes for the count and grows as new names
 * are added, while getSize reports the number of entries.
 */
package com.fenvevo.bkrs.file.addrtable;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.BaseFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public abstract class BaseAddrTableFileObj extends BaseFileObj {
    /**
     * Keyed by child name; TreeMap ordering means writeAddr emits entries in sorted name order.
     */
    protected TreeMap fileObjMap = new TreeMap();

    public BaseAddrTableFileObj(BackupFile bkFile) throws OBaseException {
        super(bkFile);
        super.setLength(8L);
    }

    protected BaseFileObj addObject(BaseFileObj fileobj) throws OBaseException {
        if (fileobj == null) {
            Logger.logFatal(0, 4360);
        }

        this.check(fileobj);

        try {
            // Only a new name grows the length, by its UTF-8 byte count plus 10, so "TABLES" adds
            // 16; replacing an existing name adds nothing.
            if (!this.fileObjMap.containsKey(fileobj.getName())) {
                super.addLength(fileobj.getName().getBytes("UTF-8").length + 10);
            }
        } catch (UnsupportedEncodingException e) {
            Logger.logFatal(0, 9003, UniverLanguage.getString("LogicalBR.BaseAddrTableFileObj.0") + fileobj.getName() + UniverLanguage.getString("LogicalBR.BaseAddrTableFileObj.1"), e);
        }

        // An earlier object under the same name is dropped from the map, logged as a warning and
        // returned.
        BaseFileObj replaced = (BaseFileObj)this.fileObjMap.put(fileobj.getName(), fileobj);
        if (replaced != null) {
            Logger.logWarning(0, 4361, UniverLanguage.getString("LogicalBR.BaseAddrTableFileObj.2") + fileobj.getName() + UniverLanguage.getString("LogicalBR.BaseAddrTableFileObj.3") + replaced + UniverLanguage.getString("LogicalBR.BaseAddrTableFileObj.4") + fileobj);
        }

        if (fileobj != null) {
            fileobj.setFather(this);
        }

        return replaced;
    }

    protected abstract void check(BaseFileObj fileobj) throws OBaseException;

    public final void read() throws OBaseException {
        this.bkFile.seek(this.getStartPosition());
        long size = this.bkFile.readLong();

        for(int i = 0; i < size; ++i) {
            String fileObjName = this.bkFile.readUTF();
            long pos = this.bkFile.readLong();
            BaseFileObj fileObj = null;
            // When the file carries a view oid list, each stored position is shifted by 16, so
            // 1000 becomes 1016.
            if (this.bkFile.getViewOidList() != null) {
                fileObj = this.createBaseFileObj(fileObjName, pos + 16L);
            } else {
                fileObj = this.createBaseFileObj(fileObjName, pos);
            }

            this.addObject(fileObj);
        }

    }

    protected abstract BaseFileObj createBaseFileObj(String fileObjName, long start) throws OBaseException;

    public final void write() throws OBaseException {
        // The current position is saved and restored so that writing the table in place does not
        // disturb the caller's sequential writes.
        long position = this.bkFile.getFilePointer();
        this.bkFile.seek(this.startPosition);
        this.bkFile.writeLong(this.getSize());
        this.writeAddr();
        this.bkFile.seek(position);
    }

    public void writeAddr() throws OBaseException {
        Iterator itr = this.fileObjMap.entrySet().iterator();

        while(itr.hasNext()) {
            Map.Entry<String, BaseFileObj> strEntry = (Map.Entry)itr.next();
            this.bkFile.writeUTF(strEntry.getKey().toString());
            this.bkFile.writeLong(strEntry.getValue().getStartPosition());
        }

    }

    public TreeMap getFileObjMap() {
        return this.fileObjMap;
    }

    public long getSize() {
        return this.fileObjMap.size();
    }

    public void setFileObjMap(TreeMap fileObjMap) {
        this.fileObjMap = fileObjMap;
    }

    public void skip() throws OBaseException {
        this.bkFile.seek(this.getStartPosition());
        // Leaves the file just past the table, using the byte length rather than the entry count.
        this.bkFile.skipBytes((int)this.getLength());
    }
}

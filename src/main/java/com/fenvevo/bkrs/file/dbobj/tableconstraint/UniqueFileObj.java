/*
 * Restores a unique constraint definition from a backup file and writes it back as oid, definition
 * and comment. On read, the first quoted schema in the definition is rewritten to the owning
 * table's schema.
 */
package com.fenvevo.bkrs.file.dbobj.tableconstraint;

import com.fenvevo.bkrs.db.UniqueDbObj;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.util.BackupFile;

/**
 * UniqueFileobj
 */
public class UniqueFileObj  extends TableConstraintFileObj {
	public UniqueFileObj(BackupFile bkFile) throws OBaseException
	{
		super(bkFile);
	}
	
	@Override
	public void read() throws OBaseException
	{
		bkFile.seek(startPosition);		
		
        long oid = bkFile.readLong();
        String define = bkFile.readUTF();
        String comment = bkFile.readUTF();
       
        String name = this.getTableConstraintDbObj().getTable().getSchema().getName();
        // Keeps the text before the first double quote and from the first dot onward, placing the
        // quoted current schema between them. For schema X, "S"."T" becomes "X"."T"; a definition
        // without quotes is not changed.
        if (-1 != define.indexOf("\"")) {
            String beforeQuote = define.substring(0, define.indexOf("\""));
            String fromDot = define.substring(define.indexOf("."));
            define = beforeQuote + "\"" + name + "\"" + fromDot;
        }
        UniqueDbObj uniqueDbObj = this.getUniqueDbObj();
        uniqueDbObj.setOid(new Long(oid));
        uniqueDbObj.setDefine(define);
        uniqueDbObj.setComment(comment);	
	}
	
	@Override
	public void writeInner() throws OBaseException
	{
		
		String define = this.getUniqueDbObj().getDefine();
        // A null definition is written as an empty string.
        if (define == null)
            define = "";
        
        bkFile.writeLong(this.getUniqueDbObj().getOid());
        bkFile.writeUTF(define);
        bkFile.writeUTF(this.getUniqueDbObj().getComment());
	}
	
	public UniqueDbObj getUniqueDbObj()
	{
		return (UniqueDbObj) this.getDbObj();
	}
}

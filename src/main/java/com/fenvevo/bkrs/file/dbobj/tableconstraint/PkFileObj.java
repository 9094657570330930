/*
 * Restores a primary key constraint definition from a backup file and writes it back as oid,
 * definition and comment. On read, the first quoted schema in the definition is rewritten to the
 * owning table's schema.
 */
package com.fenvevo.bkrs.file.dbobj.tableconstraint;

import com.fenvevo.bkrs.db.PkDbObj;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.util.BackupFile;

/**
 * PkFileobj
 */
public class PkFileObj extends TableConstraintFileObj {
	/**
	 * PkFileObj构造函数
	 * @param bkFile 备份文件
	 * @throws OBaseException OBaseException
	 */
	public PkFileObj(BackupFile bkFile) throws OBaseException
	{
		super(bkFile);
	}
	/**
	 * 读备份文件
	 */
	@Override
	public void read() throws OBaseException
	{
		bkFile.seek(startPosition);

        long oid = bkFile.readLong();
        String define = bkFile.readUTF();
        String comment = bkFile.readUTF();

        String name = this.getTableConstraintDbObj().getTable().getSchema().getName();
        // Text before the first double quote and text from the first dot onward are kept, with the
        // quoted current schema placed between. For schema X, ALTER TABLE "S"."T" ADD ... becomes
        // ALTER TABLE "X"."T" ADD .... A definition without quotes is left unchanged.
        if (-1 != define.indexOf("\"")) {
           String beforeQuote = define.substring(0,define.indexOf("\""));
	       String fromDot = define.substring(define.indexOf("."));
	       define = beforeQuote + "\"" + name + "\"" + fromDot;
        }
        PkDbObj pkDbObj = this.getPkDbObj();
        pkDbObj.setOid(new Long(oid));
        pkDbObj.setDefine(define);
        pkDbObj.setComment(comment);
	}

	/**
	 * 写备份文件
	 */
	@Override
	public void writeInner() throws OBaseException
	{
		String define = this.getPkDbObj().getDefine();
        // A null definition is written as an empty string.
        if (define == null)
            define = "";

        bkFile.writeLong(this.getPkDbObj().getOid());
        bkFile.writeUTF(define);
        bkFile.writeUTF(this.getPkDbObj().getComment());
	}

	/**
	 * 获得PkDbObj
	 * @return PkDbObj
	 */
	public PkDbObj getPkDbObj(){
		return (PkDbObj) this.getDbObj();
	}
}

/*
 * Restores a trigger definition from a backup file and writes it back as oid, definition and
 * comment. On read, a non-empty definition has its schema replaced with the owning table's schema.
 * LoginConnection.isOldProcedureCompatible chooses which of two rewrites is used.
 */
package com.fenvevo.bkrs.file.dbobj.tableconstraint;

import com.fenvevo.anywhere.LoginConnection;
import com.fenvevo.anywhere.UniverStringUtil;
import com.fenvevo.bkrs.db.TriggerDbObj;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.util.BackupFile;

/**
 * TriggerFileObj
 */
public class TriggerFileObj extends TableConstraintFileObj{

	/**
	 * 构造器
	 * @param bkFile 备份文件
	 * @throws OBaseException
	 */
	public TriggerFileObj(BackupFile bkFile) throws OBaseException {
		super(bkFile);
	}

	/**
	 * 读备份文件
	 */
	 @Override
	 public void read() throws OBaseException {
	        bkFile.seek(startPosition);

	        long oid = bkFile.readLong();
	        String define = bkFile.readUTF();
	        String comment = bkFile.readUTF();
	        // An empty definition is stored as read, without any rewriting.
	        if(!define.equals("")) {
		        String name = this.getTableConstraintDbObj().getTable().getSchema().getName();
		        if (LoginConnection.isOldProcedureCompatible()) {
			        // Keeps everything up to and including " ON ", then adds a space, the quoted
			        // current schema, and the text from the first dot of the whole definition
			        // onward.
			        int tableStart = define.indexOf(" ON ") + 4;
			        String beforeTable = define.substring(0, tableStart);
			        String fromDot = define.substring(define.indexOf("."));
			        define = beforeTable + " " + "\"" + name + "\"" + fromDot;
		        } else {
		        	// realSchemaStr runs from the first double quote to the first dot, for example
		        	// "S" in CREATE TRIGGER "S"."TR" .... String.replace swaps every literal
		        	// occurrence of it, including the one in the ON clause, for the current schema
		        	// in toDBString form.
		        	String realSchemaStr = define.substring(define.indexOf("\""),define.indexOf("."));
		        	define = define.replace(realSchemaStr,UniverStringUtil.toDBString(name));
		        }
	        }
	        TriggerDbObj triggerDbObj = this.getTriggerDbObj();
	        triggerDbObj.setOid(new Long(oid));
	        triggerDbObj.setDefine(define);
	        triggerDbObj.setComment(comment);
	 }

	 /**
	  * 写备份文件
	  */
	@Override
	public void writeInner() throws OBaseException
	{
		String define = this.getTriggerDbObj().getDefine();
        if (define == null)
            define = "";

        bkFile.writeLong(this.getTriggerDbObj().getOid());
        bkFile.writeUTF(define);
        bkFile.writeUTF(this.getTriggerDbObj().getComment());
	}

	/**
	 * 获得TriggerDbObj
	 * @return TriggerDbObj
	 */
	public TriggerDbObj getTriggerDbObj(){
		return (TriggerDbObj) this.getDbObj();
	}
}

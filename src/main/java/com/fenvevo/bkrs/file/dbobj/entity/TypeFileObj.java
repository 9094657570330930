/*
 * Stores a user-defined type as OID, ACL, owner, comment and definition. read seeks to the start
 * position, parses the fields in that same order, points the definition at the current schema, and
 * then copies everything into the TypeDbObj.
 */
package com.fenvevo.bkrs.file.dbobj.entity;

import com.fenvevo.anywhere.UniverStringUtil;
import com.fenvevo.bkrs.db.TypeDbObj;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.util.BackupFile;

/**
 * 类型在备份文件中的结构，直接继承实体对象 数据结构为：<br>
 * 8b:OID,
 * Str:ACL,
 * Str:OWNER, Str:COMMENT, Str:DEF <br>
 * */
public class TypeFileObj extends EntityDbObjFileObj {

	public TypeFileObj(BackupFile file) throws OBaseException {
		super(file);
	}

	/**写入Type内容*/
	@Override
	protected void writeInner() throws OBaseException {
		TypeDbObj type = this.getTypeDbObj();

		bkFile.writeLong(type.getOid());
		// The ACL slot is always written, even when empty, so that read can consume it without
		// knowing the grants setting.
		if(bkFile.isGrants()){
			bkFile.writeUTF(type.getAcl());
		}else{
			bkFile.writeUTF("");
		}
		bkFile.writeUTF(type.getOwner());
		bkFile.writeUTF(type.getComment());
		bkFile.writeUTF(type.getDef());
	}

	
	/**构造Type对象*/
	@Override
	public void read() throws OBaseException {
		bkFile.seek(this.getStartPosition());
		
		long oid = bkFile.readLong(); /* OBJECT ID*/
		String acl = bkFile.readUTF();
		if(!bkFile.isGrants()){
			acl = "";
		}
	
		String owner = bkFile.readUTF(); //OWNER
		String comment = bkFile.readUTF();
		/* TYPE DEF中带引号的模式名替换为当前模式名 */
		String def = bkFile.readUTF();
		// For a definition such as "old".t the text from the first quote up to the first dot,
		// "old", is replaced with the current schema name in database quoting, and String.replace
		// swaps every occurrence of that text.
		if(!"".equals(def)){
			String curSchema=getSchemaCtxAddr().getSchema().getName();
				if(-1 != def.indexOf("\"") ){
					def=def.replace(def.substring(def.indexOf("\""), def.indexOf(".")), UniverStringUtil.toDBString(curSchema));
			    }	
		}
		/** 取到内容立即设置到DbObj中*/
		TypeDbObj type = this.getTypeDbObj();
		type.setOid(new Long(oid));
		type.setAcl(acl);
		type.setOwner(owner);
		type.setComment(comment);
		type.setDef(def);
	}

	/**获取TypeDbObj*/
	public TypeDbObj getTypeDbObj() {
		return (TypeDbObj) this.getDbObj();
	}
	
}

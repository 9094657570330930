/*
 * Stores a view as OID, ACL, owner, comment, the definition and a column list of name, ACL and
 * comment. read seeks to the start position and parses the same sequence, and VersionCompare flags
 * decide whether the definition is length-prefixed and whether a column list follows. The parsed
 * values are copied into the ViewDbObj right after the header fields.
 */
package com.fenvevo.bkrs.file.dbobj.entity;

import com.fenvevo.bkrs.db.ColData;
import com.fenvevo.bkrs.db.ViewDbObj;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.util.BackupFile;
import com.fenvevo.bkrs.util.VersionCompare;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 视图在备份文件中的结构，直接继承实体对象 数据结构为：<br>
 * 8b:OID,
 * Str:ACL,
 * Str:OWNER, Str:COMMENT, 4b:DEFLEN, bytes:DEF(utf8) <br>
 * ColList:Str:NAME,Str:COLACL,Str:COLCOMMENT
 * */
public class ViewFileObj extends EntityDbObjFileObj {

	public ViewFileObj(BackupFile file) throws OBaseException {
		super(file);
	}

	/**从备份文件中读取view的信息*/
	@Override
	public void read() throws OBaseException {
		bkFile.seek(this.getStartPosition());
		
		long oid = bkFile.readLong(); /* OBJECT ID*/
		String acl = bkFile.readUTF();
		boolean acl_flag = bkFile.isGrants();
		if(!acl_flag){
			acl = "";
		}
		
		String owner = bkFile.readUTF(); //OWNER
		String comment = bkFile.readUTF();
		String def = "";
		/* 定义按长度加utf8字节存储，否则按UTF字符串存储 */
		if(VersionCompare.BACKUP_VIEW_LEN_DEF){
			int len = bkFile.readInt();
			byte[] cbuf = new byte[len];
			bkFile.read(cbuf);
			try {
				def = new String(cbuf,"utf8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			def = bkFile.readUTF();
		}
		
		/* 取到内容后立即设置到DBOBJ中*/
		ViewDbObj view = this.getViewDbObj();
		view.setOid(new Long(oid));
		view.setAcl(acl);
		view.setOwner(owner);
		view.setComment(comment);
		view.setDef(def);
		
		// The column list is read only under this flag, and without it the view keeps whatever
		// column list it had before.
		if(VersionCompare.BACKUP_VIEW_COLUMN){
			ArrayList columnList = new ArrayList();
			long collen = bkFile.readLong();
			for (int i = 0; i < collen; i++) {
				ColData col = new ColData();
				col.setName(bkFile.readUTF());
				String colAcl = bkFile.readUTF();
				if (acl_flag) {
					col.setColAcl(colAcl);
				} else {
					col.setColAcl("");
				}
				col.setColComment(bkFile.readUTF());
				columnList.add(col);
			}
			view.setColumnList(columnList);
		}
	}

	/**将View信息写入备份文件*/
	@Override
	public void writeInner() throws OBaseException {
		// Writing always uses the length-prefixed UTF-8 definition and always appends the column
		// list, which matches read when both VersionCompare flags are on.
		ViewDbObj view = this.getViewDbObj();
		bkFile.writeLong(view.getOid());
		boolean acl_flag = bkFile.isGrants();
		if(acl_flag){
			bkFile.writeUTF(view.getAcl());
		}else{
			bkFile.writeUTF("");
		}
		bkFile.writeUTF(view.getOwner());
		bkFile.writeUTF(view.getComment());
		try {
			byte[] cbuf = view.getDef().getBytes("utf8");
			bkFile.writeInt(cbuf.length);
			bkFile.write(cbuf);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ArrayList columnList = this.getViewDbObj().getColumnList();
		// The column count is an 8-byte long, and without grants each column's ACL is written as
		// "".
		bkFile.writeLong(columnList.size());
		for (int i = 0; i < columnList.size(); i++) {
			ColData column = (ColData)columnList.get(i);
			bkFile.writeUTF(column.getName());
			if(acl_flag){
				bkFile.writeUTF(column.getColAcl());
			}else{
				bkFile.writeUTF("");
			}
			bkFile.writeUTF(column.getColComment());
		}
	}

	/**获取ViewDbObj*/
	public ViewDbObj getViewDbObj() {
		return (ViewDbObj) this.getDbObj();
	}
}

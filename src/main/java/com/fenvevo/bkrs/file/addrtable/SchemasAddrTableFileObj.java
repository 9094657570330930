/*
 * Keeps the schema entries of a backup file's database and makes one SchemaFileObj for each entry.
 * An entry is made either from a name and start position while the file is read, or from a given
 * SchemaDbObj while the backup is built. Read entries get a SchemaDbObj built from the parent
 * header's database, so the parent must be a BkHeaderFileObj before that path runs.
 */
package com.fenvevo.bkrs.file.addrtable;

import com.fenvevo.bkrs.db.DataBaseObj;
import com.fenvevo.bkrs.db.SchemaDbObj;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.BaseFileObj;
import com.fenvevo.bkrs.file.BkHeaderFileObj;
import com.fenvevo.bkrs.file.dbobj.SchemaFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;

/**
 * 代表DataBase中的Schema地址表。地址表是键值对，每个键是Schema名字，值为Schema对象。
 */
public class SchemasAddrTableFileObj extends BaseAddrTableFileObj {

	public SchemasAddrTableFileObj(BackupFile bkfile) throws OBaseException {
		super(bkfile);
	}
	
	public DataBaseObj getDataBaseObj() throws OBaseException {
		return ((BkHeaderFileObj)getFather()).getDataBaseObj();
	}
	
	/**
	 * Returns whatever fileObjMap holds under the exact schema name, cast to SchemaFileObj.
	 */
	public SchemaFileObj getSchemaFileObj(String schemaName) {
		return (SchemaFileObj)fileObjMap.get(schemaName);
	}
	
	@Override
	protected void check(BaseFileObj obj) throws OBaseException{
	}
	
	@Override
	protected BaseFileObj createBaseFileObj(String name, long position)
			throws OBaseException {
			SchemaFileObj obj = new SchemaFileObj(bkFile);
			obj.setDbObj(new SchemaDbObj(getDataBaseObj(), name));
			obj.setStartPosition(position);
			return obj;
	}

	@Override
	public String getName() throws OBaseException {
		return "SchemasTable";
	}

	/**
	 * Unlike the read path, this sets the parent and registers the object through addObject.
	 */
	public SchemaFileObj createSchemaFileObj(SchemaDbObj schemaDb) throws OBaseException{
		SchemaFileObj obj = new SchemaFileObj(bkFile);
		obj.setDbObj(schemaDb);
		obj.setFather(this);
		addObject(obj);
		return obj;
	}
}

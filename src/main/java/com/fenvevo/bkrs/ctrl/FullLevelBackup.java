/*
 * Full backup level: covers every schema of the connected database and every table in each schema.
 * Sequences, procedures, views, synonyms, packages and types are added per schema only when their
 * switch in para is on. init logs an error for a user who is not a superuser and then runs the
 * base initialization. Tables of type "f" are tagged "backupall" before they are returned.
 */
package com.fenvevo.bkrs.ctrl;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.db.DataBaseObj;
import com.fenvevo.bkrs.db.SchemaDbObj;
import com.fenvevo.bkrs.db.TableDbObj;
import com.fenvevo.bkrs.db.util.DBAConnection;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.privileges.ConnUserObj;
import com.fenvevo.bkrs.util.BackupParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 完全备份级别逻辑
 * 1、获取所有的schema对象
 * 2、判断当前用户是否是超级用户，如果不是超级用户，则不允许执行全备份
 * 
 */
public class FullLevelBackup extends BaseCmdBackup {
	public FullLevelBackup(DBAConnection baseConn, BackupParameter para)
			throws OBaseException {
		super(baseConn, para);
	}
	
	@Override
	public void init() throws OBaseException {
		// This level only logs error 1002; super.init is called next either way.
		if (!ConnUserObj.isSuperUser()) {
			Logger
					.logError(0, 1002, UniverLanguage
							.getString("LogicalBR.BaseBackup.13"));
		}
		super.init();
	}

	@Override
	protected Object[] getTablesFromSchema(SchemaDbObj schema) throws OBaseException {
		// Every table is returned whatever the table switches say. Only type "f" tables get
		// setBkrtAll("backupall"), which changes the table object itself, not a copy.
		List tables = new ArrayList();
		Object[] allTables = schema.getAllTableObjs()
				.values().toArray();
		for (int j = 0; j < allTables.length; j++) {
			TableDbObj tab = (TableDbObj) allTables[j];
			if(tab.getType().equals("f")){
				tab.setBkrtAll("backupall");
			}
			tables.add(tab);
		}
		return tables.toArray();
	}

	@Override
	protected Object[] getSeqsFromSchema(SchemaDbObj schema) throws OBaseException {
		// Each schema-level getter returns null when its switch is off, matching the table-part
		// getters.
		if (para.isSeq()) {
			return schema.getAllSeqObjs().values().toArray();
		}
		return null;
	}

	@Override
	protected Object[] getProcsFromSchema(SchemaDbObj schema) throws OBaseException {
		if (para.isProc()) {
			return schema.getAllProcObjs().values().toArray();
		}
		return null;
	}

	/**
	 * Uses the inherited baseConn to find the current database, so the scope is whatever database
	 * that connection is on.
	 */
	@Override
	protected Object[] getSchemas() throws OBaseException {
		// All schemas of the current database are returned.
		return DataBaseObj.getCurrentDB(baseConn).getAllSchemaDbObjs().values().toArray();
	}

	@Override
	protected Object[] getViewsFromSchema(SchemaDbObj schema) throws OBaseException {
		if (para.isView()) {
			return schema.getAllViewObjs().values().toArray();
		}
		return null;
	}

	@Override
	protected Object[] getSynonymsFromSchema(SchemaDbObj schema)
			throws OBaseException {
		if (para.isSynonym()) {
			return schema.getAllSynonymObjs().values().toArray();
		}
		return null;
	}

	@Override
	protected Object[] getPackageFromSchema(SchemaDbObj schema) throws OBaseException {
		if (para.isOscarPackage()) {
			return schema.getAllPackageObjs().values().toArray();
		}
		return null;
	}

	@Override
	protected Object[] getTypeFromSchema(SchemaDbObj schema) throws OBaseException {
		if (para.isType()) {
			return schema.getAllTypeObjs().values().toArray();
		}
		return null;
	}

}

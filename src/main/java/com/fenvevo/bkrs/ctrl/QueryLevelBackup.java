/*
 * Query backup level: every schema getter, table getter and table-part getter returns null, so no
 * catalog objects are picked at this level. What remains are the inherited settings from
 * BaseCmdBackup, among them the select and query SQL from getBkSelectSql and getBkQuerySql.
 */
package com.fenvevo.bkrs.ctrl;

import com.fenvevo.bkrs.db.SchemaDbObj;
import com.fenvevo.bkrs.db.TableDbObj;
import com.fenvevo.bkrs.db.util.DBAConnection;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.util.BackupParameter;

/**
 * 
 * 查询备份级别逻辑
 * 
 */
public class QueryLevelBackup extends BaseCmdBackup {
	public QueryLevelBackup(DBAConnection baseConn, BackupParameter para)
			throws OBaseException {
		super(baseConn, para);
	}

	@Override
	protected Object[] getTablesFromSchema(SchemaDbObj schema) throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getSeqsFromSchema(SchemaDbObj schema) {
		return null;
	}

	@Override
	protected Object[] getProcsFromSchema(SchemaDbObj schema) {
		return null;
	}

	@Override
	protected Object[] getSchemas() throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getViewsFromSchema(SchemaDbObj schema) {
		return null;
	}

	@Override
	protected Object[] getIndexesFromTable(TableDbObj tabObj)
			throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getTriggersFromTable(TableDbObj tabObj)
			throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getChecksFromTable(TableDbObj tabObj)
			throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getFksFromTable(TableDbObj tabObj) throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getPksFromTable(TableDbObj tabObj) throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getUniquesFromTable(TableDbObj tabObj)
			throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getSynonymsFromSchema(SchemaDbObj schema)
			throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getPackageFromSchema(SchemaDbObj schema)
			throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getTypeFromSchema(SchemaDbObj schema)
			throws OBaseException {
		return null;
	}

}

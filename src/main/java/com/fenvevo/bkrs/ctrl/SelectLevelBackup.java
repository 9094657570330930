/*
 * Backup command whose hooks choose nothing. Every override, covering schemas, schema objects, and
 * per-table indexes, triggers, checks, foreign, primary and unique keys, returns null without
 * reading its argument or the backup parameters. Only the constructor does work, passing the
 * connection and parameters to BaseCmdBackup.
 */
package com.fenvevo.bkrs.ctrl;

import com.fenvevo.bkrs.db.SchemaDbObj;
import com.fenvevo.bkrs.db.TableDbObj;
import com.fenvevo.bkrs.db.util.DBAConnection;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.util.BackupParameter;

public class SelectLevelBackup extends BaseCmdBackup {

	public SelectLevelBackup(DBAConnection baseConn, BackupParameter para) throws OBaseException {
		super(baseConn, para);
	}

	@Override
	protected Object[] getTablesFromSchema(SchemaDbObj obj) throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getSeqsFromSchema(SchemaDbObj obj) {
		return null;
	}

	@Override
	protected Object[] getProcsFromSchema(SchemaDbObj obj) {
		return null;
	}

	/**
	 * Null in place of the schema list, so this class resolves no schema from the database.
	 */
	@Override
	protected Object[] getSchemas() throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getViewsFromSchema(SchemaDbObj obj) {
		return null;
	}

	/**
	 * The per-table hooks are overridden here as well, unlike in the schema-level backup, so this
	 * class selects none of these table objects.
	 */
	@Override
	protected Object[] getIndexesFromTable(TableDbObj obj) throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getTriggersFromTable(TableDbObj obj) throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getChecksFromTable(TableDbObj obj) throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getFksFromTable(TableDbObj obj) throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getPksFromTable(TableDbObj obj) throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getUniquesFromTable(TableDbObj obj) throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getSynonymsFromSchema(SchemaDbObj obj) throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getPackageFromSchema(SchemaDbObj obj) throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getTypeFromSchema(SchemaDbObj obj) throws OBaseException {
		return null;
	}

}

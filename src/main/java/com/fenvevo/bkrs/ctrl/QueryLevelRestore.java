/*
 * Query restore level: every address-table getter and getRtSchema returns null, so no schema,
 * table or other object list is taken from the backup file at this level. Inherited getters such
 * as getQueryRestoreSchemaName, getQueryRestoreTableName and getColumns still read the target
 * table and columns from para. Unlike QueryLevelBackup, it does not override the table-part
 * getters, so the index, trigger and constraint switches keep working through BaseCmdRestore.
 */
package com.fenvevo.bkrs.ctrl;

import com.fenvevo.bkrs.db.util.DBAConnection;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.addrtable.SchemasAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.PackageAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.ProcsAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.SeqsAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.SynonymsAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.TablesAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.TypeAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.entity.ViewsAddrTableFileObj;
import com.fenvevo.bkrs.util.RestoreParameter;

/**
 * 
 * 查询恢复级别逻辑
 * 
 */
public class QueryLevelRestore extends BaseCmdRestore {
	/**
	 * Only a connection-taking constructor exists, unlike FullLevelRestore, which also offers a
	 * parameter-only one.
	 */
	public QueryLevelRestore(DBAConnection baseConn, RestoreParameter para)
			throws OBaseException {
		super(baseConn, para);
	}

	@Override
	protected Object[] getSchemasFromSchemasAddrTable(
			SchemasAddrTableFileObj schemasAddrTableFileObj)
			throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getTablesFromTablesAddrTable(
			TablesAddrTableFileObj tablesAddrTableFileObj)
			throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getSeqsFromSeqsAddrTable(
			SeqsAddrTableFileObj seqsAddrTableFileObj) {
		return null;
	}

	@Override
	protected Object[] getProcsFromProcsAddrTable(
			ProcsAddrTableFileObj procsAddrTableFileObj) {
		return null;
	}

	@Override
	protected Object[] getViewsFromViewsAddrTable(
			ViewsAddrTableFileObj viewsAddrTableFileObj) {
		return null;
	}

	/**
	 * Returns null, as FullLevelRestore does.
	 */
	@Override
	protected Object[] getRtSchema() throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getSynonymsFromSynonymsAddrTable(
			SynonymsAddrTableFileObj synonymsAddrTableFileObj)
			throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getPackagesFromPackagesAddrTable(
			PackageAddrTableFileObj packagesAddrTableFileObj)
			throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getTypesFromTypesAddrTable(
			TypeAddrTableFileObj typesAddrTableFileObj) throws OBaseException {
		return null;
	}
}

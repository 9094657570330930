/*
 * Restore command whose hooks choose nothing from the backup file. Every override, covering
 * schemas, tables, sequences, procedures, views, synonyms, packages, types and target users,
 * returns null without reading its argument or the restore parameters. The constructor only passes
 * the connection and parameters to BaseCmdRestore.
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

public class SelectLevelRestore extends BaseCmdRestore {

	public SelectLevelRestore(DBAConnection con, RestoreParameter rpara) throws OBaseException {
		super(con, rpara);
	}

	/**
	 * Null in place of the schema entries, so this class picks no entry from the schema address
	 * table.
	 */
	@Override
	protected Object[] getSchemasFromSchemasAddrTable(SchemasAddrTableFileObj saTable) throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getTablesFromTablesAddrTable(TablesAddrTableFileObj saTable) throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getSeqsFromSeqsAddrTable(SeqsAddrTableFileObj saTable) {
		return null;
	}

	@Override
	protected Object[] getProcsFromProcsAddrTable(ProcsAddrTableFileObj saTable) {
		return null;
	}

	@Override
	protected Object[] getViewsFromViewsAddrTable(ViewsAddrTableFileObj saTable) {
		return null;
	}

	/**
	 * No target user names are supplied here, unlike the schema-level restore, which returns the
	 * parameters' toUser list.
	 */
	@Override
	protected Object[] getRtSchema() throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getSynonymsFromSynonymsAddrTable(SynonymsAddrTableFileObj saTable) throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getPackagesFromPackagesAddrTable(PackageAddrTableFileObj saTable) throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getTypesFromTypesAddrTable(TypeAddrTableFileObj saTable) throws OBaseException {
		return null;
	}

}

/*
 * Full restore level: schemas and tables come from the backup file's address tables rather than
 * from the database, so getSchemas and getRtSchema return null. Every table's database object is
 * tagged "restoreall". When the backup is compressed, schemas and tables are reordered by their
 * start position in the file. Sequences, procedures, views, synonyms, packages and types come from
 * their address tables only when the matching switch in para is on.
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
import com.fenvevo.bkrs.file.dbobj.SchemaFileObj;
import com.fenvevo.bkrs.file.dbobj.entity.TableFileObj;
import com.fenvevo.bkrs.util.RestoreParameter;

import java.util.Map;
import java.util.TreeMap;

/**
 * 
 * 完全恢复级别逻辑
 * 
 */
public class FullLevelRestore extends BaseCmdRestore {
	public FullLevelRestore(RestoreParameter para) {
		super(para);
	}

	public FullLevelRestore(DBAConnection baseConn, RestoreParameter para)
			throws OBaseException {
		super(baseConn, para);
	}

	protected Object[] getSchemas() throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getSchemasFromSchemasAddrTable(
			SchemasAddrTableFileObj schemasAddrTableFileObj)
			throws OBaseException {
		// Without compression, the order is whatever the address table's map yields.
		Object[] sch = schemasAddrTableFileObj.getFileObjMap().values()
				.toArray();
		if (isCompress()) {
			// A TreeMap keyed on start position sorts ascending, so positions 900, 100 and 500
			// come back as 100, 500 and 900. Two schemas with the same start position would leave
			// only the last one put.
			Map smap = new TreeMap();
			for (int i = 0; i < sch.length; i++) {
				SchemaFileObj sobj = (SchemaFileObj) sch[i];
				smap.put(sobj.getStartPosition(), sobj);
			}
			return smap.values().toArray();
		}
		return sch;
	}

	@Override
	protected Object[] getTablesFromTablesAddrTable(
			TablesAddrTableFileObj tablesAddrTableFileObj) throws OBaseException {
		Object[] tabs = tablesAddrTableFileObj.getFileObjMap().values()
				.toArray();
		
		// Tagging runs before any reordering and changes each TableDbObj in place, so it holds on
		// both the compressed and the uncompressed path.
		for(int i=0;i<tabs.length;i++){
			((TableFileObj) tabs[i]).getTableDbObj().setBkrtAll("restoreall");
		}
		if (isCompress()) {
			// 全恢复按压缩块起始位置排列
			Map tmap = new TreeMap();
			for (int i = 0; i < tabs.length; i++) {
				TableFileObj tobj = (TableFileObj) tabs[i];
				// As with schemas, an equal start position overwrites the earlier entry, so
				// duplicates leave one table.
				tmap.put(tobj.getStartPosition(), tobj);
			}
			return tmap.values().toArray();
		}
		return tabs;
	}

	@Override
	protected Object[] getSeqsFromSeqsAddrTable(
			SeqsAddrTableFileObj seqsAddrTableFileObj) throws OBaseException {
		if (para.isSeq()) {
			return seqsAddrTableFileObj.getFileObjMap().values().toArray();
		}
		return null;
	}

	@Override
	protected Object[] getProcsFromProcsAddrTable(
			ProcsAddrTableFileObj procsAddrTableFileObj) {
		if (para.isProc()) {
			return procsAddrTableFileObj.getFileObjMap().values().toArray();
		}
		return null;
	}

	@Override
	protected Object[] getViewsFromViewsAddrTable(
			ViewsAddrTableFileObj viewsAddrTableFileObj) {
		if (para.isView()) {
			return viewsAddrTableFileObj.getFileObjMap().values().toArray();
		}
		return null;
	}

	@Override
	protected Object[] getRtSchema() throws OBaseException {
		return null;
	}

	@Override
	protected Object[] getSynonymsFromSynonymsAddrTable(
			SynonymsAddrTableFileObj synonymsAddrTableFileObj)
			throws OBaseException {
		if (para.isSynonym()) {
			return synonymsAddrTableFileObj.getFileObjMap().values().toArray();
		}
		return null;
	}

	@Override
	protected Object[] getPackagesFromPackagesAddrTable(
			PackageAddrTableFileObj packagesAddrTableFileObj)
			throws OBaseException {
		if (para.isOscarPackage()) {
			return packagesAddrTableFileObj.getFileObjMap().values().toArray();
		}
		return null;
	}

	@Override
	protected Object[] getTypesFromTypesAddrTable(
			TypeAddrTableFileObj typesAddrTableFileObj) throws OBaseException {
		if (para.isType()) {
			return typesAddrTableFileObj.getFileObjMap().values().toArray();
		}
		return null;
	}

}

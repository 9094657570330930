/*
 * Chooses which entries of a backup file a schema-level restore reads, working from the file's
 * address tables rather than the live database. The schema, table and other object hooks pick
 * entries by the restore parameters and return null for kinds that are not requested. getRtSchema
 * supplies the target user names. Tables are either restored whole or, for an "oracle" restore
 * with a per-schema table list, narrowed to the listed tables and partitions, which are marked on
 * each entry's TableDbObj. When the backup is compressed, schema and table entries are returned
 * ordered by their start position in the file.
 */
package com.fenvevo.bkrs.ctrl;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.db.TableDbObj;
import com.fenvevo.bkrs.db.util.DBAConnection;
import com.fenvevo.bkrs.elog.Logger;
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
import com.fenvevo.bkrs.util.ObjectNameProcess;
import com.fenvevo.bkrs.util.RestoreParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class SchemaLevelRestore extends BaseCmdRestore {
	public SchemaLevelRestore(DBAConnection con, RestoreParameter rpara) throws OBaseException {
		super(con, rpara);			
	}

	@Override
	protected Object[] getSchemasFromSchemasAddrTable(SchemasAddrTableFileObj saTable) throws OBaseException {
		SchemaFileObj fileObj = null;
		ArrayList fileObjs = new ArrayList();
		Vector schemas = para.getSchema();
		String bkrtType = para.getBkrtType();
		// A full "oracle" restore takes every schema present in the backup, replacing any
		// requested names.
		if (para.isFull() && "oracle".equals(bkrtType)) {
			schemas = new Vector(saTable.getFileObjMap().keySet());
		}
		if (schemas == null && bkrtType == null) {
			Logger.logFatal(0, 2002, UniverLanguage.getString("LogicalBR.SchemaLevelRestore.3"));
		}
		// With no schema names under the "oracle" type, the schemas are the keys of the table map;
		// a schema absent from the backup is logged and skipped.
		if (schemas == null && bkrtType != null && bkrtType.equals("oracle")) {
			if (para.getTable() == null) {
				Logger.logFatal(0, 1000, UniverLanguage.getString("LogicalBR.TableLevelBackup.7"));
			}
			Object[] array = para.getTable().keySet().toArray();
			ArrayList tlist = new ArrayList();
			for (int i = 0; i < array.length; i++) {
				String sName = (String) array[i];
				fileObj = saTable.getSchemaFileObj(sName);
				if (fileObj == null) {
					Logger.logError(0, 1000, UniverLanguage.getString("LogicalBR.TableLevelBackup.8") + sName
							+ UniverLanguage.getString("LogicalBR.TableLevelBackup.9")); //$NON-NLS-1$
					continue;
				} else {
					tlist.add(fileObj);
				}
			}
			// In a compressed backup the entries go through a TreeMap keyed by start position, so
			// they come back in ascending order. For example, schemas at 900 and 120 return as
			// 120, 900. Two entries with the same position would keep only the later one.
			if (this.isCompress()) {
				Map tm = new TreeMap();
				for (int i = 0; i < tlist.size(); i++) {
					fileObj = (SchemaFileObj) tlist.get(i);
					tm.put(fileObj.getStartPosition(), fileObj);
				}
				return tm.values().toArray();
			} else {
				return tlist.toArray();
			}
		}
		// On this path a schema missing from the backup only raises a warning and is left out.
		for (int i = 0; i < schemas.size(); i++) {
			fileObj = saTable.getSchemaFileObj((String) schemas.get(i));
			if (fileObj == null) {
				Logger.logWarning(0, 
						UniverLanguage.getString("LogicalBR.SchemaLevelRestore.0")+schemas.get(i) +UniverLanguage.getString("LogicalBR.SchemaLevelRestore.1"));
										
			} else {
				fileObjs.add(fileObj);
			}
		}

		if (this.isCompress()) {
			Map tm = new TreeMap();
			for (int i = 0; i < fileObjs.size(); i++) {
				fileObj = (SchemaFileObj) fileObjs.get(i);
				tm.put(fileObj.getStartPosition(), fileObj);
			}
			return tm.values().toArray();
		} else {
			return fileObjs.toArray();
		}
	}

	@Override
	protected Object[] getRtSchema() throws OBaseException {
		// Target user names for the restore, or null when none are given.
		Vector toUser = para.getToUser();
		if (toUser != null) {
			return toUser.toArray();
		} else {
			return null;
		}

	}

	@Override
	protected Object[] getSeqsFromSeqsAddrTable(SeqsAddrTableFileObj saTable) {
		// Sequences, procedures, views, synonyms, packages and types all follow this rule: every
		// entry of that address table when its flag is set, otherwise null.
		if (para.isSeq()) {
			return saTable.getFileObjMap().values().toArray();
		} else {
			return null;
		}

	}

	@Override
	protected Object[] getProcsFromProcsAddrTable(ProcsAddrTableFileObj saTable) {
		if (para.isProc()) {
			return saTable.getFileObjMap().values().toArray();
		} else {
			return null;
		}

	}

	@Override
	protected Object[] getViewsFromViewsAddrTable(ViewsAddrTableFileObj saTable) {
		if (para.isView()) {
			return saTable.getFileObjMap().values().toArray();
		} else {
			return null;
		}

	}

	@SuppressWarnings("rawtypes")
	@Override
	protected Object[] getTablesFromTablesAddrTable(TablesAddrTableFileObj saTable) throws OBaseException {

		String bkrtType = para.getBkrtType();
		HashMap tmpTables = para.getTable();
		// Whole-schema path, taken unless the type is "oracle" with a table list and this is not a
		// full restore. It returns all table entries minus excluded names, each marked
		// "restoreall"; exclusions are applied only on this path.
		if (bkrtType == null || !bkrtType.equals("oracle") || tmpTables == null || para.isFull()) {
			TreeMap fileObjs = saTable.getFileObjMap();
			if (isExcludeTable()) {// tables exlude
				ArrayList excludeTablesArrList = excludeTablesFromTablesObjs(saTable);
				if (excludeTablesArrList != null) {
					for (int i = 0; i < excludeTablesArrList.size(); ++i) {
						// Keys are matched exactly against the trimmed exclude names.
						if (fileObjs.containsKey(excludeTablesArrList.get(i))) {
							fileObjs.remove(excludeTablesArrList.get(i));
						}
					}
				}
			}
			Object[] tmpObjs = fileObjs.values().toArray();
			for (int i = 0; i < tmpObjs.length; i++) {
				TableFileObj tfo = (TableFileObj) tmpObjs[i];
				tfo.getTableDbObj().setBkrtAll("restoreall");
			}
			if (this.isCompress()) {
				Map tm = new TreeMap();
				for (int i = 0; i < tmpObjs.length; i++) {
					TableFileObj tfobj = (TableFileObj) tmpObjs[i];
					tm.put(tfobj.getStartPosition(), tfobj);
				}
				return tm.values().toArray();
			} else {
				return tmpObjs;
			}
		}
		
		String tablePart = "";
		String tName = "";
		String prevTName = "";
		TableDbObj tableDbObj = null;
		TableFileObj fileObj = null;
		@SuppressWarnings("rawtypes")
		ArrayList tlist = new ArrayList();
		Set entries = tmpTables.entrySet();
		for (Iterator i = entries.iterator(); i.hasNext();) {
			@SuppressWarnings("rawtypes")
			Map.Entry tn = (Map.Entry) i.next();
			String sN = (String) tn.getKey();
			if (!sN.equals(saTable.getSchema().getName()))
				continue;
			@SuppressWarnings("rawtypes")
			Vector v = (Vector) tn.getValue();
			// Example, for entries EMP:P1, EMP:P2, DEPT: EMP's file entry is looked up once, P1
			// and P2 are added to its partition list, DEPT is marked "restoreall", and the list
			// holds the EMP and DEPT entries once each.
			for (int j = 0; j < v.size(); j++) {
				tName = (String) v.get(j);
				tName = ObjectNameProcess.nameDoubleQuote(tName);
				if (tName.contains(":")) {
					tablePart = tName.substring(tName.indexOf(":") + 1);
					tName = tName.substring(0, tName.indexOf(":"));
				} else {
					tablePart = "";
				}
				// A failed lookup leaves fileObj null, which forces a fresh lookup for the next
				// entry even if it names the same table.
				if (!prevTName.equals(tName) || fileObj == null) {
					fileObj = saTable.getTableFileObj(tName);
					if (fileObj == null) {
						Logger.logError(0, 7006,
								UniverLanguage.getString("LogicalBR.TableLevelRestore.7") + tmpTables.get(sN)
										+ UniverLanguage.getString("LogicalBR.TableLevelRestore.8")); //$NON-NLS-1$
						// A table missing from the backup is logged and skipped; prevTName keeps its
						// earlier value.
						continue;
					}
					tableDbObj = fileObj.getTableDbObj();
				}
				if (tablePart.equals("")) {
					tableDbObj.setBkrtAll("restoreall");
				} else {
					// A partition name is recorded once per table even if it is listed twice.
					if (tableDbObj != null && !tableDbObj.getPartArgs().contains(tablePart)) {
						tableDbObj.getPartArgs().add(tablePart);
					}
				}
				if (!tlist.contains(fileObj)) {
					tlist.add(fileObj);
				}
				prevTName = tName;
			}
		}

		// Same ordering by start position as for schemas, so a compressed backup is read front to
		// back.
		if (this.isCompress()) {

			Object[] fobjs = tlist.toArray();
			Map tm = new TreeMap();
			for (int i = 0; i < fobjs.length; i++) {
				fileObj = (TableFileObj) fobjs[i];
				tm.put(fileObj.getStartPosition(), fileObj);
			}
			return tm.values().toArray();
		} else {
			return tlist.toArray();
		}
	}

	@SuppressWarnings("rawtypes")
	protected ArrayList excludeTablesFromTablesObjs(TablesAddrTableFileObj saTable) throws OBaseException {
		// Unlike the backup side, the value is read directly as a Vector of names, each trimmed;
		// null is returned when the schema has no exclude entry.
		HashMap excludeTables = para.getExcludeTab(); // 包含所有的要排除的对象
		Vector excludeTableVec = null;
		ArrayList excludeTableArrayList = null;

		String schemaName = saTable.getSchema().getName();
		if (excludeTables.containsKey(schemaName)) {
			excludeTableVec = (Vector) excludeTables.get(schemaName);
			int size = excludeTableVec.size();
			excludeTableArrayList = new ArrayList();
			for (int i = 0; i < size; i++) {
				excludeTableArrayList.add(((String) excludeTableVec.get(i)).trim());
			}
		}

		return excludeTableArrayList;
	}

	@Override
	protected boolean isRecreateSchema() {
		return para.isRecreateSchema();
	}

	@Override
	protected Object[] getSynonymsFromSynonymsAddrTable(SynonymsAddrTableFileObj saTable) throws OBaseException {
		if (para.isSynonym()) {
			return saTable.getFileObjMap().values().toArray();
		} else {
			return null;
		}
	}

	@Override
	protected Object[] getPackagesFromPackagesAddrTable(PackageAddrTableFileObj saTable) throws OBaseException {
		if (para.isOscarPackage()) {
			return saTable.getFileObjMap().values().toArray();
		} else {
			return null;
		}
	}

	@Override
	protected Object[] getTypesFromTypesAddrTable(TypeAddrTableFileObj saTable) throws OBaseException {
		if (para.isType()) {
			return saTable.getFileObjMap().values().toArray();
		} else {
			return null;
		}
	}

}

/*
 * Selects the database objects a schema-level backup covers, driven by the backup parameters and
 * the live database catalogue. getSchemas resolves which schemas to process. For each schema, the
 * get...FromSchema hooks return its tables, sequences, procedures, views, synonyms, packages and
 * types, or null when that kind is not requested. An "oracle" backup type with a per-schema table
 * list narrows the tables to the listed tables and partitions. That table list is kept in
 * tableObjs, and getProcsFromSchema reads it, so its result depends on getTablesFromSchema having
 * run before it.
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
import com.fenvevo.bkrs.util.ObjectNameProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

public class SchemaLevelBackup extends BaseCmdBackup {
	/**
	 * Tables chosen by the last listed-table pass of getTablesFromSchema; stays null until that
	 * path runs, and the whole-schema path of that method does not overwrite it.
	 */
	Object[] tableObjs = null;

	public SchemaLevelBackup(DBAConnection baseConn, BackupParameter para) throws OBaseException {
		super(baseConn, para);
	}

	@Override
	public void init() throws OBaseException {
		// 验证当前用户是否具有相应备份目标schema的权限
		if (!ConnUserObj.isSuperUser()) {
			// For a non-superuser, each schema to be backed up is checked against the connected
			// user; an owner mismatch is logged with code 1002 before the base initialisation
			// runs.
			Object[] objs = this.getSchemas();
			for (int i = 0; i < objs.length; ++i) {
				SchemaDbObj obj = (SchemaDbObj) objs[i];
				String owner = obj.getOwner();
				if (!ConnUserObj.getUserName().equals(owner)) {
					Logger.logError(0, 1002, UniverLanguage.getString("LogicalBR.BaseBackup.14"));
				}

			}
		}

		super.init();
	}

	@Override
	protected Object[] getTablesFromSchema(SchemaDbObj obj) throws OBaseException {
		// Table objects keyed by name; names from the exclude list are removed from this map
		// before either selection path runs.
		TreeMap tableMap = obj.getAllTableObjs();

		if (isExcludeTable()) {// tables exlude
			// Null means this schema has no exclude entry, so nothing is removed.
			ArrayList excludeTablesArrList = excludeTablesFromTablesObjs(obj);
			if (excludeTablesArrList != null) {
				for (int i = 0; i < excludeTablesArrList.size(); ++i) {
					if (tableMap.containsKey(excludeTablesArrList.get(i))) {
						tableMap.remove(excludeTablesArrList.get(i));
					}
				}
			}
		}

		String bkrtType = para.getBkrtType();
		@SuppressWarnings("rawtypes")
		HashMap tmpTables = para.getTable();

		// Whole-schema path, taken unless the type is "oracle" with a table list and this is not a
		// full backup. Every remaining table is returned, and each whose type code is "f" is
		// marked "backupall".
		if (bkrtType == null || !bkrtType.equals("oracle") || tmpTables == null || para.isFull()) {
			Object[] tables = tableMap.values().toArray();
			List tList = new ArrayList();
			for (int j = 0; j < tables.length; j++) {
				TableDbObj tbo = (TableDbObj) tables[j];
				if (tbo.getType().equals("f")) {
					tbo.setBkrtAll("backupall");  
				}
				tList.add(tbo);
			}

			return tList.toArray();
		}

		// 备份oracle转存的表
		String tablePart = "";
		String tName = "";
		String prevTName = "";
		TableDbObj tableDbObj = null;
		ArrayList tList = new ArrayList();
		@SuppressWarnings("rawtypes")
		Set entries = tmpTables.entrySet();
		// Each map value is a Vector of "table" or "table:partition" strings; only the entry keyed
		// by this schema's name is read here.
		for (Iterator i = entries.iterator(); i.hasNext();) {
			@SuppressWarnings("rawtypes")
			Map.Entry tn = (Map.Entry) i.next();
			if (!obj.getName().equals(tn.getKey()))
				continue;
			@SuppressWarnings("rawtypes")
			Vector v = (Vector) tn.getValue();
			// Example, for entries EMP, EMP:P1, DEPT: EMP is marked "backupall", P1 is added to
			// EMP's partition list, DEPT is marked "backupall", and the result is [EMP, DEPT]
			// because a table object is added only once.
			for (int j = 0; j < v.size(); j++) {
				// entries are "table" or "table:partition"
				String fullName = ObjectNameProcess.nameDoubleQuote((String) v.get(j));
				tName = fullName;
				if (fullName.contains(":")) {
					tablePart = fullName.substring(fullName.indexOf(":") + 1);
					tName = fullName.substring(0, fullName.indexOf(":"));
				} else {
					tablePart = "";
				}
				// The lookup is reused while consecutive entries name the same table, so EMP:P1
				// followed by EMP:P2 costs one getTableDbObj call.
				if (!prevTName.equals(tName) || null == tableDbObj) {
					tableDbObj = obj.getTableDbObj(tName);
				}
				if (null == tableDbObj) {
					Logger.logError(1, 1001,
							UniverLanguage.getString("LogicalBR.TableLevelBackup.1") + obj + "." + fullName
									+ UniverLanguage.getString("LogicalBR.TableLevelBackup.3")); //$NON-NLS-1$
					// An unknown table is logged and skipped; prevTName is not updated, so the next
					// entry is looked up afresh.
					continue;
				}
				if (tablePart.equals("")) {
					tableDbObj.setBkrtAll("backupall");
				} else {
					// A partition is recorded once per table even if it is listed twice.
					if (!tableDbObj.getPartArgs().contains(tablePart)) {
						tableDbObj.getPartArgs().add(tablePart);
					}
				}
				if (!tList.contains(tableDbObj)) {
					tList.add(tableDbObj);
				}
				prevTName = tName;
			}
		}
		// Kept for getProcsFromSchema, which limits procedures to these table names.
		tableObjs = tList.toArray();
		return tList.toArray();
	}

	@SuppressWarnings("rawtypes")
	protected ArrayList excludeTablesFromTablesObjs(SchemaDbObj obj) throws OBaseException {
		HashMap excludeTables = para.getExcludeTab(); // 包含所有的要排除的对象
		ArrayList excludeTableArrayList = null;

		String schemaName = obj.getName();
		// The value's string form is parsed rather than the collection itself. A Vector of ["A", "
		// B"] prints as "[A,  B]"; the brackets are stripped, commas split it and each token is
		// trimmed, giving [A, B]. An empty value "[]" gives an empty list, and a schema with no
		// key gives null.
		if (excludeTables.containsKey(schemaName)) {
			String str = excludeTables.get(schemaName).toString();
			str = str.startsWith("[") && str.endsWith("]") ? str.substring(1, str.length() - 1) : str;

			StringTokenizer sToken = new StringTokenizer(str, ",");
			int countTokens = sToken.countTokens();
			excludeTableArrayList = new ArrayList();
			for (int i = 0; i < countTokens; i++) {
				excludeTableArrayList.add(sToken.nextToken().trim());
			}

		}

		return excludeTableArrayList;
	}

	@Override
	protected Object[] getSeqsFromSchema(SchemaDbObj obj) throws OBaseException {
		// Sequences, views, synonyms, packages and types all follow this rule: every object of
		// that kind in the schema when its flag is set, otherwise null.
		if (para.isSeq()) {
			return obj.getAllSeqObjs().values().toArray();
		} else {
			return null;
		}

	}

	@Override
	protected Object[] getProcsFromSchema(SchemaDbObj obj) throws OBaseException {
		if (para.isProc()) {
			// Procedures are narrowed by table name unless this is a full "oracle" backup. When
			// tableObjs holds no tables, every procedure in the schema is returned.
			if (!para.isFull() || !"oracle".equals(para.getBkrtType())) {
				ArrayList tbs = new ArrayList();
				if (tableObjs != null && tableObjs.length > 0) {
					for (int i = 0; i < tableObjs.length; i++) {
						tbs.add(((TableDbObj) tableObjs[i]).getName());
					}

					return obj.getAllProcObjs(tbs).values().toArray();
				} else {
					return obj.getAllProcObjs().values().toArray();
				}
			}
			return obj.getAllProcObjs().values().toArray();
		} else {
			return null;
		}

	}

	@Override
	protected Object[] getViewsFromSchema(SchemaDbObj obj) throws OBaseException {
		if (para.isView()) {
			return obj.getAllViewObjs().values().toArray();
		} else {
			return null;
		}

	}

	@Override
	protected Object[] getSchemas() throws OBaseException {
		// Schema names requested by the user; may be null.
		Vector schemas = para.getSchema();

		String bkrtType = para.getBkrtType();
		boolean isFull = para.isFull();
		ArrayList sList = new ArrayList();
		DataBaseObj currentDB = DataBaseObj.getCurrentDB(baseConn);
		// A full "oracle" backup takes every schema of the current database and ignores the
		// requested names.
		if (isFull && "oracle".equals(bkrtType)) {
			return currentDB.getAllSchemaDbObjs().values().toArray();
		} else {
			if (schemas == null && bkrtType == null)
				Logger.logFatal(0, 1000, UniverLanguage.getString("LogicalBR.SchemaLevelBackup.0")); //$NON-NLS-1$
			// With no schema names under the "oracle" type, the schemas come from the keys of the
			// table map; names not found in the database are logged and skipped.
			if (schemas == null && bkrtType != null && bkrtType.equals("oracle")) {
				if (para.getTable() == null) {
					Logger.logFatal(0, 1000, UniverLanguage.getString("LogicalBR.TableLevelBackup.7"));
				}
				Object[] array = para.getTable().keySet().toArray();
				ArrayList tlist = new ArrayList();
				DataBaseObj cDB = DataBaseObj.getCurrentDB(baseConn);
				for (int i = 0; i < array.length; i++) {
					String sName = (String) array[i];
					SchemaDbObj tSchema = cDB.getSchemaDbObj(sName);
					if (tSchema == null) {
						Logger.logError(0, 1000,
								UniverLanguage.getString("LogicalBR.TableLevelBackup.8") + sName
										+ UniverLanguage.getString("LogicalBR.TableLevelBackup.9")); //$NON-NLS-1$
						continue;
					} else {
						tlist.add(tSchema);
					}
				}
				return tlist.toArray();
			}
			// Requested names are resolved against the database. If only one name is given and it
			// is unknown, an OBaseException with code 2002 is thrown. With several names, an
			// unknown one is logged and skipped, so the result can be shorter than the request, or
			// empty.
			for (int i = 0; i < schemas.size(); i++) {
				String schemaName = schemas.get(i).toString();
				SchemaDbObj curSchema = currentDB.getSchemaDbObj(schemaName);
				if (curSchema == null) {
					if (schemas.size() == 1) {
						Logger.logError(0, 1000,
								UniverLanguage.getString("LogicalBR.SchemaLevelBackup.2") + schemaName
										+ UniverLanguage.getString("LogicalBR.SchemaLevelBackup.3")); //$NON-NLS-1$
						throw new OBaseException(2002,
								UniverLanguage.getString("LogicalBR.SchemaLevelBackup.2") + schemaName
										+ UniverLanguage.getString("LogicalBR.SchemaLevelBackup.3")); //$NON-NLS-1$
					} else {
						Logger.logError(0, 1000,
								UniverLanguage.getString("LogicalBR.SchemaLevelBackup.2") + schemaName
										+ UniverLanguage.getString("LogicalBR.SchemaLevelBackup.3")); //$NON-NLS-1$
						continue;
					}
				} else {
					sList.add(curSchema);
				}
			}
			return sList.toArray();
		}

	}

	@Override
	protected Object[] getSynonymsFromSchema(SchemaDbObj obj) throws OBaseException {
		if (para.isSynonym()) {
			return obj.getAllSynonymObjs().values().toArray();
		} else {
			return null;
		}

	}

	@Override
	protected Object[] getPackageFromSchema(SchemaDbObj obj) throws OBaseException {
		if (para.isOscarPackage()) {
			return obj.getAllPackageObjs().values().toArray();
		} else {
			return null;
		}
	}

	@Override
	protected Object[] getTypeFromSchema(SchemaDbObj obj) throws OBaseException {
		if (para.isType()) {
			return obj.getAllTypeObjs().values().toArray();
		} else {
			return null;
		}
	}
}

/*
 * Restore counterpart of the command backup adapter: it maps RestoreParameter settings onto the
 * BaseRestore hooks. The table-part getters cast the file object's stored database object to
 * TableDbObj and return its maps only when switched on. A few values are derived rather than
 * passed through: whether data is restored (from the mode), whether tables are recreated (from the
 * source and target schema lists), the single target schema and table for a query restore, and the
 * column list from a bracketed string.
 */
package com.fenvevo.bkrs.ctrl;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.db.TableDbObj;
import com.fenvevo.bkrs.db.util.DBAConnection;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.dbobj.entity.TableFileObj;
import com.fenvevo.bkrs.util.GlobalConst;
import com.fenvevo.bkrs.util.RestoreParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public abstract class BaseCmdRestore extends BaseRestore {
	/**
	 * Set by both constructors; the one-argument constructor hands no connection to the base class
	 * and relies on its no-argument constructor.
	 */
	protected RestoreParameter para;

	public BaseCmdRestore(RestoreParameter para) {
		this.para = para;
	}

	public BaseCmdRestore(DBAConnection baseConn, RestoreParameter para)
			throws OBaseException {
		super(baseConn);
		this.para = para;
	}

	@Override
	protected Object[] getTriggersFromTable(TableFileObj fileObj) throws OBaseException {
		if (para.isTrigger()) {
			// getDbObj is cast to TableDbObj, so a file object holding any other kind throws
			// ClassCastException.
			return ((TableDbObj) fileObj.getDbObj()).getTriggerList().values().toArray();
		}
		return null;
	}

	@Override
	protected Object[] getIndexesFromTable(TableFileObj fileObj) throws OBaseException {
		if (para.isIndex()) {
			return ((TableDbObj) fileObj.getDbObj()).getIndexList().values().toArray();
		}
		return null;
	}

	@Override
	protected Object[] getChecksFromTable(TableFileObj fileObj) throws OBaseException {
		// As on the backup side, the single constraint switch covers checks, foreign keys, primary
		// keys and unique keys.
		if (para.isConstraint()) {
			return ((TableDbObj) fileObj.getDbObj()).getCheckList().values().toArray();
		}
		return null;
	}

	@Override
	protected Object[] getFksFromTable(TableFileObj fileObj) throws OBaseException {
		if (para.isConstraint()) {
			return ((TableDbObj) fileObj.getDbObj()).getFkList().values().toArray();
		}
		return null;
	}

	@Override
	protected Object[] getPksFromTable(TableFileObj fileObj) throws OBaseException {
		if (para.isConstraint()) {
			return ((TableDbObj) fileObj.getDbObj()).getPkList().values().toArray();
		}
		return null;
	}

	@Override
	protected Object[] getUniquesFromTable(TableFileObj fileObj) throws OBaseException {
		if (para.isConstraint()) {
			return ((TableDbObj) fileObj.getDbObj()).getUniqueList().values().toArray();
		}
		return null;
	}

	@Override
	protected byte getLevel() {
		return para.getLevel();
	}

	@Override
	protected byte getMode() {
		return para.getMode();
	}

	@Override
	protected boolean isRecreateSchema() {
		return para.isRecreateSchema();
	}

	@Override
	protected boolean isRestorePackage() {
		return para.isOscarPackage();
	}

	@Override
	protected boolean isRestoreType() {
		return para.isType();
	}

	@Override
	protected boolean isExcludeTable() {
		boolean isExclude = false;
		if (para.getExcludeTab() != null) {
			isExclude = true;
		}
		return isExclude;
	}

	@Override
	protected boolean isMarkLogging() {
		return para.getMarkLogging();
	}

	@Override
	protected boolean isRecreateTable() {
		// A static flag on RestoreParameter, shared by every instance rather than read from para.
		return RestoreParameter.isRecreateTable();
	}

	@Override
	protected boolean recreateParTable(ArrayList pars) {
		Vector forSchema = para.getSchema();
		Vector intoSchema = para.getToUser();

		if (0 == pars.size()) {
			return RestoreParameter.isRecreateTable();
		}
		// 如果恢复表范围由表模式转换成结构模式返回true
		if (null != forSchema && null != intoSchema) {
			// result starts true, so a non-null but empty source schema list returns true.
			boolean result = true;
			for (int i = 0; i < forSchema.size(); i++) {
				// Example: schema [A, B] with toUser [A] stops at B and returns true; schema [A]
				// with toUser [A] returns false.
				if (!intoSchema.contains(forSchema.get(i))) {
					result = true;
					break;
				} else {
					result = false;
				}
			}
			return result;
		} else {
			return false;
		}
	}

	@Override
	protected boolean isRecreateOtherObjs() {
		return para.isRecreateOtherObjs();
	}

	@Override
	protected boolean isIgnore() {
		return para.isIgnore();
	}

	@Override
	protected boolean checkValidate() {
		return para.checkValidate();
	}

	@Override
	protected boolean enableLogging() {
		return para.enableLogging();
	}

	@Override
	protected String getLogFilePath() {
		return para.getLogFilePath();
	}

	@Override
	protected String getBkFilePath() {
		return para.getBkFilePath();
	}

	@Override
	protected boolean isConstraint() {
		return para.isConstraint();
	}

	@Override
	protected boolean isRestoreSeq() {
		return para.isSeq();
	}

	@Override
	protected boolean isRestoreProc() {
		return para.isProc();
	}

	@Override
	protected boolean isRestoreView() {
		return para.isView();
	}

	@Override
	protected boolean isRestoreSynonym() {
		return para.isSynonym();
	}

	@Override
	protected boolean isRestoreTrigger() {
		return para.isTrigger();
	}

	@Override
	protected boolean isRestoreIndex() {
		return para.isIndex();
	}

	@Override
	protected boolean isRestoreTableData() {
		// Only DEFINE_ONLY turns data off; any other mode, including unknown values, keeps the
		// default true, unlike the backup side, where only DEFINE_AND_DATA turns data on.
		boolean isData = true;
		if (para.getMode() == GlobalConst.DEFINE_AND_DATA) {
			isData = true;
		} else if (para.getMode() == GlobalConst.DEFINE_ONLY) {
			isData = false;
		}
		return isData;
	}

	@Override
	protected String getQueryRestoreSchemaName() throws OBaseException {
		// A missing table map means no single table is named, which is signalled by returning
		// null.
		if (para.getTable() == null) {
			return null;
		}
		HashMap table = para.getTable();
		// Fatal message 2003 is logged unless the map holds exactly one schema key.
		if (table == null || table.size() != 1) {

			Logger
					.logFatal(0, 2003, UniverLanguage
							.getString("LogicalBR.BaseCmdRestore.0"));
		}

		// HashMap key order is unspecified, which matters only if more than one schema is present.
		return (String) table.keySet().iterator().next();
	}

	@Override
	protected String getQueryRestoreTableName() throws OBaseException {
		// Reuses the schema lookup so its single-schema check runs first; a null schema means no
		// single table is requested.
		String schemaName = getQueryRestoreSchemaName();
		if (schemaName == null) {
			return null;
		}
		Vector tabs = (Vector) para.getTable().get(schemaName);

		// The schema must map to a Vector holding exactly one table; the name is that element's
		// toString.
		if (tabs == null || tabs.size() != 1) {

			Logger
					.logFatal(0, 2003, UniverLanguage
							.getString("LogicalBR.BaseCmdRestore.0"));
		}
		return tabs.get(0).toString();
	}

	@Override
	protected String[] getColumns() {
		String s = para.getColumns();
		if (s == null)
			return null;
		// A leading "(" is taken to mean the list is wrapped, so the first and last characters are
		// dropped: "(a,b)" becomes "a,b" and then [a, b]. Spaces are kept, so "(a, b)" yields "a"
		// and " b".
		if (s.startsWith("(")) {
			s = s.substring(1, s.length() - 1);
		}
		return s.split(",");
	}

	@Override
	protected boolean isDeleteTableData() {
		return RestoreParameter.isDelTableData();
	}

	@Override
	protected boolean isCompress() {
		return para.isCompress();
	}

	@Override
	protected void setCompress(boolean flag) {
		// Writes through to para, so later isCompress calls in the same restore, such as the
		// ordering in FullLevelRestore, see the new value.
		para.setCompress(flag);
	}

	@Override
	protected boolean isDecrypted() {
		return para.isDecrypt();
	}

	@Override
	protected boolean isSm4decrypt() {
		// -1 means SM4 decryption is not set
		if (para.getSm4decrypt() != -1) {
			return true;
		}
		return false;
	}

	@Override
	protected byte getSm4decryptMode() {
		// Returns the raw byte, including -1 when SM4 is not set, so isSm4decrypt should be
		// checked first.
		return para.getSm4decrypt();
	}

	@Override
	protected String getTableStorageTS() {
		return para.getTableStorageTS();
	}

	@Override
	protected String getIndexStorageTS() {
		return para.getIndexStorageTS();
	}

	@Override
	protected boolean isReadBkContent() {
		return para.isReadBkContent();
	}

}

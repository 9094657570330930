/*
 * Adapts a command-line BackupParameter to the hooks of the backup base class, so the base backup
 * flow asks this class what to back up and where to write it. Each override reads one setting from
 * para. The table-part getters return the table's own index, trigger, check, foreign-key,
 * primary-key or unique map as an array only when the matching switch is on, and null otherwise.
 * Subclasses such as FullLevelBackup and QueryLevelBackup override the schema-level getters that
 * set the backup scope.
 */
package com.fenvevo.bkrs.ctrl;

import com.fenvevo.bkrs.db.TableDbObj;
import com.fenvevo.bkrs.db.util.DBAConnection;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.util.BackupParameter;
import com.fenvevo.bkrs.util.GlobalConst;

public abstract class BaseCmdBackup extends BaseBackup {

	/**
	 * Parsed backup options read by nearly every getter; it must be non-null, since those getters
	 * dereference it without a check.
	 */
	protected BackupParameter para;

	public BaseCmdBackup(DBAConnection baseConn, BackupParameter para) throws OBaseException {
		super(baseConn);
		this.para = para;
	}

	@Override
	protected boolean isBackupTableData() {
		// Only DEFINE_AND_DATA backs up table data; any other mode value returns false.
		if (getMode() == GlobalConst.DEFINE_AND_DATA) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected boolean isMarkLogging() {
		return para.getMarkLogging();
	}

	@Override
	protected boolean isIgnore() {
		return para.isIgnore();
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
	protected String getExcelFileBasePath() {
		// Read from a static on BackupParameter rather than from para, so every instance sees the
		// same path.
		return BackupParameter.getExcelFileBasePath();
	}

	@Override
	protected byte getLevel() {
		return para.getLevel();
	}

	/**
	 * True whenever any exclude-table value was given, even an empty one; its contents are not
	 * inspected here.
	 */
	protected boolean isExcludeTable() {
		boolean isExclude = false;
		if (para.getExcludeTab() != null) {
			isExclude = true;
		}
		return isExclude;
	}

	@Override
	protected byte getMode() {
		return para.getMode();
	}

	@Override
	protected Object[] getIndexesFromTable(TableDbObj tabObj) throws OBaseException {
		// Null, not an empty array, is returned when indexes are switched off.
		if (para.isIndex()) {
			return tabObj.getIndexList().values().toArray();
		}
		return null;
	}

	@Override
	protected Object[] getTriggersFromTable(TableDbObj tabObj) throws OBaseException {
		if (para.isTrigger()) {
			return tabObj.getTriggerList().values().toArray();
		}
		return null;
	}

	@Override
	protected Object[] getChecksFromTable(TableDbObj tabObj) throws OBaseException {
		// One constraint switch governs checks, foreign keys, primary keys and unique keys
		// together.
		if (para.isConstraint()) {
			return tabObj.getCheckList().values().toArray();
		}
		return null;
	}

	@Override
	protected Object[] getFksFromTable(TableDbObj tabObj) throws OBaseException {
		if (para.isConstraint()) {
			return tabObj.getFkList().values().toArray();
		}
		return null;
	}

	@Override
	protected Object[] getPksFromTable(TableDbObj tabObj) throws OBaseException {
		if (para.isConstraint()) {
			return tabObj.getPkList().values().toArray();
		}
		return null;
	}

	@Override
	protected Object[] getUniquesFromTable(TableDbObj tabObj) throws OBaseException {
		if (para.isConstraint()) {
			return tabObj.getUniqueList().values().toArray();
		}
		return null;
	}

	@Override
	protected String getBkSelectSql() {
		return para.getSql();
	}

	@Override
	protected String getBkQuerySql() {
		return para.getQuery();
	}

	@Override
	protected boolean isCompress() {
		return para.isCompress();
	}

	@Override
	protected boolean isEncrypt() {
		return para.isEncrypt();
	}

	@Override
	protected boolean isExcel() {
		// Any value except the exact string "false" enables Excel output, so "FALSE" or "no" also
		// count as on.
		return !BackupParameter.getExcel().equals("false");
	}

	@Override
	protected boolean isSm4encrypt() {
		// -1 means SM4 encryption is not set
		if (para.getSm4encrypt() != -1) {
			return true;
		}
		return false;
	}

	@Override
	protected byte getSm4encryptMode() {
		// Returns the raw byte, including -1 when SM4 is not set, so isSm4encrypt should be
		// checked first.
		return para.getSm4encrypt();
	}

}

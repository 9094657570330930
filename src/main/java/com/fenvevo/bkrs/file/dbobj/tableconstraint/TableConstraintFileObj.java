/*
 * Abstract base for table-constraint backup file objects, holding an optional link to the owning
 * TableFileObj and exposing the parent's db object as a TableConstraintDbObj.
 */
package com.fenvevo.bkrs.file.dbobj.tableconstraint;

import com.fenvevo.bkrs.db.TableConstraintDbObj;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.dbobj.BaseDbObjFileObj;
import com.fenvevo.bkrs.file.dbobj.entity.TableFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;

public abstract class TableConstraintFileObj extends BaseDbObjFileObj {

	/**
	 * Null until setRelTable is called.
	 */
	private TableFileObj relTable = null;	
	
	public TableConstraintFileObj(BackupFile bkFile) throws OBaseException {
		super(bkFile);
	}

	public TableFileObj getRelTable() {
		return relTable;
	}

	public void setRelTable(TableFileObj relTable) {
		this.relTable = relTable;
	}
	
	public TableConstraintDbObj getTableConstraintDbObj() {
		// A db object of another type throws ClassCastException here, while null is returned as
		// null.
		return (TableConstraintDbObj) super.getDbObj();
	}
}

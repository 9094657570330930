/*
 * Groups the contexts of one table in a backup file under a single parent table: the index,
 * trigger, check, unique, primary-key and foreign-key address tables, plus the table data object.
 * A context is made in one of two ways. A create method builds it, sets this object as its parent
 * and registers it with addObject, or createBaseFileObj rebuilds it from a stored name and start
 * position. Getters fetch contexts from fileObjMap by the constant names, and getTable and
 * getTableDbObj reach the owning table by casting the parent to TableFileObj.
 */
package com.fenvevo.bkrs.file.addrtable;

import com.fenvevo.bkrs.db.TableDbObj;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.BaseFileObj;
import com.fenvevo.bkrs.file.TableDataFileObj;
import com.fenvevo.bkrs.file.addrtable.tableconstraint.ChecksAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.tableconstraint.FksAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.tableconstraint.IndexesAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.tableconstraint.PksAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.tableconstraint.TriggersAddrTableFileObj;
import com.fenvevo.bkrs.file.addrtable.tableconstraint.UniquesAddrTableFileObj;
import com.fenvevo.bkrs.file.dbobj.entity.TableFileObj;
import com.fenvevo.bkrs.file.util.BackupFile;

/**
 * 此表上下文下所有DB对象的地址表，上下文包括索引、触发器、约束、表主体数据等。
 * 地址表是键值对，键为上下文名字，值为上下文对象。
 */
public class TableCtxAddrTableFileObj extends BaseAddrTableFileObj {
	
	/**
	 * Context names: createBaseFileObj matches stored names against these ignoring case, while the
	 * getters use them as exact map keys.
	 */
	public static final String INDEXES_CONTEXT_NAME = "INDEXES";
	public static final String TRIGGERS_CONTEXT_NAME = "TRIGGERS";
	public static final String CHECKS_CONTEXT_NAME = "CHECKS";
	public static final String UNIQUES_CONTEXT_NAME = "UNIQUES";
	public static final String PKS_CONTEXT_NAME = "PKS";
	public static final String FKS_CONTEXT_NAME = "FKS";
	public static final String DATA_CONTEXT_NAME = "DATA";

	public TableCtxAddrTableFileObj(BackupFile bkFile) throws OBaseException {
		super(bkFile);
	}

	/**
	 * Each create method below follows the same order: build the object on the shared backup file,
	 * set this as its parent, then call addObject.
	 */
	public IndexesAddrTableFileObj createIndexesAddrTableFileObj() throws OBaseException {
		IndexesAddrTableFileObj obj = new IndexesAddrTableFileObj(bkFile);
		obj.setFather(this);
		this.addObject(obj);
		return obj;
	}


	public TriggersAddrTableFileObj createTriggersAddrTableFileObj() throws OBaseException {
		TriggersAddrTableFileObj obj = new TriggersAddrTableFileObj(bkFile);
		obj.setFather(this);
		this.addObject(obj);
		return obj;
	}
	
	public ChecksAddrTableFileObj createChecksAddrTableFileObj() throws OBaseException {
		ChecksAddrTableFileObj obj = new ChecksAddrTableFileObj(bkFile);
		obj.setFather(this);
		this.addObject(obj);
		return obj;
	}
	
	public UniquesAddrTableFileObj createUniquesAddrTableFileObj() throws OBaseException {
		UniquesAddrTableFileObj obj = new UniquesAddrTableFileObj(bkFile);
		obj.setFather(this);
		this.addObject(obj);
		return obj;
	}
	
	public PksAddrTableFileObj createPksAddrTableFileObj() throws OBaseException {
		PksAddrTableFileObj obj = new PksAddrTableFileObj(bkFile);
		obj.setFather(this);
		this.addObject(obj);
		return obj;
	}
	
	public FksAddrTableFileObj createFksAddrTableFileObj() throws OBaseException {
		FksAddrTableFileObj obj = new FksAddrTableFileObj(bkFile);
		obj.setFather(this);
		this.addObject(obj);
		return obj;
	}
	
	/**
	 * The data context is a TableDataFileObj, not an address table, but it is created and
	 * registered the same way.
	 */
	public TableDataFileObj createTableDataFileObj() throws OBaseException {
		TableDataFileObj	obj = new TableDataFileObj(bkFile);
		obj.setFather(this);
		this.addObject(obj);
		return obj;
	}
	
	/**
	 * Each getter returns the value stored under the exact constant key, cast to the expected
	 * type; a key holding another type throws ClassCastException.
	 */
	public IndexesAddrTableFileObj getIndexesAddrTableFileObj() throws OBaseException {
		return (IndexesAddrTableFileObj) fileObjMap.get(INDEXES_CONTEXT_NAME);
	}
	
	public TriggersAddrTableFileObj getTriggersAddrTableFileObj() throws OBaseException {
		return (TriggersAddrTableFileObj) fileObjMap.get(TRIGGERS_CONTEXT_NAME);
	}
	
	public ChecksAddrTableFileObj getChecksAddrTableFileObj() throws OBaseException {
		return (ChecksAddrTableFileObj) fileObjMap.get(CHECKS_CONTEXT_NAME);
	}
	
	public UniquesAddrTableFileObj getUniquesAddrTableFileObj() throws OBaseException {
		return (UniquesAddrTableFileObj) fileObjMap.get(UNIQUES_CONTEXT_NAME);
	}
	
	public PksAddrTableFileObj getPksAddrTableFileObj() throws OBaseException {
		return (PksAddrTableFileObj) fileObjMap.get(PKS_CONTEXT_NAME);
	}
	
	public FksAddrTableFileObj getFksAddrTableFileObj() throws OBaseException {
		return (FksAddrTableFileObj) fileObjMap.get(FKS_CONTEXT_NAME);
	}
	
	public TableDataFileObj getTableDataFileObj() throws OBaseException {
		return (TableDataFileObj) fileObjMap.get(DATA_CONTEXT_NAME);
	}

	/**
	 * Empty override, so no entry is checked.
	 */
	@Override
	protected void check(BaseFileObj obj) throws OBaseException {
	}

	@Override
	protected BaseFileObj createBaseFileObj(String name, long position)
			throws OBaseException {
		// Starts as null, so a name that matches none of the seven constants returns null; for
		// example the stored name "indexes" matches INDEXES_CONTEXT_NAME and gives an
		// IndexesAddrTableFileObj at the stored position.
		BaseFileObj obj = null;
		if(name.equalsIgnoreCase(INDEXES_CONTEXT_NAME)){
			obj = new IndexesAddrTableFileObj(bkFile);
			obj.setStartPosition(position);
		}else if(name.equalsIgnoreCase(TRIGGERS_CONTEXT_NAME)){
			obj = new TriggersAddrTableFileObj(bkFile);
			obj.setStartPosition(position);
		}else if(name.equalsIgnoreCase(CHECKS_CONTEXT_NAME)){
			obj = new ChecksAddrTableFileObj(bkFile);
			obj.setStartPosition(position);
		}else if(name.equalsIgnoreCase(UNIQUES_CONTEXT_NAME)){
			obj = new UniquesAddrTableFileObj(bkFile);
			obj.setStartPosition(position);
		}else if(name.equalsIgnoreCase(PKS_CONTEXT_NAME)){
			obj = new PksAddrTableFileObj(bkFile);
			obj.setStartPosition(position);
		}else if(name.equalsIgnoreCase(FKS_CONTEXT_NAME)){
			obj = new FksAddrTableFileObj(bkFile);
			obj.setStartPosition(position);
		}else if(name.equalsIgnoreCase(DATA_CONTEXT_NAME)){
			obj = new TableDataFileObj(bkFile);
			obj.setStartPosition(position);
		}
		// The parent is not set here, unlike in the create methods.
		return obj;
	}
	
	/**
	 * get father(TableFileObj).
	 * @return
	 * @throws OBaseException
	 */
	public TableFileObj getTable() throws OBaseException {
		// Throws ClassCastException if the parent is not a TableFileObj.
		return (TableFileObj) getFather();
	}
	
	public TableDbObj getTableDbObj() throws OBaseException{
		// Goes through the parent, so it works only after the parent has been set.
		return this.getTable().getTableDbObj();
	}

	@Override
	public String getName() throws OBaseException {
		// Fixed name of this address table itself, separate from the context keys it holds.
		return "TableContextTable";
	}
}

/*
 * Base for database objects that never have children. Each child operation inherited from
 * BaseDbObj is overridden to report a panic through Logger.logPanic, with the object's text and a
 * distinct code, and then returns null, false or nothing if control comes back. Most of these
 * overrides are final, so subclasses cannot give a leaf children; getChildImp and removeChildImp
 * are not final and can still be overridden.
 */
package com.fenvevo.bkrs.db;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;

import java.util.ArrayList;

/**
 * 叶子节点对象,不包含子对象
 */
public abstract class LeafDbObj extends BaseDbObj{

	protected LeafDbObj(BaseDbObj fatherObj, String name, boolean persistent) throws OBaseException {
		super(fatherObj, name, persistent);
	}
	
	public LeafDbObj(BaseDbObj fatherObj, String name) throws OBaseException {
		super(fatherObj, name);
	}
	
	public LeafDbObj(BaseDbObj fatherObj) throws OBaseException
	{
		super(fatherObj);
	}
	
	/**
	 * Any call here means a caller treated a leaf as a container. The separate panic codes, such
	 * as 5006 here, tell the operations apart in the log.
	 */
	protected final BaseDbObj  addChildInner(BaseDbObj child) {
		Logger.logPanic(0, 5006, UniverLanguage.getString("LogicalBR.LeafDbObj.0")
													+ this + UniverLanguage.getString("LogicalBR.LeafDbObj.1"));
		return null;
	}
	
	protected final void cleanChildren() {
		Logger.logPanic(0, 5021, UniverLanguage.getString("LogicalBR.LeafDbObj.2")
													+ this + UniverLanguage.getString("LogicalBR.LeafDbObj.3"));
	}
	
	public final ArrayList  getChildrenInner() throws OBaseException {
		Logger.logPanic(0, 5024, UniverLanguage.getString("LogicalBR.LeafDbObj.4")
													+ this + UniverLanguage.getString("LogicalBR.LeafDbObj.5"));
		return null;
	}
	
	public final boolean   isContainChild(BaseDbObj child) {
		Logger.logPanic(0, 5025, UniverLanguage.getString("LogicalBR.LeafDbObj.6")
													+ this + UniverLanguage.getString("LogicalBR.LeafDbObj.7"));
		return false;
	}
	
	protected final void   rebuildIndexForChildImp(BaseDbObj child) {
		Logger.logPanic(0, 5026, UniverLanguage.getString("LogicalBR.LeafDbObj.8")
													+ this + UniverLanguage.getString("LogicalBR.LeafDbObj.9"));
		return;
	}
	
	protected BaseDbObj getChildImp(BaseDbObj child) throws OBaseException {
		Logger.logPanic(0, 5030, UniverLanguage.getString("LogicalBR.LeafDbObj.10")
													+ this + UniverLanguage.getString("LogicalBR.LeafDbObj.11"));
		return null;
		
	}
	protected void removeChildImp(BaseDbObj child) throws OBaseException {
		Logger.logPanic(0, 5031, UniverLanguage.getString("LogicalBR.LeafDbObj.12")
													+ this + UniverLanguage.getString("LogicalBR.LeafDbObj.13"));
		return ;
	}
	
}

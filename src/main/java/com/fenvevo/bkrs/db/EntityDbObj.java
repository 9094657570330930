/*
 * Base for objects that live inside a schema and carry an owner name; the father is expected to be
 * a SchemaDbObj, which getSchema casts to and getCommentDefine uses to qualify the name.
 */
package com.fenvevo.bkrs.db;

import com.fenvevo.anywhere.UniverStringUtil;
import com.fenvevo.bkrs.elog.OBaseException;

/**
 * entity<br>
 */
public abstract class EntityDbObj extends BaseDbObj {
	/**
	 * owner<br>
	 */
	protected String owner;

	protected EntityDbObj(BaseDbObj fatherObj, String name, boolean isPersistent) throws OBaseException {
		super(fatherObj, name, isPersistent);
	}

	public EntityDbObj(BaseDbObj fatherObj, String name) throws OBaseException {
		super(fatherObj, name);
	}

	public EntityDbObj(BaseDbObj fatherObj) throws OBaseException {
		super(fatherObj);
	}

	public Class getFatherClass() {
		return SchemaDbObj.class;
	}

	/**
	 * 获取Schema.<br>
	 * @return
	 */
	public SchemaDbObj getSchema() {
		return (SchemaDbObj) getFatherObj();
	}

	/**
	 * Returns an empty string without a comment. For a table T in schema S, it writes COMMENT ON,
	 * the type name, S and T each passed through toDBString and joined by a dot, then IS and the
	 * escaped comment in single quotes.
	 */
	public String getCommentDefine() throws OBaseException {
		StringBuffer buf = new StringBuffer();

		if (getComment() != null && getComment().length() != 0)
			buf.append("COMMENT ON ").append(getTypeName()).append(" ").append(
					UniverStringUtil.toDBString(this.getSchema().getName())).append(".").append(
					UniverStringUtil.toDBString(this.name)).append(" IS ").append("'").append(
					UniverStringUtil.toSingleQuotationMarks(getComment())).append("';");
		return buf.toString();

	}
	protected void cleanBaseDefine() {
		super.cleanBaseDefine();
	}

	/**
	 * 获取owner.<br>
	 * @return
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * 设定owner.<br>
	 * @param owner
	 */
	public void setOwner(String owner) {
		this.owner = owner;
	}
}

/*
 * Represents a stored package that belongs to a schema, the parent object, and rebuilds its DDL
 * from the catalog. initBaseDefineImp loads the source lines and OID when the object is
 * persistent, then loads the ACL. getBaseDefine joins the head and body buffers into CREATE OR
 * REPLACE PACKAGE and PACKAGE BODY statements unless def already holds text. getDef caches that
 * text in def, and setDef can replace it. The child-related overrides do nothing, so a package
 * exposes no children.
 */
package com.fenvevo.bkrs.db;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.anywhere.UniverStringUtil;
import com.fenvevo.anywhere.db.util.SQLResult;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.util.ObjectConverter;
import com.fenvevo.bkrs.util.ObjectNameProcess;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

public class PackageDbObj extends EntityDbObj {
	/**
	 * Once non-null, getBaseDefine returns this text unchanged and no longer rebuilds from the
	 * buffers.
	 */
	private String def = null;
	/**
	 * Raw rows of the last source query, in the column order line, name, type, text, oid.
	 */
	protected Vector vSet = null;
	private StringBuffer packageHeadDef = new StringBuffer();
	private StringBuffer packageBodyDef = new StringBuffer();


	protected PackageDbObj(BaseDbObj fatherObj, String name, boolean persistent) throws OBaseException {
		super(fatherObj, name, persistent);
		
	}
	
	public PackageDbObj(BaseDbObj fatherObj, String name) throws OBaseException {
		super(fatherObj, name);
	}
	
	public PackageDbObj(BaseDbObj fatherObj) throws OBaseException {
		super(fatherObj);
	}
	
	

	@Override
	protected BaseDbObj addChildInner(BaseDbObj child) throws OBaseException {
		return null;
	}

	@Override
	protected void cleanChildren() {
		return;
	}
	
	@Override
	protected void deleteImp() throws OBaseException {
		// The statement is qualified with the parent's name, and each part is double-quoted with
		// inner quotes doubled.
		String sql = "DROP PACKAGE" + " \"" + escapeIdentifier(getFatherObj().getName()) + "\"" + "." + "\"" + escapeIdentifier(getName()) + "\"";
		try {
			baseConn.executeUpdate(1, sql);
		} catch (SQLException e1) {
			Logger.logFatal(1, 5105, UniverLanguage.getString("Logical.SeqDbObj.5") + sql, e1);
		}

	}

	@Override
	public String getBaseDefine() throws OBaseException {
		if (def != null) {
			return def;
		} else {
			StringBuffer ddlSB = new StringBuffer();
			// Example: with head text "PROCEDURE p;\nEND pk\n", the trimmed buffer ends in pk, so
			// a semicolon is added before any body statement.
			ddlSB.append("CREATE OR REPLACE PACKAGE ").append(UniverStringUtil.toDBString(this.getFatherObj().getName()))
					.append(".").append(UniverStringUtil.toDBString(name)).append(" AS ");
			// A new package, with def unset, has empty buffers until initOidImp loads the source.
			if (!"".equals(packageHeadDef.toString())) {
				ddlSB.append(packageHeadDef.toString());
				// A terminating semicolon is added if the source text lacks one, so the head and
				// body stay separate statements. Each source line ends with a newline.
				if (!ddlSB.toString().trim().endsWith(";"))
					ddlSB.append(";");
			}
			if (!"".equals(packageBodyDef.toString())) {
				// The newline places the body statement after the head statement. With an empty
				// body only the head statement is returned, and with both buffers empty only the
				// CREATE ... AS prefix remains.
				ddlSB.append("\n").append("CREATE OR REPLACE PACKAGE BODY ")
						.append(UniverStringUtil.toDBString(this.getFatherObj().getName())).append(".")
						.append(UniverStringUtil.toDBString(name)).append(" AS ");
				ddlSB.append(packageBodyDef.toString());
				if (!ddlSB.toString().trim().endsWith(";"))
					ddlSB.append(";");
			}
			return ddlSB.toString();
		}
	}

	@Override
	protected BaseDbObj getChildImp(BaseDbObj child) throws OBaseException {
		return null;
	}

	@Override
	protected ArrayList getChildrenInner() throws OBaseException {
		return null;
	}


	@Override
	public String getCommentDefine() throws OBaseException {
		return null;
	}

	@Override
	public String getTypeName() {
		return  "PACKAGE";
	}

	@Override
	protected void cleanBaseDefine() {
		super.cleanBaseDefine();
	}
	
	@Override
	protected void initACLImp() throws OBaseException {
		acl = "";
		SQLResult.ColumnData col = null;
		// Reads RELACL for this OID, and a null ACL value becomes an empty string. Rows in the
		// column are numbered from 1, so getObject(1) is the first row.
		String sql = "select RELACL as ACL  from INFO_SCHEM.V_SYS_CLASS where OID=" + this.getOid();
		
		try {
			col = baseConn.executeQueryGetSQLResult(1, sql).getColumn("ACL");
		} catch (SQLException e) {
			Logger.logFatal(1, 5032, e);
		}

		if (col.getRowNum() == 0) {
			Logger.logFatal(1, 5032,
					UniverLanguage.getString("LogicalBR.ViewDbObj.1") + oid
							+ UniverLanguage.getString("LogicalBR.ViewDbObj.2"));

		}

		String aclString = null;
		try {
			aclString = ObjectConverter.convertToString(col.getObject(1));
		} catch (SQLException e) {
			Logger.logFatal(1, 5032, e);
		}

		if (aclString == null) {
			acl = "";
		} else {
			acl = aclString;
		}
	}

	@Override
	protected void initBaseDefineImp() throws OBaseException {
		initOidOwner();
		initAcl();
	}

	/**
	 * A non-persistent package has no catalog rows to load, so its buffers stay empty.
	 */
	private void initOidOwner() throws OBaseException {
		if (this.isPersistent())
			initOidImp();
	}

	@Override
	protected void initChildrenImp() throws OBaseException {

	}

	@Override
	protected void initOidImp() throws OBaseException {
		// The buffers are replaced first, so repeated loads do not append the source twice.
		this.packageHeadDef = new StringBuffer();
		this.packageBodyDef = new StringBuffer();
		// The right join limits rows to packages (RELKIND p) in the parent schema's namespace, and
		// ordering by line keeps the source in order within head and body.
		String sql = "select distinct t1.line,t1.name,t1.type,t1.text, t2.oid from INFO_SCHEM.user_source t1 right join (SELECT OID, RELNAME PACK_NAME ,RELNAME FROM INFO_SCHEM.v_sys_class where RELNAMESPACE = '" +this.getFatherObj().getOid()+ "' AND RELKIND = 'p') " +
				"t2 on t1.NAME = t2.RELNAME where t1.name='" + escapeLiteral(this.name) + "' order by t1.name,t1.line";
		
		try {
			this.vSet = baseConn.executeQuery(sql);
		} catch (SQLException e) {
			Logger.logFatal(0, 5032, e);
		}

		if (vSet.size() <= 0)
			return;

		int size = vSet.size();
		for (int i = 0; i < size; i++) {
			Vector row = (Vector) vSet.get(i);
			// Rows of type PACKAGE form the head, and every other type goes to the body buffer.
			// Each line is trimmed and ended with a newline.
			if (((String) row.get(2)).equalsIgnoreCase("PACKAGE")) {
				packageHeadDef.append(((String) row.get(3)).trim()).append("\n");
			} else {
				packageBodyDef.append(((String) row.get(3)).trim()).append("\n");
			}
		}
		// The OID is taken from the first row, and the owner is set to the parent's name.
		this.oid = new Long(Long.parseLong(((Vector) vSet.get(0)).get(4).toString()));
		this.owner = this.getFatherObj().getName();

	}

	@Override
	public boolean isContainChild(BaseDbObj obj) throws OBaseException {
		return false;
	}

	@Override
	protected void rebuildIndexForChildImp(BaseDbObj obj) throws OBaseException {

	}

	@Override
	protected void removeChildImp(BaseDbObj obj) throws OBaseException {

	}

	@Override
	protected void setNameInner(String name) throws OBaseException {
	}
	
	/**
	 * Because getBaseDefine returns def once it is set, the first call caches the built text, and
	 * later calls return it until setDef replaces it.
	 */
	public String getDef() throws OBaseException {
		try {
			this.def = this.getBaseDefine();
		} catch (OBaseException e) {
			Logger.logFatal(0, 5009, e);
		}

		return this.def;
	}

	public void setDef(String def) {
		this.def = def;
	}

	private static String escapeLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	private static String escapeIdentifier(String value) {
		return String.valueOf(value).replace("\"", "\"\"");
	}

	@Override
	public String getAclDefine() throws OBaseException {
		String aclString = this.getAcl();
		String objName = ObjectNameProcess.addDoubleQuoteIfNecessary(this.getFatherObj().getName()) + "."
                + ObjectNameProcess.addDoubleQuoteIfNecessary(this.name);

		// parseACL receives the ACL string and a target such as PACKAGE s.pk, with each name
		// quoted where needed.
		return UniverStringUtil.parseACL(aclString, this.getTypeName() + " " + objName);
	}

}

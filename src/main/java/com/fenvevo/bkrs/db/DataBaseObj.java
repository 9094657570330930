/*
 * Models the connected database as the root of a tree whose only children are schema objects.
 * getCurrentDB asks the server for the current database name and builds a persistent root bound to
 * the given connection, and the later queries here run through that connection. Schemas are cached
 * in allSchemaDbObjs, keyed by upper-cased name. initSchemaList fills that map from the namespace
 * view, leaving out a fixed list of system schemas. It runs when the map is null for a persistent
 * object, and on every call of getAllSchemaDbObjs and addSchemaDbObj. User names are cached the
 * same way in users.
 */
package com.fenvevo.bkrs.db;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.anywhere.UniverStringUtil;
import com.fenvevo.anywhere.db.util.SQLResult;
import com.fenvevo.bkrs.db.util.DBAConnection;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.privileges.ConnUserObj;
import com.fenvevo.bkrs.util.ObjectConverter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * 数据库对象.
 */
public class DataBaseObj extends BaseDbObj {

	/** 所有的schema */
	private TreeMap allSchemaDbObjs;
	/**
	 * Cached user names, null until initUsers first runs; isContainUser loads it on demand for a
	 * persistent object, and createUser reloads it after CREATE USER.
	 */
	private Vector users;

	/**
	 * 构造函数
	 * 
	 * @param fatherObj
	 * @param isPersistent
	 * @throws OBaseException
	 */
	public DataBaseObj(BaseDbObj fatherObj, boolean isPersistent) throws OBaseException {
		super(fatherObj, isPersistent);
	}

	DataBaseObj(BaseDbObj fatherObj, String name, boolean isPersistent) throws OBaseException {
		super(fatherObj, name, isPersistent);
	}

	public DataBaseObj(BaseDbObj fatherObj, String name) throws OBaseException {
		super(fatherObj, name);
	}

	public DataBaseObj(BaseDbObj fatherObj) throws OBaseException {
		super(fatherObj);
	}

	/**
	 * Runs a one-row query for the server's current database. When a row comes back, it builds a
	 * persistent DataBaseObj with no father under that name and binds it to conn. The returned
	 * reference is non-null only when that row was read; for example a result of sales gives a
	 * root named sales.
	 */
	public static DataBaseObj getCurrentDB(DBAConnection conn) throws OBaseException {
		DataBaseObj dbObj = null;
		String databaseName = null;

		try {
			SQLResult rs = conn.executeQueryGetSQLResult(0, "select INFO_SCHEM.current_database() as TABLE_CAT");
			if (rs.isNull() == false) {
				Object value = rs.getObject(1, "TABLE_CAT");
				databaseName = value == null ? "" : value.toString();
				if (databaseName == null || databaseName.length() == 0)
					Logger.logFatal(0, 5100,
							UniverLanguage.getString("LogicalBR.DataBaseObj.0"));
				dbObj = new DataBaseObj(null, databaseName, true);
				// The connection must be set before anything reads baseConn, since
				// initBaseDefineImp, initSchemaList, getUsers and initUsers all query through it.
				dbObj.setBaseConn(conn);
			} else {
				Logger.logFatal(0, 5100, UniverLanguage
						.getString("LogicalBR.DataBaseObj.1"));
			}
		} catch (SQLException e) {
			Logger.logFatal(0, 5100, UniverLanguage.getString("LogicalBR.DataBaseObj.2"), e);
		}
		return dbObj;
	}

	/**
	 * Looks up the session's current user in the user view and stores its superuser flag and name
	 * in ConnUserObj through static setters; with no matching row ConnUserObj is left unchanged.
	 */
	public static void checkSuperUser(DBAConnection conn) throws OBaseException {
		try {
			ResultSet rs = conn.getConnection().createStatement()
					.executeQuery(
							"select usesuper, usename  from INFO_SCHEM.V_SYS_user where usename = (select INFO_SCHEM.current_user)");
			if (rs.next()) {
				ConnUserObj.setSuperUser(rs.getBoolean(1));
				ConnUserObj.setUserName(rs.getString(2));
			}
		} catch (SQLException e) {
			Logger.logFatal(0, 5105, UniverLanguage.getString("LogicalBR.DataBaseObj.userPrivileges"), e);
		}
	}

	protected void cleanBaseDefine() {
		super.cleanBaseDefine();

	}

	protected void initOidImp() throws OBaseException {
	}

	protected void setNameInner(String name) throws OBaseException {

	}

	protected void rebuildIndexForChildImp(BaseDbObj child) {

	}

	protected void cleanChildren() {

	}

	public String getBaseDefine() {
		return "";
	}

	public Class getFatherClass() {
		return null;
	}

	/**
	 * Reads the OID and ACL of the current database into the inherited oid and acl fields; with no
	 * row both keep their earlier values.
	 */
	protected void initBaseDefineImp() throws OBaseException {
		/** 取得对应的database的oid和acl */
		String sql = "select OID AS OID," + " datacl AS ACL " + " from INFO_SCHEM.V_SYS_DATABASE"
				+ " where datname = INFO_SCHEM.current_database()";

		try {
			SQLResult rss = baseConn.executeQueryGetSQLResult(0, sql);
			if (rss.isNull() == false) {
				oid = ObjectConverter.convertToLong(rss.getObject(1, "OID"));
				acl = ObjectConverter.convertToString(rss.getObject(1,
						"ACL"));
			}
		} catch (SQLException e) {
			Logger.logFatal(0, 5100, e);
		}

	}

	protected void initACLImp() throws OBaseException {
	}

	protected void initChildrenImp() throws OBaseException {
		initSchemaList();
	}

	/**
	 * 只接受schema作为子对象
	 */
	protected BaseDbObj addChildInner(BaseDbObj child) throws OBaseException {
		// Only SchemaDbObj children are stored; put replaces a schema of the same name and returns
		// the one it replaced, so the result is null for any other child type or for a new name.
		SchemaDbObj old = null;
		if (child instanceof SchemaDbObj) {
			if (this.isPersistent() && allSchemaDbObjs == null)
				initSchemaList();
			old = (SchemaDbObj) allSchemaDbObjs.put(child.getName(), child);
		}
		return old;
	}

	/**
	 * Rebuilds the cache from the server on every call and returns a shallow copy, so callers can
	 * change the returned map without touching the cache.
	 */
	public synchronized TreeMap getAllSchemaDbObjs() throws OBaseException {
		initSchemaList();
		return new TreeMap(allSchemaDbObjs);
	}

	/**
	 * 初始化子模式.
	 * 
	 * @throws OBaseException
	 */
	private void initSchemaList() throws OBaseException {
		// Builds a fresh map and swaps it in only at the end, so schemas dropped on the server
		// disappear, while cached objects for names still present are reused as the same
		// instances.
		TreeMap schemas = new TreeMap();
		String sql = "select ns.nspname as schema_name,ns.nspacl as acl,sys_get_userbyid(ns.nspowner) as owner,ns.oid,des.description "
				+ "from INFO_SCHEM.V_SYS_NAMESPACE ns left join "
				+ "INFO_SCHEM.V_SYS_DESCRIPTION des "
				+ "on (ns.oid=des.OBJOID and OBJSUBID=0)";

		try {
			Vector vec = baseConn.executeQuery(sql);
			for (Iterator iterator = vec.iterator(); iterator.hasNext();) {
				Vector singleRow = (Vector) iterator.next();
				Object schemaName = singleRow.get(0);
				if (schemaName != null && schemaName.toString().trim().length() != 0) {
					// Upper-casing makes both the filter below and the map key independent of the
					// case the server returns, e.g. public and PUBLIC both become PUBLIC.
					String sname = schemaName.toString().toUpperCase();
					if(!(sname.equals("INFO_SCHEM")
							||sname.equals("REPLICATION")
							||sname.equals("SYSSECURE")
							||sname.equals("SYSAUDIT")
							||sname.equals("DIRECTORIES")
							||sname.equals("SYS_GLOBAL_TEMP")
							||sname.equals("SYSFTSDBA")
							||sname.equals("NT AUTHORITY\\SYSTEM")
							||sname.equals("STAGENT")
							||sname.equals("WMSYS"))){
						SchemaDbObj sobj = null;
						if (allSchemaDbObjs != null) {
							// Keyed by the upper-cased name, the name the schema object carries.
							sobj = (SchemaDbObj) allSchemaDbObjs.get(sname);
						}
						// Only a schema not already cached takes ACL, owner, OID and comment from
						// the row; a reused object keeps its current values.
						if (sobj == null) {
							sobj = new SchemaDbObj(this, sname, true);
							sobj.setAcl(ObjectConverter.convertToString(singleRow.get(1)));
							sobj.setOwner(ObjectConverter.convertToString(singleRow.get(2)));
							sobj.setOid(ObjectConverter.convertToLong(singleRow.get(3)));
							sobj.setComment(ObjectConverter.convertToString(singleRow.get(4)));
						}
						schemas.put(sname,sobj);
					}
				} else {
					Logger.logFatal(0, 5101, UniverLanguage
							.getString("LogicalBR.DataBaseObj.4"));
				}
			}
		} catch (SQLException e) {
			Logger.logFatal(0, 5101, UniverLanguage.getString("LogicalBR.DataBaseObj.5")
					+ name, e);
		}
		allSchemaDbObjs = schemas;
	}

	/**
	 * Queries the distinct user names afresh on each call and leaves the users cache alone.
	 * SQLResult rows count from 1, so slot i takes row i + 1; for example, three users fill slots
	 * 0 to 2 from rows 1 to 3.
	 */
	public String[] getUsers() throws SQLException {
		String sql = "select distinct USENAME as USERNAME from INFO_SCHEM.V_SYS_user";
		SQLResult rs = baseConn.executeQueryGetSQLResult(0, sql);
		SQLResult.ColumnData usernames = rs.getColumn("USERNAME");
		String[] result = new String[usernames.getRowNum()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (String) usernames.getObject(i + 1);
		}
		return result;
	}

	protected ArrayList getChildrenInner() throws OBaseException {
		if (isPersistent() && allSchemaDbObjs == null)
			initSchemaList();
		return new ArrayList(allSchemaDbObjs.values());
	}

	public boolean isContainChild(BaseDbObj child) throws OBaseException {
		boolean isContain = false;

		if (isPersistent() && allSchemaDbObjs == null)
			initSchemaList();
		if (child instanceof SchemaDbObj) {
			if (allSchemaDbObjs.containsKey(child.getName()))
				isContain = true;
		}
		return isContain;
	}

	protected void deleteImp() throws OBaseException {

	}

	public String getTypeName() {
		return "DATABASE";
	}

	/**
	 * Returns an empty string when there is no comment; otherwise the name goes through toDBString
	 * and the comment through toSingleQuotationMarks inside single quotes.
	 */
	public String getCommentDefine() throws OBaseException {
		StringBuffer buf = new StringBuffer();

		if (getComment() != null && getComment().length() != 0)
			buf.append("COMMENT ON DATABASE ").append(UniverStringUtil.toDBString(this.name)).append(" IS ").append("'")
					.append(UniverStringUtil.toSingleQuotationMarks(getComment())).append("';");
		return buf.toString();

	}

	public void save() throws OBaseException {
		Logger
				.logFatal(0, 5102, UniverLanguage
						.getString("LogicalBR.DataBaseObj.3"));

	}

	public void save(boolean force) throws OBaseException {
		Logger
				.logFatal(0, 5102, UniverLanguage
						.getString("LogicalBR.DataBaseObj.3"));

	}

	protected BaseDbObj getChildImp(BaseDbObj child) throws OBaseException {
		SchemaDbObj schema = null;
		if (child instanceof SchemaDbObj) {

			schema = getSchemaDbObj(child.getName());
		}
		return schema;
	}

	/**
	 * The lookup is an exact, case-sensitive key match against names that initSchemaList
	 * upper-cases, so asking for public does not find a loaded PUBLIC.
	 */
	public SchemaDbObj getSchemaDbObj(String name) throws OBaseException {
		if (name == null)
			Logger.logFatal(0, 5104, UniverLanguage.getString("LogicalBR.DataBaseObj.6")
					+ (this) + UniverLanguage.getString("LogicalBR.DataBaseObj.7"));
		if (isPersistent() && allSchemaDbObjs == null)
			initSchemaList();
		if (allSchemaDbObjs.size() == 0)
			return null;
		return (SchemaDbObj) allSchemaDbObjs.get(name);
	}

	public SchemaDbObj getSchemaDbObj(SchemaDbObj schema) throws OBaseException {

		return (SchemaDbObj) getChild(schema);
	}

	/**
	 * Setting the map to null first stops initSchemaList from reusing cached objects, so every
	 * schema comes back as a new SchemaDbObj read from the server.
	 */
	public void reloadAllSchemaDbObjs() throws OBaseException {
		if (!isPersistent())
			Logger.logFatal(0, 5103, UniverLanguage.getString("LogicalBR.DataBaseObj.8")
					+ (this) + UniverLanguage.getString("LogicalBR.DataBaseObj.9"));
		else {
			allSchemaDbObjs = null;
			initSchemaList();
		}
	}

	protected void removeChildImp(BaseDbObj child) throws OBaseException {
		SchemaDbObj schema = null;
		if (child instanceof SchemaDbObj) {
			schema = getSchemaDbObj(child.getName());
			allSchemaDbObjs.remove(schema.getName());
		}
	}

	public void setAllSchemaDbObjs(TreeMap allSchemaDbObjs) {
		this.allSchemaDbObjs = allSchemaDbObjs;
	}

	/**
	 * 在数据库中增加模式.
	 * 
	 * @param schemaDbObj
	 * @return
	 */
	public SchemaDbObj addSchemaDbObj(SchemaDbObj schemaDbObj) throws OBaseException {
		// Refreshes from the server first, so the schema is added to the current list; an entry
		// with the same name is replaced and returned.
		initSchemaList();

		return (SchemaDbObj) allSchemaDbObjs.put(schemaDbObj.getName(), schemaDbObj);
	}

	public void createUser(String userName) throws OBaseException {
		// double quotes inside the identifier are escaped by doubling them
		String quotedName = userName == null ? null : userName.replace("\"", "\"\"");
		// The same call lowers min_password_len before CREATE USER; the user cache is reloaded
		// only when executeUpdate returns normally.
		String sql = "set min_password_len=0; CREATE USER \"" + quotedName + "\" PASSWORD 'PASSWORD_PLACEHOLDER'";
		try {
			baseConn.executeUpdate(1, sql);
			initUsers();
		} catch (SQLException e) {
			Logger.logFatal(1, 5107, "", e);
		}
	}

	private void initUsers() throws OBaseException {
		String sql = "select usename from INFO_SCHEM.V_SYS_user";
		Vector vector = new Vector();
		try {
			SQLResult result = baseConn.executeQueryGetSQLResult(0, sql);
			SQLResult.ColumnData data = result.getColumn("USENAME");
			for (int i = 1; i <= result.getRowNum(); i++) {
				vector.add(ObjectConverter.convertToString(data.getObject(i)));
			}
		} catch (SQLException e) {
			Logger.logFatal(0, 5108, UniverLanguage
					.getString("LogicalBR.DataBaseObj.5"), e);
		}
		this.users = vector;
	}

	public boolean isContainUser(String userName) throws OBaseException {
		boolean result = false;
		if (this.isPersistent() && users == null)
			initUsers();
		// Vector.contains uses equals, so the name must match a cached name exactly, including
		// case.
		if (users.contains(userName))
			result = true;
		return result;
	}
}

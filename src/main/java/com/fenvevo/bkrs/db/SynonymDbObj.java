/*
 * Models a synonym as a leaf object under a schema. If the object is persistent, it reads its oid,
 * owner id, target schema, target name and optional dblink from INFO_SCHEM.V_SYS_SYNONYMS, then
 * turns the owner id into a user name with a second query. getBaseDefine builds CREATE SYNONYM
 * from the loaded target fields. When the target schema equals the first restore schema,
 * getBaseDefine first rewrites it to the synonym's own schema. The ACL is always empty, and every
 * child operation only logs a panic.
 */
package com.fenvevo.bkrs.db;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.anywhere.UniverStringUtil;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.util.RestoreParameter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

public class SynonymDbObj extends EntityDbObj  {
    protected long tempOid;
    /**
     * vSet and vRow are overwritten by each query in initOidImp, so after loading they hold the
     * owner lookup result, not the synonym row.
     */
    protected Vector vSet = null;
    protected Vector vRow = null;
    protected long vNRows = 0;
    protected int vNCols = 0;

    /**
     * These empty defaults let getBaseDefine and its dblink check run even when no row was loaded.
     */
    protected String tableName = "";
    protected String tableNspname = "";
    protected String dblink = "";

    protected SynonymDbObj(BaseDbObj parent, String name, boolean persistent) throws OBaseException {
        super(parent, name, persistent);
    }

    public SynonymDbObj(BaseDbObj parent, String name) throws OBaseException {
        super(parent, name);
    }

    public SynonymDbObj(BaseDbObj parent) throws OBaseException {
        super(parent);
    }

    public void initBaseDefineImp() throws OBaseException {
        initOidOwner();
        initAcl();
    }

    private void initOidOwner() throws OBaseException {
        if (isPersistent()) {
            initOidImp();
        }
    }
    
    /**
     * The remap writes into tableNspname, so it changes this object's state and later calls see
     * the new schema. For example, with restore schemas whose first element is "SRC", a target
     * schema of "src" (matched case-insensitively), and a synonym in "DST", the result is "FOR
     * DST.<table>". Which schema counts as first depends on the collection's toArray order.
     */
    public String getBaseDefine() {
        String schema_name = UniverStringUtil.toDBString(getSchema().getName());
        // 被引用对象的 schema 与恢复参数中的首个 schema 相同时，改为同义词所在 schema
        if(RestoreParameter.schema!=null&&RestoreParameter.schema.size()>0&&((String)RestoreParameter.schema.toArray()[0]).equalsIgnoreCase(getTableNspname())){
        	setTableNspname(getSchema().getName());
        }
        String define = "CREATE SYNONYM " + schema_name + "." + UniverStringUtil.toDBString(name) + " FOR "
                + UniverStringUtil.toDBString(getTableNspname()) + "." + UniverStringUtil.toDBString(getTableName());
        // The dblink text is appended after " @ " as is, without quoting.
        if (!getDblink().equals("")) {
            define += " @ " + getDblink();
        }
        return define;
    }

    public String getTypeName() {
        return "SYNONYM";
    }

    protected void cleanBaseDefine() {
        super.cleanBaseDefine();
    }

    protected void initOidImp() throws OBaseException {
    	// -1 marks "no synonym row found". The owner query below runs only when a row supplied a
    	// real owner id.
    	int synonym_owner = -1;
    	// The match is on the synonym name literal plus the oid of the schema that owns the
    	// synonym.
    	String sql = "select oid, synonym_owner, table_nspname, table_name, db_link from INFO_SCHEM.V_SYS_SYNONYMS where synonym_name = '" + UniverStringUtil.toQueryString(name) + "'" + " and SYNONYM_NSPNAME = " + getSchema().getOid();
    	
    	try {
            vSet = baseConn.executeQuery(sql);
        } catch (SQLException e) {
            Logger.logFatal(0, 5009, e);
        }
        if (vSet.size() > 0) {
            vRow = (Vector) vSet.get(0);
            oid = new Long(Long.parseLong(vRow.get(0).toString()));
            synonym_owner = Integer.parseInt(vRow.get(1).toString());
            tableNspname = vRow.get(2).toString();
            tableName = vRow.get(3).toString();
            // A null db_link is stored as "" so getBaseDefine can call equals on it without a null
            // check.
            if(vRow.get(4)!=null)
            	dblink = vRow.get(4).toString();
        	else 
        		dblink = "";
        }
        
        if (synonym_owner != (-1)) {
        	// The numeric owner id from the first query is looked up in V_SYS_user to get the user
        	// name stored in owner.
        	String str_user = "select usename from INFO_SCHEM.V_SYS_user where USESYSID = " + synonym_owner;
        	try {
                vSet = baseConn.executeQuery(str_user);
            } catch (SQLException e) {
                Logger.logFatal(0, 5100, e);
            }
            if (vSet.size() > 0) {
                vRow = (Vector) vSet.get(0);
                owner = vRow.get(0).toString();
            }
        }
    }

    protected void setNameInner(String name) throws OBaseException {
    }

    protected void initACLImp() throws OBaseException {
        acl = "";
    }

    protected void initChildrenImp() throws OBaseException {

    }

    /**
     * This emits COMMENT ON TABLE with the unqualified synonym name, and returns an empty string
     * when there is no comment.
     */
    public String getCommentDefine() throws OBaseException {
        StringBuffer def = new StringBuffer();

        if ((getComment() != null) && (getComment().length() != 0)) {
            def.append("COMMENT ON TABLE ")
                    .append(UniverStringUtil.toDBString(name))
                    .append(" IS ")
                    .append("'")
                    .append(UniverStringUtil.toSingleQuotationMarks(getComment()))
                    .append("';");
        }
        return def.toString();
    }

    protected void deleteImp() throws OBaseException {
        // The schema and synonym names are wrapped in double quotes as they are, without
        // toDBString.
        String sql = "DROP SYNONYM \"" + getSchema().getName() + "\".\""
                + getName() + "\"";

        try {
            baseConn.executeUpdate(1, sql);
        } catch (SQLException e) {
            Logger.logFatal(0, 5105,  UniverLanguage.getString("LogicalBR.ViewDbObj.3") + sql, e);
        } 
    }

    /**
     * This method and each child operation below only log a panic. The ones that return a value
     * give null or false, because a synonym has no children.
     */
    protected void rebuildIndexForChildImp(BaseDbObj child) {
        Logger.logPanic(1, 5026,  UniverLanguage.getString("LogicalBR.ViewDbObj.4") + this.toString()
                + UniverLanguage.getString("LogicalBR.ViewDbObj.5"));

    }

    protected void cleanChildren() {
        Logger.logPanic(1, 5021,  UniverLanguage.getString("LogicalBR.ViewDbObj.6") + this.toString()
                + UniverLanguage.getString("LogicalBR.ViewDbObj.7"));

    }

    protected ArrayList getChildrenInner() throws OBaseException {
        Logger.logPanic(1, 5024,  UniverLanguage.getString("LogicalBR.ViewDbObj.8") + this.toString()
                + UniverLanguage.getString("LogicalBR.ViewDbObj.9"));
        return null;
    }

    protected BaseDbObj addChildInner(BaseDbObj obj) throws OBaseException {
        Logger.logPanic(1, 5006, UniverLanguage.getString("LogicalBR.ViewDbObj.10") + this.toString()
                + UniverLanguage.getString("LogicalBR.ViewDbObj.11"));
        return null;
    }

    public boolean isContainChild(BaseDbObj obj) {
        Logger.logPanic(1, 5025, UniverLanguage.getString("LogicalBR.ViewDbObj.12") + this.toString()
                + UniverLanguage.getString("LogicalBR.ViewDbObj.13"));
        return false;
    }

    protected BaseDbObj getChildImp(BaseDbObj obj) throws OBaseException {
        Logger.logPanic(1, 5030, UniverLanguage.getString("LogicalBR.ViewDbObj.14") + this.toString()
                + UniverLanguage.getString("LogicalBR.ViewDbObj.15"));
        return null;
    }

    protected void removeChildImp(BaseDbObj obj) throws OBaseException {
        Logger.logPanic(1, 5031, UniverLanguage.getString("LogicalBR.ViewDbObj.16") + this.toString()
                + UniverLanguage.getString("LogicalBR.ViewDbObj.17"));
    }

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableNspname() {
		return tableNspname;
	}

	public void setTableNspname(String tableNspname) {
		this.tableNspname = tableNspname;
	}

	public String getDblink() {
		return dblink;
	}

	public void setDblink(String dblink) {
		this.dblink = dblink;
	}
    
}

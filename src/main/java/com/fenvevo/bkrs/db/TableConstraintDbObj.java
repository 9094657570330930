/*
 * Abstract base for constraints whose parent object is always a TableDbObj. The schema is found
 * through that table. The constraint text is loaded lazily through the subclass's
 * initBaseDefineImp, and a constraint is removed by issuing ALTER TABLE ... DROP CONSTRAINT.
 */
package com.fenvevo.bkrs.db;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.anywhere.UniverStringUtil;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;

import java.sql.SQLException;

public abstract class TableConstraintDbObj extends LeafDbObj {
	protected String define = null;

    public TableConstraintDbObj(TableDbObj table, String name)
            throws OBaseException {
        super(table, name);
    }

    public TableConstraintDbObj(TableDbObj table) throws OBaseException {
        super(table);
    }

    protected TableConstraintDbObj(TableDbObj table, String name, boolean persistent)
            throws OBaseException {
        super(table, name, persistent);
    }

    public Class getFatherClass() {
        return TableDbObj.class;
    }

    /**
     * 设置table对象
     *
     * @param owner String
     * @param tableName String
     */
    public void setTable(String owner, String tableName) throws OBaseException {
        // A new persistent TableDbObj is created with this constraint as its construction parent.
        // It shares this connection and gets its owner set directly before becoming the father
        // object.
        TableDbObj table = new TableDbObj(this, tableName, true);
        table.setBaseConn(baseConn);
        table.owner=owner;
        setTable(table);
    }

    public void setTable(TableDbObj table) {
        super.setFatherObj(table);
    }

    /**
     * 获取table对象
     *
     * @return TableDbObj
     */
    public TableDbObj getTable() {
        return (TableDbObj) getFatherObj();
    }

    public SchemaDbObj getSchema() {
        return getTable().getSchema();
    }

    public String getCommentDefine() throws OBaseException {
        StringBuffer def = new StringBuffer();

        if ((getComment() != null) && (getComment().length() != 0)) {
            def.append("COMMENT ON CONSTRAINT ")
                    .append(UniverStringUtil.toDBString(name)).append(" ON ")
                    .append(UniverStringUtil.toDBString(getSchema().getName()))
                    .append(".").append(UniverStringUtil.toDBString(getTable().getName()))
                    .append(" IS ").append("'")
                    .append(UniverStringUtil.toSingleQuotationMarks(getComment()))
                    .append("';");
        }
        return def.toString();
    }

    protected void cleanBaseDefine() {
        super.cleanBaseDefine();
    }

    public String getDefine() throws OBaseException {
    	// The define text loads only once and only for persistent objects. A non-persistent
    	// constraint returns null until setDefine is called.
    	if (define == null && isPersistent()) {
            initBaseDefineImp();
        }
        return define;
    }

    public void setDefine(String define) {
        this.define = define;
    }

    protected void deleteImp() throws OBaseException {
        // The schema, table and constraint names are quoted directly, and the statement ends with
        // its own semicolon.
        String sql = "ALTER TABLE " + "\"" + getSchema().getName() + "\"" + "." + "\""
                + getTable().getName() + "\" DROP CONSTRAINT \"" + getName()
                + "\";";

        try {
            baseConn.executeUpdate(1, sql);
        } catch (SQLException e) {
            Logger.logFatal(1, 5105,
                            UniverLanguage.getString("LogicalBR.TableConstraintDbObj.0") + sql, e);
        } 
    }
}

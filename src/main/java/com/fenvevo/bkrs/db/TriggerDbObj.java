/*
 * Models one non-constraint trigger on a table and rebuilds its CREATE TRIGGER text from the
 * system catalog. initBaseDefineImp first makes sure an oid is present through initOidImp. It then
 * reads the trigger row joined with its procedure and namespace, decodes the tgtype bit mask into
 * timing, events and row or statement level, and assembles define, which getBaseDefine returns.
 * deleteImp issues a DROP TRIGGER statement. Its form, like the CREATE header, depends on
 * LoginConnection.isOldProcedureCompatible(). Both catalog queries match on the parent table's
 * oid, the trigger name and tgisconstraint=false.
 */
package com.fenvevo.bkrs.db;

import com.fenvevo.anywhere.LoginConnection;
import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.anywhere.UniverStringUtil;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;

import java.sql.SQLException;
import java.util.Vector;

public class TriggerDbObj extends TableConstraintDbObj
{

    private boolean tgExecute = false; // true 表示BEFORE;false 表示 AFTER

    private String tgEvent; // INSERT_OR_UPDATE_DELETE

    private boolean tgForEach; // true; that mean ROW; false means STATEMENT；

    // true 表示定义中直接带有触发体，而不是调用过程
    private boolean takeBlock;

    /**
     * Name of the procedure the trigger calls, read from p.proname. It is joined with tgFunctionNS
     * in the EXECUTE PROCEDURE clause when takeBlock is false.
     */
    private String tgFunction;

    private String tgFunctionNS; // function name space;

    /**
     * Source text from p.PROSRC. It is appended verbatim after FOR EACH when takeBlock is true.
     */
    private String tgProDef; // process definition

    public TriggerDbObj(TableDbObj father, String name) throws OBaseException
    {
        super(father, name);
    }

    public TriggerDbObj(TableDbObj father) throws OBaseException
    {
        super(father);
    }

    protected TriggerDbObj(TableDbObj father, String name, boolean persistent)
        throws OBaseException
    {
        super(father, name, persistent);
    }

    @Override
    public void initBaseDefineImp() throws OBaseException
    {
        // A null or non-positive oid starts a lookup through initOidImp. The query below does not
        // use the oid; it matches by table oid and trigger name.
        if (oid == null || oid <= 0)
        {
            initOidImp();
        }

        Vector vSet_trigger = null;

        // Joins the trigger to its function through tgfoid, and the function to its namespace
        // through pronamespace. The name is escaped with toQueryString before it is put inside
        // quotes. Only the first returned row is used.
        String sql = "SELECT t.tgname,t.tgtype,p.proname,p.proargtypes,n.nspname,p.PROSRC "
            + " FROM INFO_SCHEM.V_SYS_TRIGGER AS t, INFO_SCHEM.V_SYS_PROC AS p,"
            + " INFO_SCHEM.V_SYS_NAMESPACE AS n WHERE tgrelid="
            + this.getTable().getOid() + " AND t.tgname="
            + "'" + UniverStringUtil.toQueryString(name) + "'"
            + " AND tgisconstraint=false AND t.tgfoid=p.OID"
            + " AND p.pronamespace=n.OID";

        try
        {
            vSet_trigger = this.baseConn.executeQuery(sql);
        }
        catch (SQLException e)
        {
            Logger.logFatal(0, 5009, e);
        }

        // When no row matches, define and the tg* fields keep whatever values they already had.
        if (vSet_trigger.size() > 0)
        {
            String event = "";
            Vector item = (Vector)vSet_trigger.get(0);

            // 获取 tgName
            name = item.get(0).toString();

            // tgType is a bit mask decoded below. For example, 29 = 16+8+4+1 has bit 2 clear, so
            // it gives AFTER, the events INSERT OR DELETE OR UPDATE (always in that order) and FOR
            // EACH ROW. 7 = 4+2+1 gives BEFORE INSERT ... FOR EACH ROW. Bit 32768 marks a trigger
            // whose body is stored inline.
            int tgType = Integer.parseInt(item.get(1).toString());

            // isBlock
            if ((tgType & 32768) != 0)
            {
                takeBlock = true;
            }

            // 获取 tgexecute

            if ((tgType & 2) == 0)
            {
                tgExecute = false;
            }
            else
            {
                tgExecute = true;
            }

            // 获取tgevent
            if ((tgType & 4) == 4)
            {
                event += "INSERT";
            }

            if ((tgType & 8) == 8)
            {
                // " OR " is prefixed only when an earlier event was already appended, so a mask
                // with only bit 8 set yields plain "DELETE".
                if (!event.equals(""))
                    event += " OR DELETE";
                else
                    event += "DELETE";
            }

            if ((tgType & 16) == 16)
            {
                if (!event.equals(""))
                    event += " OR UPDATE";
                else
                    event += "UPDATE";
            }

            // 获取foreach
            if ((tgType & 1) == 1)
            {
                tgForEach = true;
            }
            // If none of bits 4, 8 or 16 is set, tgEvent becomes the empty string.
            tgEvent = event;

            // Columns are read by position in the SELECT list: 2 is proname, 4 is nspname and 5 is
            // PROSRC.
            tgFunction = item.get(2).toString();
            tgFunctionNS = item.get(4).toString();
            tgProDef = item.get(5).toString();

            // define 的结构为
            // CREATE TRIGGER name { BEFORE | AFTER } event ON
            // schema.table_name FOR EACH { ROW | STATEMENT }
            // 之后是触发体或 EXECUTE PROCEDURE procedure_name ()
            if (LoginConnection.isOldProcedureCompatible())
            {
                // In old-procedure-compatible mode the trigger name is written unqualified;
                // otherwise it is prefixed with the schema. The ON target below is
                // schema-qualified in both modes.
                define = "CREATE TRIGGER " + UniverStringUtil.toDBString(name)
                    + " ";
            }
            else
            {
                define = "CREATE TRIGGER "
                    + UniverStringUtil.toDBString(this.getSchema().getName())
                    + "." + UniverStringUtil.toDBString(name) + " ";
            }

            // add the before or after
            if (tgExecute)
            {
                define += "BEFORE ";
            }
            else
            {
                define += "AFTER ";
            }

            // add the event
            define += tgEvent + " ON "
                + UniverStringUtil.toDBString(this.getSchema().getName())
                + "."
                + UniverStringUtil.toDBString(this.getTable().getName())
                + " FOR EACH ";

            // add row or statement
            if (tgForEach)
            {
                define += "ROW ";
            }
            else
            {
                define += "STATEMENT ";
            }

            // EXECUTE PROCEDURE
            if (takeBlock)
            {
                // The inline body follows on a new line after a CRLF. Nothing is appended after
                // it, whereas the procedure form ends with "();".
                define += "\r\n" + tgProDef;
            }
            else
            {
                // The call is qualified with the function's own namespace, which can differ from
                // the table's schema, and always has empty parentheses.
                define += "EXECUTE PROCEDURE "
                    + UniverStringUtil.toDBString(tgFunctionNS)
                    + "."
                    + UniverStringUtil.toDBString(tgFunction) + "();";
            }
        }
    }

    /**
     * Returns define as last built by initBaseDefineImp. It does not start that initialization
     * itself.
     */
    @Override
    public String getBaseDefine()
    {
        return define;
    }

    /**
     * Left empty, so delete() on a trigger has no effect of its own here. The DROP statement is
     * built in deleteImp.
     */
    @Override
    public void delete() throws OBaseException
    {
    }

    @Override
    public String getTypeName()
    {
        return "TRIGGER";
    }

    @Override
    protected void cleanBaseDefine()
    {
        super.cleanBaseDefine();
    }

    @Override
    protected void initOidImp() throws OBaseException
    {
        Vector vSet = null;

        // Uses the same table-oid and name filter as initBaseDefineImp. If no row matches, oid is
        // left unchanged.
        String sql = "SELECT t.OID FROM INFO_SCHEM.V_SYS_TRIGGER AS t"
            + " WHERE tgrelid=" + this.getTable().getOid() + " AND t.tgname="
            + "'" + UniverStringUtil.toQueryString(name) + "'"
            + " AND tgisconstraint=false;";

        try
        {
            vSet = this.baseConn.executeQuery(sql);
        }
        catch (SQLException e)
        {
            Logger.logFatal(0, 5032, e);
        }

        if (vSet.size() > 0)
        {
            oid = new Long(((Vector)vSet.get(0)).get(0).toString());
        }

    }

    @Override
    protected void setNameInner(String name) throws OBaseException
    {
    }

    @Override
    protected void initACLImp() throws OBaseException
    {
    }

    @Override
    protected void initChildrenImp() throws OBaseException
    {
    }

    @Override
    protected void deleteImp() throws OBaseException
    {
        String sql = "";

        // Names are wrapped in double quotes directly, not through toDBString, so they are used
        // exactly as stored.
        if (LoginConnection.isOldProcedureCompatible())
        {
            // 老系统的语法为 DROP TRIGGER trigger_name ON table_name
            sql = "DROP TRIGGER " + "\"" + this.getName() + "\"" + " ON "
                + "\"" + this.getSchema().getName() + "\"" + "." + "\""
                + this.getTable().getName() + "\"";
        }
        else
        {
            // 新系统的语法为 DROP TRIGGER [schema.]trigger_name
            sql = "DROP TRIGGER " + "\"" + this.getSchema().getName() + "\""
                + "." + "\"" + this.getName() + "\"";
        }
        // 删除trigger
        try
        {
            baseConn.executeUpdate(2, sql);
        }
        catch (SQLException e)
        {
            Logger
                .logFatal(2,
                    5105, UniverLanguage
                        .getString("LogicalBR.TriggerDbObj.0")
                        + sql, e);
        }

    }

}

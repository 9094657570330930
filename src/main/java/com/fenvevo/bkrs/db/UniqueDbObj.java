/*
 * Models a unique constraint on a table and rebuilds it as an ALTER TABLE ... ADD CONSTRAINT ...
 * UNIQUE(...) USING INDEX statement. initBaseDefineImp reads the constraint's column-number array,
 * maps each number to a column of the parent table and stores the columns in cols. It then looks
 * up the backing index name in all_constraints and stores the finished text in define, which
 * getBaseDefine returns. initOidImp finds the oid by constraint name. Comments are not stored:
 * setComment only turns a null comment into an empty string.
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
import java.util.StringTokenizer;

public class UniqueDbObj extends TableConstraintDbObj
{

    /**
     * Column objects (ColData) in conkey order. The field is null until initBaseDefineImp has run
     * successfully.
     */
    private ArrayList cols = null;

    public UniqueDbObj(TableDbObj father, String name) throws OBaseException
    {
        super(father, name);
    }

    public UniqueDbObj(TableDbObj father) throws OBaseException
    {
        super(father);
    }

    protected UniqueDbObj(TableDbObj father, String name, boolean persistent)
        throws OBaseException
    {
        super(father, name, persistent);
    }

    @Override
    public void initBaseDefineImp() throws OBaseException
    {
        ArrayList list = null;

        // Selects conkey for the constraint with this name on the parent table. contype matches
        // both 'u' and 'U'.
        String sql = "select conkey AS COLID" + " "
            + " from INFO_SCHEM.V_SYS_CONSTRAINT"
            + " where conname='"+UniverStringUtil.toQueryString(name)+"' and conrelid="+this.getTable().getOid()
            +" and contype in('u', 'U');";

        try
        {
            SQLResult.ColumnData columnData = this.baseConn.executeQueryGetSQLResult(
                2, sql).getColumn("COLID");

            // A missing constraint is reported through logFatal; list then stays null and the loop
            // below does not run.
            if (columnData.getRowNum() == 0)
            {
                Logger.logFatal(0,
                    5600,
                    UniverLanguage.getString("Logical.UniqueDbObj.0")+this.getTable()+UniverLanguage.getString("Logical.UniqueDbObj.1")
                        + this.name + UniverLanguage.getString("Logical.UniqueDbObj.2"));
            }
            else
            {
                list = new ArrayList();
            }

            for (int i = 0; i < columnData.getRowNum(); i++)
            {
                // Each row holds a column-number array as text, for example "{1,3}". The braces
                // are stripped and the numbers split on commas, so columns 1 and 3 are fetched
                // through getTable().getColumn.
                String rowData = ObjectConverter.convertToString(columnData
                    .getObject(i + 1));

                // 记录中将存在{ },因此需要过滤掉括号。
                if (rowData.startsWith("{") && rowData.endsWith("}"))
                {
                    rowData = rowData.substring(1, rowData.length() - 1);
                }

                // 按逗号拆分出各列的列号
                StringTokenizer st = new StringTokenizer(rowData, ",");
                while (st.hasMoreTokens())
                {
                    list.add(this.getTable().getColumn(
                        Integer.parseInt(st.nextToken())));
                }
            }

            // cols is replaced only when the query completes; on SQLException it keeps its
            // previous value.
            this.cols = list; // 对cols进行初始化.

        }
        catch (SQLException e)
        {
            Logger.logFatal(0, 5750,
                UniverLanguage.getString("Logical.UniqueDbObj.3")+ this.getSchema().getName()+ "."+this.getTable().getName()+ UniverLanguage.getString("Logical.UniqueDbObj.4")
                    + this.name + UniverLanguage.getString("Logical.UniqueDbObj.5"), e);
        }

        StringBuffer sb = new StringBuffer();
        // The schema is always quoted, as in PkDbObj: UniqueFileObj.read swaps the first quoted
        // name for the target schema.
        sb.append("ALTER TABLE ").append(UniverStringUtil.toDBString(this.getSchema().getName())).append(".");
        // Table and constraint names are quoted only when ObjectNameProcess decides they need it,
        // whereas column names below are always quoted.
        sb.append(ObjectNameProcess.addDoubleQuoteIfNecessary(this.getTable().getName()));
        sb.append(" ADD CONSTRAINT " + ObjectNameProcess.addDoubleQuoteIfNecessary(this.name) + " UNIQUE(");
        // An empty column list is reported through logFatal before the columns are written.
        if (cols == null || cols.size() == 0)
        {
            Logger.logFatal(0, 5751, 
                UniverLanguage.getString("Logical.UniqueDbObj.6") + this.name + UniverLanguage.getString("Logical.UniqueDbObj.7"));
        }
        for (int i = 0; i < cols.size(); i++)
        {
            sb.append("\"").append(((ColData)cols.get(i)).getName()).append("\",");
        }
        // The comma left after the last column becomes the closing bracket, e.g. UNIQUE("A","B",
        // turns into UNIQUE("A","B").
        sb.setCharAt(sb.length() - 1, ')');
        
        // 查询约束所使用的索引名称
        String sqlIndexName =new StringBuilder().
                append("select index_name from all_constraints where ").
                append("owner = (select usename from INFO_SCHEM.SYS_SHADOW where ").
                append("usesysid = ").
                append("(select RELOWNER from INFO_SCHEM.V_SYS_CLASS where OID = ").append(this.getTable().getOid()).
                append(")) and ").
                append("constraint_name = '"+UniverStringUtil.toQueryString(this.name)+"' and ").
                append("table_name = "+"'"+UniverStringUtil.toQueryString(this.getTable().getName())+"'").
                toString();
        
        // The index name comes from all_constraints. The query filters on the table owner's user
        // name (resolved from RELOWNER through SYS_SHADOW), the constraint name and the table
        // name. indexName starts empty, so a failed lookup leaves it empty.
        String indexName = "";
        try
        {
            indexName = (String)this.baseConn.getSQLResult(sqlIndexName);
            indexName = ObjectNameProcess.addDoubleQuoteIfNecessary(indexName);
        }
        catch(SQLException e)
        {
            Logger.logFatal(0, 5750,
                UniverLanguage.getString("Logical.UniqueDbObj.3")+ this.getSchema().getName()+ "."+this.getTable().getName()+ UniverLanguage.getString("Logical.UniqueDbObj.4")
                    + this.name + UniverLanguage.getString("Logical.UniqueDbObj.5"), e);
        }

        sb.append(" USING INDEX " + ObjectNameProcess.addDoubleQuoteIfNecessary(indexName) + "");
        // define is assigned only at the end, so an exception thrown anywhere above leaves the
        // previous define in place.
        define = sb.toString();

    }

    @Override
    public String getTypeName()
    {
        return "UNIQUE";
    }

    @Override
    public String getBaseDefine() throws OBaseException
    {
        return define;
    }

    @Override
    protected void cleanBaseDefine()
    {
        super.cleanBaseDefine();
    }

    @Override
    protected void initOidImp() throws OBaseException
    {
        // Matches only on the unique constraint type and its name, with no table filter, and takes
        // the OID from the first result row.
        String sql = "select OID"
            + " AS OID from INFO_SCHEM.V_SYS_CONSTRAINT where contype in('u', 'U') "+"and conname="+"'"+UniverStringUtil.toQueryString(this.getName())+"';";

        try
        {
            this.oid = ObjectConverter
                .convertToLong(this.baseConn.executeQueryGetSQLResult(
                    2, sql).getObject(1, "OID"));
        }
        catch (SQLException e)
        {
            Logger.logFatal(0, 5750,
                 UniverLanguage.getString("Logical.UniqueDbObj.8")
                    + this.name + UniverLanguage.getString("Logical.UniqueDbObj.9"), e);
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
    public void setComment(String comment) throws OBaseException
    {
        // The argument is ignored. The call only replaces a null comment with an empty string, so
        // getComment does not return null after it.
        if(this.comment==null)
            this.comment = "";
    }

    @Override
    public String getComment() throws OBaseException
    {
        return this.comment;
    }

}

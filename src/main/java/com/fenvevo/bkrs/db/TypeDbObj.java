/*
 * Represents a user-defined type owned by a schema (the father object) and rebuilds its CREATE OR
 * REPLACE TYPE and TYPE BODY script from stored source lines. For persistent objects,
 * initBaseDefineImp looks up the oid, head and body, then loads the ACL. initOidImp and initDefine
 * both fill the typeHeadDef and typeBodyDef buffers from INFO_SCHEM.sys_source in LINENO order.
 * getBaseDefine assembles the script from those buffers unless def is already set, and getDef
 * caches its result in def. The type has no children: the child-related overrides return null or
 * false, or do nothing.
 */
package com.fenvevo.bkrs.db;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.anywhere.UniverStringUtil;
import com.fenvevo.anywhere.db.util.SQLResult;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.util.ObjectConverter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

public class TypeDbObj extends EntityDbObj
{
    /**
     * Cached definition. Once it is non-null, getBaseDefine returns it unchanged, so setDef
     * overrides the generated text, and later changes to the head or body buffers are not
     * reflected.
     */
    private String def = null;

    /**
     * Rows from the last name lookup in initOidImp. Each row holds OID and NAME.
     */
    protected Vector vSet = null;

    // 类型头对象
    private StringBuffer typeHeadDef = null;

    // 类型体对象，可为空
    private StringBuffer typeBodyDef = null;

    protected TypeDbObj(BaseDbObj father, String name, boolean persistent)
        throws OBaseException
    {
        super(father, name, persistent);
    }

    public TypeDbObj(BaseDbObj father, String name) throws OBaseException
    {
        super(father, name);
    }

    public TypeDbObj(BaseDbObj father) throws OBaseException
    {
        super(father);
    }

    @Override
    protected BaseDbObj addChildInner(BaseDbObj child) throws OBaseException
    {
        return null;
    }

    @Override
    protected void cleanChildren()
    {
    }

    @Override
    protected void deleteImp() throws OBaseException
    {
        // The father object's name serves as the schema qualifier. Both names are quoted verbatim.
        String sql = "DROP TYPE " + "\"" + this.getFatherObj().getName() + "\"" + "."
            + "\"" + this.getName() + "\"";

        try
        {
            baseConn.executeUpdate(1, sql);
        }
        catch (SQLException e)
        {
            Logger
                .logFatal(1,
                    5105, UniverLanguage
                        .getString("Logical.SeqDbObj.5")
                        + sql, e);
        }

    }

    @Override
    public String getBaseDefine() throws OBaseException
    {
        // A cached def short-circuits the build. Otherwise typeHeadDef and typeBodyDef must
        // already have been created by initOidImp or initDefine, because both are dereferenced
        // below.
        if (this.def != null)
        {
            return this.def;
        }

        StringBuffer temp = new StringBuffer();

        // 类型的头类型
        temp.append("CREATE OR REPLACE TYPE ").append(
            UniverStringUtil.toDBString(getFatherObj().getName()));
        temp.append(".").append(UniverStringUtil.toDBString(this.name)).append(" AS ");
        temp.append(typeHeadDef.toString());

        // 类型体不为空，且类型体存在。
        if (!"".equals(typeBodyDef.toString()))
        {
            // The body section is emitted only when at least one non-blank body line was
            // collected. The head text is used as stored, while ";" is appended after the body.
            // For schema S and type T the result reads "CREATE OR REPLACE TYPE S.T AS <head>", a
            // newline, then "CREATE OR REPLACE TYPE BODY S.T AS <body>;", with each name passed
            // through toDBString.
            temp.append("\nCREATE OR REPLACE TYPE BODY ").append(
                UniverStringUtil.toDBString(getFatherObj().getName()));
            temp.append(".").append(UniverStringUtil.toDBString(this.name)).append(" AS ");
            temp.append(typeBodyDef.toString()).append(";");
        }

        return temp.toString();
    }

    @Override
    protected BaseDbObj getChildImp(BaseDbObj child) throws OBaseException
    {
        return null;
    }

    @Override
    protected ArrayList getChildrenInner() throws OBaseException
    {
        return null;
    }

    @Override
    public String getCommentDefine() throws OBaseException
    {
        return null;
    }

    @Override
    public String getTypeName()
    {
        return "TYPE";
    }

    @Override
    protected void cleanBaseDefine()
    {
        super.cleanBaseDefine();
    }

    @Override
    protected void initBaseDefineImp() throws OBaseException
    {
        // 类型基本定义初始化，包括类型的ACL，类型头和类型体。只对全局变量的赋值。
        initOidOwner();
        // initOidOwner runs first because initACLImp's query filters on the oid that it sets.
        initAcl();
    }

    private void initOidOwner() throws OBaseException
    {
        // Only persistent objects are looked up in the catalog. A non-persistent type keeps its
        // oid as it was and its head and body buffers null.
        if (this.isPersistent())
        {
            initOidImp();
        }

    }

    @Override
    protected void initOidImp() throws OBaseException
    {
        // Both buffers are recreated on every call, so a repeated lookup replaces the earlier
        // text. Within one call, every matching row appends to them.
        typeHeadDef = new StringBuffer();
        typeBodyDef = new StringBuffer();

        // Matches on the father's oid as the type namespace and on the escaped type name,
        // comparing both as quoted literals.
        String sql = "SELECT O.OID,O.NAME FROM INFO_SCHEM.SYS_PL_OBJ O"
            + " WHERE O.TYPNAMESPACE"
            + "= "
            + "'"
            + this.getFatherObj().getOid()
            + "' AND O.NAME = "
            + "'"
            + UniverStringUtil.toQueryString(this.name)
            + "'";

        try
        {
            vSet = baseConn.executeQuery(sql);
        }
        catch (SQLException e)
        {
            Logger.logFatal(1, 5105,
                UniverLanguage.getString("Logical.SeqDbObj.5")
                    + sql, e);
        }

        if (vSet.size() > 0)
        {

            int size = vSet.size();

            // Each matching row overwrites oid and appends its head and body lines to the same
            // buffers. With several matches, oid ends as the last row's value.
            for (int i = 0; i < size; i++)
            {
                Vector element = (Vector)vSet.get(i);
                // 获取 type oid
                this.oid = new Long(Long.parseLong(element.get(0).toString()));

                // 查询Type头和Type体
                String headSql = "SELECT DISTINCT F.OID,F.NAME,F.TEXT, F.LINENO"
                    + " FROM INFO_SCHEM.sys_source f "
                    + "where f.oid = " + "'" + this.oid
                    + "' and f.type = " + "'TYPE'"
                    + " order by f.LINENO;";

                // The head and body queries differ only in the type filter, 'TYPE' versus
                // 'TYPEBODY'. ORDER BY LINENO returns the source lines in order.
                String bodySql = "SELECT DISTINCT F.OID,F.NAME,F.TEXT, F.LINENO"
                    + " FROM INFO_SCHEM.sys_source f "
                    + "where f.oid = " + "'" + this.oid
                    + "' and f.type = " + "'TYPEBODY'"
                    + " order by f.LINENO;";
                
                // Both vectors start empty, so if a query throws, the loops below simply see no
                // rows.
                Vector typeHead_vSet = new Vector();
                Vector typeBody_vSet = new Vector();
                
                try
                {
                    typeHead_vSet = baseConn.executeQuery(headSql);
                }
                catch (SQLException e)
                {
                    
                    Logger.logFatal(1,
                        5105, 
                        UniverLanguage.getString("Logical.SeqDbObj.5")+ headSql, e);
                }
                try
                {
                    typeBody_vSet = baseConn.executeQuery(bodySql);
                }
                catch (SQLException e)
                {
                    Logger.logFatal(1,
                        5105, 
                        UniverLanguage.getString("Logical.SeqDbObj.5")+ bodySql, e);
                }

                // 得到type头
                for (int j = 0; j < typeHead_vSet.size(); j++)
                {
                    Vector elementTypeHead = (Vector)typeHead_vSet.get(j);
                    // 第三列为 TEXT
                    String headSource = (String)elementTypeHead.get(2);
                    
                    // Each kept line is trimmed, so indentation is lost, and blank lines are
                    // dropped. A newline follows every kept line except the one on the last row.
                    // For example, rows "TYPE A", "  ", "END" give "TYPE A\nEND". If the last row
                    // is blank, the previous line keeps its trailing newline.
                    if (!headSource.trim().equals(""))
                    {
                        if (j != (typeHead_vSet.size() - 1))
                        {
                            typeHeadDef.append(headSource.trim()).append("\n");
                        }
                        else
                        {
                            typeHeadDef.append(headSource.trim());
                        }
                    }

                }

                // 得到type体
                for (int j = 0; j < typeBody_vSet.size(); j++)
                {
                    Vector elementTypeBody = (Vector)typeBody_vSet.get(j);
                    // 第三列为 TEXT
                    String bodySource = (String)elementTypeBody
                        .get(2);

                    // Uses the same trim, skip-blank and newline rule as the head loop.
                    if (!bodySource.trim().equals(""))
                    {
                        if (j != (typeBody_vSet.size() - 1))
                        {
                            typeBodyDef.append(bodySource.trim()).append("\n");
                        }
                        else
                        {
                            typeBodyDef.append(bodySource.trim());
                        }
                    }

                }
            }

            // owner is set to the father's name rather than read from the catalog, and only when
            // at least one row matched.
            this.owner = getFatherObj().getName();
        }
    }

    /**
     * 获取类型值
     * 
     * @return String
     */
    public String getDef() throws OBaseException
    {
        try
        {
            // getBaseDefine returns an existing def unchanged. After the first call, or after
            // setDef, this just returns the stored text; otherwise it builds the script and stores
            // it.
            this.def = this.getBaseDefine();
        }
        catch (OBaseException e)
        {
            Logger.logFatal(0,
                5009, e);
        }

        return this.def;
    }

    public void setDef(String def)
    {
        // Setting null makes the next getBaseDefine rebuild the script from the buffers. Any other
        // value is returned as-is from then on.
        this.def = def;

    }

    @Override
    protected void setNameInner(String name) throws OBaseException
    {
    }

    @Override
    protected void rebuildIndexForChildImp(BaseDbObj child)
        throws OBaseException
    {
    }

    @Override
    protected void initACLImp() throws OBaseException
    {
        // acl starts empty, so it stays empty when the query fails.
        this.acl = "";

        SQLResult.ColumnData columnData = null;

        // Reads TYPACL by oid, so initOidImp must already have set the oid for this to find the
        // row.
        String sql = "select TYPACL as ACL from INFO_SCHEM.SYS_PL_OBJ where OID="
            + this.getOid();

        try
        {
            SQLResult sqlResult = this.baseConn.executeQueryGetSQLResult(
                1, sql);
            columnData = sqlResult.getColumn("ACL");

        }
        catch (SQLException e)
        {
            // A "permission denied" error is only logged as a warning, which leaves columnData
            // null. Other SQL errors are passed to logFatal.
            if (e.getLocalizedMessage().toLowerCase()
                .contains("permission denied"))
            {
                Logger.logWarning(1, 9105,
                    e.getLocalizedMessage());
            }
            else
            {
                Logger.logFatal(1,
                    5032, e);
            }
        }

        // 没有权限读取时保留空的 ACL
        if (columnData == null)
        {
            return;
        }

        if (columnData.getRowNum() == 0)
        {
            // Zero rows is reported with the type's oid in the message.
            Logger.logFatal(1,
                5032, UniverLanguage
                    .getString("LogicalBR.ViewDbObj.1")
                    + this.oid + UniverLanguage.getString("LogicalBR.ViewDbObj.2"));
        }

        String aclString = null;
        // The value from the first row is converted to a string. A null result maps to an empty
        // acl below.
        try
        {
            // 需要转换
            aclString = ObjectConverter
                .convertToString(columnData.getObject(1));
        }
        catch (SQLException e)
        {
            Logger.logFatal(1,
                5032, e);
        }

        if (aclString == null)
        {
            this.acl = "";
        }
        else
        {
            this.acl = aclString;
        }
    }

    @Override
    protected void initChildrenImp() throws OBaseException
    {
    }

    @Override
    public boolean isContainChild(BaseDbObj child) throws OBaseException
    {
        return false;
    }

    @Override
    protected void removeChildImp(BaseDbObj child) throws OBaseException
    {
    }
        
    /**
     * Re-reads head and body for an oid that is already known. When oid is null, it delegates to
     * initOidImp, which finds the type by name and reads its source, and then returns. Unlike
     * initOidImp, it converts TEXT values through ObjectConverter and does not set owner.
     */
    protected void initDefine() throws OBaseException
    {

        if (this.oid == null)
        {
            // 尚未获取 oid，initOidImp 同时会读取类型头和类型体
            initOidImp();
            return;
        }
        else
        {
            // 已经存在，说明曾经初始化及与数据库同步。
            this.typeHeadDef = new StringBuffer();
            this.typeBodyDef = new StringBuffer();
        }

        // 查询Type头和Type体
        String headSql = "SELECT DISTINCT F.OID,F.NAME,F.TEXT, F.LINENO"
            + " FROM INFO_SCHEM.sys_source f "
            + "where f.oid = " + "'" + this.oid
            + "' and f.type = " + "'TYPE'"
            + " order by f.LINENO;";

        // Uses the same head and body queries as initOidImp, keyed by the current oid.
        String bodySql = "SELECT DISTINCT F.OID,F.NAME,F.TEXT, F.LINENO"
            + " FROM INFO_SCHEM.sys_source f "
            + "where f.oid = " + "'" + this.oid
            + "' and f.type = " + "'TYPEBODY'"
            + " order by f.LINENO;";

        Vector typeHead_vSet = new Vector();
        Vector typeBody_vSet = new Vector();

        try
        {
            typeHead_vSet = baseConn.executeQuery(headSql);
        }
        catch (SQLException e)
        {

            Logger.logFatal(1,
                5105, 
                UniverLanguage.getString("Logical.SeqDbObj.5")+ headSql, e);
        }
        try
        {
            typeBody_vSet = baseConn.executeQuery(bodySql);
        }
        catch (SQLException e)
        {
            Logger.logFatal(1,
                5105, 
                UniverLanguage.getString("Logical.SeqDbObj.5")+ bodySql, e);
        }

        // 得到type头
        for (int j = 0; j < typeHead_vSet.size(); j++)
        {
            Vector elementTypeHead = (Vector)typeHead_vSet.get(j);
            // 查询type头
            String headSource = ObjectConverter
                .convertToString(elementTypeHead.get(2));
            
            // Uses the same trim, skip-blank and newline joining as initOidImp.
            if (!headSource.trim().equals(""))
            {
                if (j != (typeHead_vSet.size() - 1))
                {
                    typeHeadDef.append(headSource.trim()).append("\n");
                }
                else
                {
                    typeHeadDef.append(headSource.trim());
                }
            }

        }

        // 得到type体
        for (int j = 0; j < typeBody_vSet.size(); j++)
        {
            Vector elementTypeBody = (Vector)typeBody_vSet.get(j);
            // 查询type体
            String bodySource = ObjectConverter
                .convertToString(elementTypeBody.get(2));

            if (!bodySource.trim().equals(""))
            {
                if (j != (typeBody_vSet.size() - 1))
                {
                    typeBodyDef.append(bodySource.trim()).append("\n");
                }
                else
                {
                    typeBodyDef.append(bodySource.trim());
                }
            }

        }
    }
}

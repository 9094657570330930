/*
 * Models one stored procedure or function of a schema: it reads the definition from catalog views
 * and writes it back out as CREATE OR REPLACE, COMMENT ON, GRANT and DROP statements.
 * initBaseDefineImp reads the main catalog row into a new FuncData and then calls initProcParams.
 * initProcParams turns the parameter rows into an argument text, a type list and a return type.
 * getBaseDefine, getCommentDefine, getAclDefine and deleteImp all build their SQL from that shared
 * FuncData. getFuncData loads it lazily for persistent objects. The child-management overrides
 * only log a panic, because this object has no children.
 */
package com.fenvevo.bkrs.db;

import com.fenvevo.anywhere.LoginConnection;
import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.anywhere.UniverStringUtil;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.util.BaseParameter;
import com.fenvevo.bkrs.util.ObjectConverter;
import com.fenvevo.bkrs.util.Types;
import com.fenvevo.bkrs.util.VersionCompare;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Two pieces of state live here: funcData, filled from the catalog or given through setFuncData,
 * and hasLoadParams, which records whether the parameter text in funcData has been built yet.
 */
public class ProcDbObj extends EntityDbObj {

    // 一些基本属性
    private FuncData funcData = null;
    // 是否加载全部的参数，默认是未加载的
    private boolean hasLoadParams = false;

    protected ProcDbObj(BaseDbObj aDatabaseObj, String aName, boolean isExisted) throws OBaseException {
        super(aDatabaseObj, aName, isExisted);
    }

    public ProcDbObj(BaseDbObj aDatabaseObj, String aName) throws OBaseException {
        super(aDatabaseObj, aName);
    }

    public ProcDbObj(BaseDbObj aDatabaseObj) throws OBaseException {
        super(aDatabaseObj);
    }


    // 从系统表中加载数据
    @Override
    public void initBaseDefineImp() throws OBaseException {
        // 过程的源代码、语言、参数
        String srcProc = null;
        String language = null;
        String proVolatile = null;
        boolean proretset = false;
        boolean isProcedure = false;
        boolean pipelined = false;

        Vector resultSet = null;
        // The columns are, in order: name, return type, source, volatility code, set-returning
        // flag, language name, proisfunc flag, owner name and ACL text. A pipelined column is
        // appended as index 9 only when BaseParameter.hasPIPELINED is set, and the index reads
        // below rely on this order. The row is matched by schema OID, by the name escaped through
        // toQueryString, by a join to the language view limited to one language name, and by
        // this.oid.
        String sql = "SELECT f.proname,prorettype,f.prosrc,f.provolatile," +
                "f.proretset,l.lanname, f.proisfunc, sys_get_userbyid(f.proowner), array_out(f.proacl)" +
                (BaseParameter.hasPIPELINED?", f.pipelined":"") +
                " FROM " + "INFO_SCHEM.V_SYS_PROC" + " AS f , " + "INFO_SCHEM.V_SYS_LANGUAGE" + " AS l " + " WHERE " + "proisfunc" + " in (0, 1) AND " + "pronamespace" + "=" + (this.getFatherObj().getOid()) + " AND f." + "proname" + "='" + UniverStringUtil.toQueryString(this.name) + "' AND f." + "prolang" + "=l." + "OID" + " AND l." + "lanname" + "='" + "ploscar" + "'" + " AND f." + "OID" + " = " + this.oid;

        try {
            resultSet = baseConn.executeQuery(sql);
        } catch (SQLException e) {
            Logger.logFatal(0,
                    4002,
                    UniverLanguage.getString("LogicalBR.ProcDbObj.0"),
                    e);
        }

        // Only the first row is read. With no row, funcData keeps its previous value and the
        // parameters are not loaded.
        if (resultSet.size() > 0) {
            Vector tmpVector = (Vector) resultSet.get(0);
            // The catalog spelling of the name replaces the one the object was built with.
            this.name = ObjectConverter.convertToString(tmpVector.get(0));
            srcProc = ObjectConverter.convertToString(tmpVector.get(2));
            proVolatile = ObjectConverter.convertToString(tmpVector.get(3));
            // The one-letter code maps "v" to VOLATILE and "i" to IMMUTABLE; any other value
            // becomes STABLE.
            if (proVolatile.equals("v")) {
                proVolatile = "VOLATILE";
            } else if (proVolatile.equals("i")) {
                proVolatile = "IMMUTABLE";
            } else {
                proVolatile = "STABLE";
            }
            Boolean retset = ObjectConverter.convertToBoolean(tmpVector.get(4));
            // A null flag counts as not set-returning.
            proretset = (retset == null) ? false : retset.booleanValue();
            language = ObjectConverter.convertToString(tmpVector.get(5));
            Integer isfunc = ObjectConverter.convertToInteger(tmpVector.get(6));
            // The query admits only proisfunc 0 or 1. Here 0 marks a procedure, while 1 or a null
            // value marks a function.
            isProcedure = (isfunc == null) ? false : (isfunc.intValue() == 0);
            this.owner = ObjectConverter.convertToString(tmpVector.get(7));
            this.acl = ObjectConverter.safeToStringNoNull(tmpVector.get(8));
            if (BaseParameter.hasPIPELINED) {
                // Index 9 exists only when the query added the pipelined column, so it is read
                // under the same flag.
                pipelined = ObjectConverter.convertToBoolean(tmpVector.get(9));
            }
            // A fresh FuncData replaces any earlier one, so data from setFuncData is lost on
            // reload.
            this.funcData = new FuncData();
            this.funcData.setFuncLanguage(language);
            this.funcData.setFuncRetSet(proretset);
            this.funcData.setFuncSource(srcProc);
            this.funcData.setFuncVolatility(proVolatile);
            this.funcData.setIsProcedure(isProcedure);
            this.funcData.setPipelined(pipelined);

            //还需查询param,return通过查询参数进行判别
            this.initProcParams();
        }
    }

    /**
     * Needs funcData to be non-null, because it writes the argument text, the type list and the
     * return type into it. It marks the parameters as loaded so getFuncData does not rebuild them.
     */
    public void initProcParams() throws OBaseException {
        Vector pVec = null;
        StringBuilder typeString = new StringBuilder();
        StringBuffer parameters = new StringBuffer();
        // Column 7 is the display type. A typsubname such as p ( "S"   "T" ) becomes "S"."T"
        // through three replaces: first "S"   "T" ), then "S"   "T", then "S"."T". The form ( "S"
        // "T" ) gives "S"."T"%ROWTYPE. Every other parameter uses format_type of its type OID and
        // typmod.
        String sql = " SELECT a.paramtyp,a.paraminout,a.nullable,a.\"ISNULL\",a.paramname,a.paramdefault,a.typmod ,\n" +
                " case when a.typowner is null and a.typname is null and a.typsubname is not null " +
                "then " +
                    "case when left(a.typsubname, 5) = 'p ( \"' and right(a.typsubname, 3) = '\" )' then replace(replace(replace(a.typsubname, 'p ( \"', '\"'), '\" )',  '\"'), '\"   \"','\".\"') " +
                    "when left(a.typsubname, 3) = '( \"' and right(a.typsubname, 3) = '\" )' then replace(replace(replace(a.typsubname, '( \"', '\"'), '\" )',  '\"'), '\"   \"','\".\"') || '%ROWTYPE' " +
                "end " +
                "else format_type(a.paramtyp, a.typmod) " +
                "end as format_type" +
                " \n FROM "
                + "INFO_SCHEM.V_SYS_PROC_PARAMS" + " a \n "
                + "left join " + "INFO_SCHEM.V_SYS_TYPE" + " b on (a.paramtyp=b.OID and a.paramname='FLAG') \n "
                + "WHERE a.procoid=" + oid;
        // The ordering column depends on the server. The loop below needs declaration order, with
        // the return row first.
        if (BaseParameter.hasPARAMNUM) {
            sql += "\n ORDER BY a.paramnum";
        } else {
            sql += "\n ORDER BY a.sequence";
        }
        try {
            pVec = baseConn.executeQuery(sql);
        } catch (SQLException e) {
            Logger.logFatal(0,
                    4002,
                    UniverLanguage.getString("LogicalBR.ProcDbObj.1"),
                    e);
        }
        //我们按照参数的先后顺序进行拼接
        int size = pVec.size();
        //第一行为返回值，其余行为参数
        String returnStr = "";
        // With no rows at all, the return type stays the empty string.
        if (size > 0) {
            Vector vector = (Vector) pVec.get(0);
            returnStr = ObjectConverter
                    .safeToStringNoNull(vector.get(7));
        }
        // Starting at 1 skips the return row.
        for (int i = 1; i < size; i++) {
            Vector a = (Vector) pVec.get(i);
            // The separator goes into both builders before every parameter except the first, so
            // FuncArguments and FuncArgTypes stay aligned.
            if (parameters.length() > 0) {
                parameters.append(',');
                typeString.append(",");
            }
            //参数名称
            String paramnameStr = a.get(4).toString();
            // Names starting with "$" are left out. A row with name "$1", mode "1", type INT4,
            // nullable "true", no default and ISNULL "false" yields "IN INT4 ".
            if (paramnameStr != null && !paramnameStr.startsWith("$")) {
                parameters.append(paramnameStr);
                parameters.append(' ');
            }
            //参数输入输出
            parameters.append(this.getInOut(a.get(1).toString()));
            parameters.append(' ');
            //参数类型
            String paramtypStr = ObjectConverter.safeToStringNoNull(a.get(7));
            if (paramtypStr != null) {
                parameters.append(paramtypStr);
                typeString.append(paramtypStr);
            }
            parameters.append(' ');
            //参数是否可以为空
            String nullableStr = a.get(2).toString();
            //参数类型是否为全空
            String typIsNullStr = a.get(3).toString();
            // Any nullable text other than "true" adds NOT NULL.
            if (!nullableStr.equals("true"))
                parameters.append("NOT NULL ");
            //参数默认值
            Object paramdefault = a.get(5);
            // DEFAULT NULL is written only when there is no default and the ISNULL column is
            // "true". A present default is wrapped in single quotes. For example, name a, mode
            // "2", type NUMERIC(10,2), nullable "false" and default 5 give "a OUT NUMERIC(10,2)
            // NOT NULL DEFAULT '5'".
            if (paramdefault == null) {
                if (typIsNullStr.equals("true"))
                    parameters.append("DEFAULT NULL");
            } else {
                parameters.append("DEFAULT '").append(paramdefault.toString()).append("'");
            }
        }
        // The type list, such as "INT4,NUMERIC(10,2)", is the signature that deleteImp uses for
        // DROP FUNCTION.
        this.funcData.setFuncArgTypes(typeString.toString());
        this.funcData.setFuncArguments(parameters.toString());
        this.funcData.setFuncReturn(returnStr);
        this.hasLoadParams = true;
    }

    /**
     * 获取类型的长度修饰
     */
    private String getTypeLength(String typeStr, String typeLen) throws OBaseException {
        String typeLength = null;
        try {
            // typeLen must parse as a long. If parsing fails, the exception goes to
            // Logger.logFatal, and should that return, the result is null.
            long length = Long.parseLong(typeLen);
            if (typeStr.equals("VARCHAR")
                    || typeStr.equals("CHAR")
                    || typeStr.equals("BINARY")
                    || typeStr.equals("VARBINARY")) {
                // For character and binary types, 4 is subtracted and the result is floored at 0.
                // For example, VARCHAR with "14" gives "(10)", and "3" gives "(0)".
                if (length > 4) {
                    length = length - 4;
                } else {
                    length = 0;
                }

                typeLength = "(" + length + ")";
            } else if (typeStr.equals("BIT")
                    || typeStr.equals("VARBIT")) {
                // A negative bit length is clamped to "(0)".
                if (length < 0) {
                    length = 0;
                }
                typeLength = "(" + length + ")";
            } else if (typeStr.equals("NUMERIC")
                    || typeStr.equals("DECIMAL")) {
                int scale = 0;
                int precision = 0;
                // -1 stands for the unconstrained form and is printed as (65535,65532).
                if (length == -1) {
                    precision = 65535;
                    scale = 65532;
                } else {
                    // After subtracting 4, the high 16 bits hold the precision and the low 16 bits
                    // the scale. For example, 655366 - 4 = 655362 = 10<<16 + 2, which gives
                    // "(10,2)". Types not listed return null.
                    length -= 4;
                    precision = (int) ((length >> 16) & 0xffff);
                    scale = (int) (length & 0xffff);
                }
                typeLength = "(" + precision + "," + scale + ")";
            } else {
                typeLength = null;
            }
        } catch (Exception e) {
            Logger.logFatal(0, 1002, e);
        }
        return typeLength;
    }

    /**
     * 参数输入输出
     *
     * @param inOutStr
     * @return
     */
    private String getInOut(String inOutStr) {
        // Mode "2" maps to OUT and "3" to INOUT. Null or any other value, including "1", maps to
        // IN.
        String inOut = "IN";
        if (inOutStr != null) {
            if (inOutStr.equals("2")) {
                inOut = "OUT";
            } else if (inOutStr.equals("3")) {
                inOut = "INOUT";
            }
        }
        return inOut;
    }

    /**
     * Needs funcData and its return text to be set, since the return text goes straight into the
     * regex matcher.
     */
    @Override
    public String getBaseDefine() throws OBaseException {
        StringBuilder buffer = new StringBuilder();
        if (funcData.isIsProcedure()) {
            buffer.append("CREATE OR REPLACE PROCEDURE ");
        } else {
            buffer.append("CREATE OR REPLACE FUNCTION ");
        }
        buffer.append(UniverStringUtil.toDBString(this.getFatherObj().getName()))
                .append(".").append(UniverStringUtil.toDBString(this.name))
                .append("(");
        // Null argument text still produces empty parentheses "()".
        if (funcData.getFuncArguments() == null) {
            buffer.append(")");
        } else {
            buffer.append(funcData.getFuncArguments()).append(")");
        }
        String schema = this.getFatherObj().getName();

        String returnValue = funcData.getFuncReturn();
        String returnType = "";
        // The pattern finds any text before a "(", so a return type with a modifier, such as
        // NUMERIC(10,2), is kept as is. Text without "(" is kept if it holds a "." or is a type
        // known to Types.getType. Otherwise it is qualified with the raw schema name, so mytype in
        // schema S becomes S.mytype.
        Pattern pattern = Pattern.compile(".*(?=\\()");
        Matcher matcher = pattern.matcher(returnValue);
        if (matcher.find()) {
            returnType = returnValue;
        } else {
            if (returnValue.contains(".") || Types.getType(returnValue.toUpperCase()) >= 0) {
                returnType = returnValue;
            } else {
                returnType = schema + "." + returnValue;
            }
        }
        // A set-returning routine gets "RETURNS setof T" even when it is a procedure. The
        // compatibility check applies only to the non-set case.
        if (funcData.isFuncRetSet()) {
            buffer.append(" RETURNS ").append("setof ").append(returnType);
        } else {
            if (LoginConnection.isOldProcedureCompatible() || !funcData.isIsProcedure()) {//存储过程确定不输出，function模式不管输出参不输出参都输出。

                buffer.append(" RETURNS ").append(returnType);
            }
        }
        // PIPELINED is written only when both the version flag and the routine's own flag are set.
        if (VersionCompare.BACKUP_FUNCTION_PIPELINED) {
            if (this.funcData.isPipelined()) {
                buffer.append(" PIPELINED ");
            }
        }
        // Function source goes through toQueryString, the same call the catalog queries use on
        // names inside quoted literals. Procedure source is appended unchanged.
        if (!funcData.isIsProcedure()) {
            buffer.append(" AS ")
                    .append(UniverStringUtil.toQueryString(funcData.getFuncSource()));
        } else {
            buffer.append(" AS ")
                    .append(funcData.getFuncSource());
        }
        // 仅函数或旧兼容模式下输出LANGUAGE子句
        if (!funcData.isIsProcedure() || LoginConnection.isOldProcedureCompatible()) {
            buffer.append(" LANGUAGE '").append(funcData.getFuncLanguage()).append("';");
        }
        return buffer.toString().trim();
    }

    @Override
    public String getTypeName() {
        // Procedures use this name as the object type in getAclDefine, where functions replace it
        // with FUNCTION.
        return "PROCEDURE";
    }

    // 清理基础定义的导出语句
    @Override
    protected void cleanBaseDefine() {
        super.cleanBaseDefine();

    }

    // 初始化自己的OID属性
    private void initOidOwn() throws OBaseException {
        // Looks up the OID only for objects that are already persistent.
        if (this.isPersistent()) {
            this.initOidImp();
        }
    }

    // 获得Oid
    @Override
    protected void initOidImp() throws OBaseException {
        // Uses the same filters as initBaseDefineImp, including f.OID = this.oid, so a match
        // re-reads the OID and owner of the row already identified. With no row, both stay
        // unchanged.
        Vector resultSet = null;
        String sql
                = "SELECT f." + "OID" + "," + "sys_get_userbyid(f."
                + "proowner"
                + ")" + " FROM "
                + "INFO_SCHEM.V_SYS_PROC" + " AS f "
                + ", "
                + "INFO_SCHEM.V_SYS_LANGUAGE"
                + " AS l "
                + " WHERE "
                + "proisfunc" + " in (0, 1)"
                + " AND "
                + "pronamespace" + "="
                + (this.getFatherObj().getOid())
                + " AND f." + "proname" + "='"
                + UniverStringUtil.toQueryString(this.name) + "'" + " AND f."
                + "prolang" + "=l."
                + "OID" + " AND l."
                + "lanname" + "='"
                + "ploscar" + "'" + " AND f."
                + "OID" + " = " + this.oid;

        try {
            resultSet = baseConn.executeQuery(sql);
        } catch (SQLException e) {
            Logger.logFatal(0,
                    4002,
                    UniverLanguage.getString("LogicalBR.ProcDbObj.4"),
                    e);
        }
        if (resultSet.size() > 0) {
            Vector tmpVector = (Vector) resultSet.get(0);
            // The OID text is parsed through Long. The owner's toString is taken directly.
            this.oid = new Long(tmpVector.get(0).toString()).longValue();
            this.owner = tmpVector.get(1).toString();
        }
    }

    // 给关联关系设置名称
    @Override
    protected void setNameInner(String aProcName) throws OBaseException {

    }

    @Override
    protected void initACLImp() throws OBaseException {
        // Uses the same row filter as initOidImp. It reads only the ACL text and stores "" when
        // the ACL is null.
        Vector resultSet = null;
        String sql =
                "SELECT array_out(f." + "proacl" + ")"
                + " FROM "
                + "INFO_SCHEM.V_SYS_PROC" + " AS f "
                + ", "
                + "INFO_SCHEM.V_SYS_LANGUAGE"
                + " AS l "
                + " WHERE "
                + "proisfunc" + " in (0, 1)"
                + " AND "
                + "pronamespace" + "="
                + (this.getFatherObj().getOid())
                + " AND f." + "proname" + "='"
                + UniverStringUtil.toQueryString(this.name) + "'" + " AND f."
                + "prolang" + "=l."
                + "OID" + " AND l."
                + "lanname" + "='"
                + "ploscar" + "'" + " AND f."
                + "OID" + " = " + this.oid;
        try {
            resultSet = baseConn.executeQuery(sql);
        } catch (SQLException e) {
            Logger.logFatal(0,
                    4002,
                    UniverLanguage.getString("LogicalBR.ProcDbObj.5"),
                    e);
        }
        if (resultSet.size() > 0) {
            Vector tmpVec = (Vector) resultSet.get(0);
            if (tmpVec.get(0) == null) {
                this.acl = "";
            } else {
                this.acl = tmpVec.get(0).toString();
            }
        }
    }

    /**
     * A routine has no children, so there is nothing to load.
     */
    @Override
    protected void initChildrenImp() throws OBaseException {

    }

    // 获得注释用定义
    @Override
    public String getCommentDefine() throws OBaseException {
        StringBuffer buffer = new StringBuffer();
        if (this.getComment() != null && this.getComment().length() != 0) {
            // Nothing is emitted when the comment is null or empty. The object is named as in
            // getAclDefine: schema-qualified, a function with its argument types.
            String arguments = "";
            if (!this.isProcedure()) {
                // The regex splits on commas that are not inside parentheses, so "a IN
                // NUMERIC(10,2),b IN INT4" gives two pieces. Empty argument text splits to one
                // empty piece, which reduces to "()". This needs FuncArguments to be non-null.
                for (String arg : this.funcData.getFuncArguments().trim().split(",(?![^(]*\\))")) {
                    arguments += (arguments.length() == 0 ? "" : ",") + argType(arg);
                }
                arguments = "(" + arguments + ")";
            }
            buffer.append(this.isProcedure() ? "COMMENT ON PROCEDURE " : "COMMENT ON FUNCTION ")
                    .append(UniverStringUtil.toDBString(this.getFatherObj().getName())).append(".")
                    .append(UniverStringUtil.toDBString(this.name)).append(arguments).append(" IS ").append("'").append(
                    UniverStringUtil.toSingleQuotationMarks(this.getComment())).append("';");
        }
        return buffer.toString();
    }

    // 删除数据库响应对象的实现
    @Override
    protected void deleteImp() throws OBaseException {

        // A procedure is dropped by its quoted schema and name alone. A function also needs its
        // type list, read through getFuncData, which may load the parameters first. CASCADE also
        // removes dependent objects.
        String sql = "DROP PROCEDURE \"" + this.getSchema().getName() + "\".\"" + this.getName() + "\" CASCADE;";
        if (!this.isProcedure()) {
            sql = "DROP FUNCTION \"" + this.getSchema().getName() + "\".\"" + this.getName() + "\"(" + this.getFuncData().getFuncArgTypes() + ") CASCADE;";
        }
        try {
            baseConn.executeUpdate(1,
                    sql);
        } catch (SQLException e) {
            // A failed drop is logged with code 5105 and the full statement.
            Logger.logFatal(1,
                    5105,
                    UniverLanguage.getString("LogicalBR.ProcDbObj.6") + sql,
                    e);
        }
    }

    // 子对象重新建立索引
    @Override
    protected void rebuildIndexForChildImp(BaseDbObj aChildDbObj) {
        // This and the child operations below only log a panic with their own code, since a
        // routine has no children. Any value returned afterwards is a placeholder.
        Logger.logPanic(1, 5026,
                UniverLanguage.getString("LogicalBR.ProcDbObj.7") +
                this +
                UniverLanguage.getString("LogicalBR.ProcDbObj.8"));
    }

    // 清空子对象
    @Override
    protected void cleanChildren() {
        Logger.logPanic(1, 5021,
                UniverLanguage.getString("LogicalBR.ProcDbObj.9") +
                this +
                UniverLanguage.getString("LogicalBR.ProcDbObj.10"));
    }

    @Override
    protected ArrayList getChildrenInner() throws OBaseException {
        Logger.logPanic(1, 5024,
                UniverLanguage.getString("LogicalBR.ProcDbObj.11") +
                this +
                UniverLanguage.getString("LogicalBR.ProcDbObj.12"));

        // we never can be reached here, so return null
        return null;
    }

    @Override
    protected BaseDbObj addChildInner(BaseDbObj aDbObj) throws OBaseException {
        Logger.logPanic(1, 5006,
                UniverLanguage.getString("LogicalBR.ProcDbObj.13") +
                this +
                UniverLanguage.getString("LogicalBR.ProcDbObj.14"));

        // we never can be reached here, so return null
        return null;

    }

    // 是否包含该子对象
    @Override
    public boolean isContainChild(BaseDbObj aChildDbObj) {
        Logger.logPanic(1, 5025,
                UniverLanguage.getString("LogicalBR.ProcDbObj.15") +
                this +
                UniverLanguage.getString("LogicalBR.ProcDbObj.16"));

        // we never can be reached here, so return false
        return false;
    }

    @Override
    protected BaseDbObj getChildImp(BaseDbObj aDbObj) throws OBaseException {

        Logger.logPanic(1, 5030,
                UniverLanguage.getString("LogicalBR.ProcDbObj.17") +
                this +
                UniverLanguage.getString("LogicalBR.ProcDbObj.18"));

        // we never can be reached here, so return null
        return null;
    }

    @Override
    protected void removeChildImp(BaseDbObj aDbObj) throws OBaseException {

        Logger.logPanic(1, 5031,
                UniverLanguage.getString("LogicalBR.ProcDbObj.19") +
                this +
                UniverLanguage.getString("LogicalBR.ProcDbObj.20"));

    }

    // 相关的getter方法
    public FuncData getFuncData() throws OBaseException {
        // For persistent objects this loads the whole definition when funcData is null; otherwise
        // it builds only the parameter text, and only once. Non-persistent objects get back
        // whatever setFuncData stored. If the catalog row is missing, the result stays null.
        if (this.isPersistent()) {
            if (this.funcData == null) {
                this.initBaseDefineImp();
            } else if (!hasLoadParams) {
                this.initProcParams();
                this.hasLoadParams = true;
            }
        }
        return funcData;
    }

    /**
     * hasLoadParams is not reset here. On a persistent object whose parameters were never loaded,
     * the next getFuncData writes catalog parameter text into this FuncData.
     */
    public void setFuncData(FuncData funcData) {
        this.funcData = funcData;
    }

    @Override
    public String getAclDefine() throws OBaseException {
        // This is the ACL text gathered by the object, which initACLImp or initBaseDefineImp fill
        // from the proacl column.
        String acl = getAcl();
        StringBuilder buffer = new StringBuilder();
        String schemaName = UniverStringUtil.toDBString(this.getFatherObj().getName());
        String procName = UniverStringUtil.toDBString(this.name);
        String objName = schemaName + "." + procName;
        String objType = this.getTypeName();
        String arguments = "";
        // A GRANT on a function must name its signature. Each argument is reduced to its type,
        // so "a IN INT4,b OUT NUMERIC(10,2) NOT NULL" becomes "(INT4,NUMERIC(10,2))". An empty
        // argument list gives "()". The grant runs right after the CREATE (save), when the object
        // is already persistent but still has the OID of the backup: funcData is read directly,
        // as in getBaseDefine, since getFuncData would reload the parameters by that stale OID.
        if (!this.isProcedure()) {
            objType = "FUNCTION";
            arguments = "(";
            String funcArguments = this.funcData.getFuncArguments().trim();
            if (!funcArguments.equals("")) {
                // A single argument has no comma and is handled without splitting. Commas inside
                // parentheses belong to a type.
                if (funcArguments.contains(",")) {
                    String[] args = funcArguments.split(",(?![^(]*\\))");
                    for (int i = 0; i < args.length; i++) {
                        String type = argType(args[i]);
                        arguments += (type + ",");
                    }
                    // Removes the trailing comma left by the loop.
                    arguments = arguments.substring(0, arguments.length() - 1);
                } else {
                    arguments += argType(funcArguments);
                }
            }
            arguments += ")";
        }
        // parseACL receives the ACL text and the object clause, for example FUNCTION
        // S.f(INT4,NUMERIC(10,2)), or PROCEDURE S.p without an argument list.
        buffer.append(UniverStringUtil.parseACL(acl, objType + " " + objName + arguments));
        return buffer.toString();
    }

    /**
     * The type of one argument as initProcParams writes it: "[name ]IN|OUT|INOUT type [NOT NULL ]
     * [DEFAULT ...]".
     */
    private static String argType(String argument) {
        // Two replaces trim the argument. "a OUT NUMERIC(10,2) NOT NULL DEFAULT '5'" loses "a OUT
        // " and then " NOT NULL DEFAULT '5'", leaving NUMERIC(10,2). The nameless "IN INT4 " is
        // trimmed and gives INT4.
        return argument.trim().replaceFirst("^(\\S+ )?(IN|OUT|INOUT) ", "")
                .replaceFirst("\\s*(NOT NULL\\s*)?(DEFAULT .*)?$", "");
    }

    /********************默认的Getter方法******************/
    public String getProcSource() {
        // These getters read funcData directly, without the lazy loading of getFuncData, so
        // funcData must already be filled.
        return this.funcData.getFuncSource();
    }

    public boolean isProcStrict() {
        return this.funcData.isFuncStrict();
    }

    public String getProcVolatility() {
        return this.funcData.getFuncVolatility();
    }

    /**
     * The comment, ACL and drop paths all use this flag to choose between procedure and function
     * syntax.
     */
    public boolean isProcedure() {
        return this.funcData.isIsProcedure();
    }
}

/*
 * Models one database schema as a node in a tree of catalog objects. It reads the schema's oid,
 * owner and ACL from the namespace catalog view and fills one TreeMap per kind of child:
 * procedures, sequences, tables, tables matching a name pattern, views, synonyms, packages and
 * types. Most getAllXxx accessors fill their map on first use, and only when the object is
 * persistent; getAllTableObjsLike instead reloads on every call. addChildInner, isContainChild,
 * getChildImp and removeChildImp route a child by its runtime class to the matching map, using the
 * same key rule as the loader: procedures are keyed "oid#name", views "schema.view", and every
 * other kind by bare name. The class also renders CREATE SCHEMA, COMMENT ON SCHEMA and DROP SCHEMA
 * ... CASCADE text, and builds a map of view-to-view dependencies.
 */
package com.fenvevo.bkrs.db;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.anywhere.UniverStringUtil;
import com.fenvevo.anywhere.db.util.SQLResult;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.util.BaseParameter;
import com.fenvevo.bkrs.util.ObjectConverter;
import com.fenvevo.bkrs.util.Types;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SchemaDbObj extends BaseDbObj {
    /**
     * Each child map starts null, meaning not loaded yet; the getters load only while it is null.
     * The loaders create the map, then upsert rows so that child objects from an earlier load are
     * reused rather than replaced.
     */
    private TreeMap allTableObjs=null;
    /**
     * Holds the result of the last name-pattern query; it is cleared and refilled on every
     * getAllTableObjsLike call, and its values are the instances taken from allTableObjs.
     */
    private TreeMap allTableObjsLike=null;
    /**
     * Keys are the schema name, a dot, and the view name, e.g. "S1.V1", not the bare view name.
     */
    private TreeMap allViewObjs=null;
    private TreeMap allSeqObjs=null;
    /**
     * Keys combine oid and name as "oid#name", so two rows with the same procedure name but
     * different oids stay separate entries.
     */
    private TreeMap allProcObjs=null;
    /**
     * Filled by initBaseDefineImp or initAclOwnerInfo, or set directly through setOwner; getOwner
     * queries only while this is still null.
     */
    protected String owner=null;
    private TreeMap allSynonymObjs=null;//是同义词对象
    private TreeMap allPackageObjs = null;
    private TreeMap allTypeObjs = null;

    public SchemaDbObj(BaseDbObj inFatherObj,String inName,boolean inisPersistent) throws OBaseException{
        super(inFatherObj,inName,inisPersistent);
    }
    public SchemaDbObj(BaseDbObj inFatherObj,String inName) throws OBaseException{
        super(inFatherObj,inName);
    }
    public SchemaDbObj(BaseDbObj inFatherObj) throws OBaseException{
        super(inFatherObj);
    }

    @Override
    protected void initBaseDefineImp() throws OBaseException{
        // Reads the namespace row for this schema name: its oid, the owner name resolved through
        // sys_get_userbyid, and the raw nspacl. The name is passed through toQueryString before it
        // is embedded in the string literal.
        final String sql = "SELECT OID as OID, sys_get_userbyid(nspowner) AS OWNER, nspacl as ACL " +
                " FROM INFO_SCHEM.V_SYS_NAMESPACE WHERE nspname = '" + UniverStringUtil.toQueryString(name) + "'";
        try{
            SQLResult sqlRs = baseConn.executeQueryGetSQLResult(0, sql);

            // An empty result means no namespace has this name; this is logged as fatal under code
            // 5150 before any column is read.
            if(sqlRs.isNull()){
                Logger.logFatal(0, 5150, UniverLanguage.getString("LogicalSchemaDbObj.9")+name);
            }
            // SQLResult rows are numbered from 1, so getObject(1, ...) reads the first and only
            // expected row.
            this.oid = ObjectConverter.convertToLong(sqlRs.getObject(1,"OID"));
            if(this.oid == null)
            {
                Logger.logFatal(0, 5150, UniverLanguage.getString("LogicalSchemaDbObj.11")+name+
                UniverLanguage.getString("LogicalSchemaDbObj.12"));
            }
            this.owner = ObjectConverter.convertToString(sqlRs.getObject(1,"OWNER"));
            // A missing or empty owner is logged as fatal. The ACL read next may stay null here,
            // whereas initAclOwnerInfo turns a null ACL into "".
            if(this.owner == null || this.owner.length() == 0){
                Logger.logFatal(0, 5150, UniverLanguage.getString("LogicalSchemaDbObj.14")+name+
                UniverLanguage.getString("LogicalSchemaDbObj.15"));
            }
            this.acl = ObjectConverter.convertToString(sqlRs.getObject(1,"ACL"));
        }catch(SQLException e){
            Logger.logFatal(0, 5150, UniverLanguage.getString("LogicalSchemaDbObj.17")+name,e);
        }
    }

    @Override
    public String getBaseDefine() throws OBaseException{
        // Example: name S1 and owner U1 give "CREATE SCHEMA " + toDBString("S1") + "
        // AUTHORIZATION " + toDBString("U1") + ";". Owner text beginning "unknown (UID=" marks an
        // unresolved user, so the AUTHORIZATION clause is left out.
        String strRet = "CREATE SCHEMA "+UniverStringUtil.toDBString(name)+" ";
        if(owner!=null&&owner.length()!=0&&!owner.startsWith("unknown (UID=")) {
            strRet += " AUTHORIZATION "+UniverStringUtil.toDBString(owner)+";";
        }
        
        return strRet;
    }

    /**
     * When the object is not persistent, this returns the field as it stands, which stays null
     * unless setAllProcObjs supplied a map.
     */
    public synchronized TreeMap getAllProcObjs() throws OBaseException{
        if (isPersistent()){
            if(allProcObjs==null){
                initAllProcObjs(null);
            }
        }
        return allProcObjs;
    }

    /**
     * The inTables filter takes effect only on the first load. Once the map exists, this and the
     * no-argument getter both return it whatever argument is passed, so a filtered first load
     * limits later callers too.
     */
    public synchronized TreeMap getAllProcObjs(ArrayList inTables) throws OBaseException{
        
        if (isPersistent())
        {
            if(allProcObjs==null)
            {
                initAllProcObjs(inTables);
            }
        }

        return allProcObjs;
    }

    /**
     * Builds one of two queries, then upserts a ProcDbObj per row and gives it a FuncData holding
     * language, return-set flag, source, volatility, procedure flag, return type and the pipelined
     * flag. The column positions read below depend on the select-list order of both queries.
     */
    protected synchronized void initAllProcObjs(ArrayList inTables) throws OBaseException{
        Vector arData=null;
        ProcDbObj procObj=null;
        // The existing map is reused and never cleared, so entries from an earlier load remain
        // even if those routines no longer appear in the result.
        if(allProcObjs==null){
            allProcObjs=new TreeMap();
        }

        String sql = "";
        // With a non-empty table list, only procedures used as trigger functions on those tables
        // are loaded; otherwise every procedure and function of the schema is loaded.
        if (inTables != null && inTables.size() != 0)
        {
            String sInString = "";
                // Builds a quoted IN list, e.g. ["A","B"] gives "'A','B'". The last element is
                // appended without a trailing comma, so the list must hold at least one element,
                // which the enclosing test ensures.
                for (int i = 0; i < inTables.size() - 1; i++)
                {
                    sInString += "'" + UniverStringUtil.toQueryString(String.valueOf(inTables.get(i))) + "',";
                }
                sInString += "'" + UniverStringUtil.toQueryString(String.valueOf(inTables.get(inTables.size() - 1))) + "'";

                // procedures attached as trigger functions on the given tables
                String sql1 = "select tgfoid from INFO_SCHEM.V_SYS_TRIGGER t1, INFO_SCHEM.V_SYS_CLASS t2, INFO_SCHEM.V_SYS_NAMESPACE t3 where"
                	+ " t3.nspname='" + UniverStringUtil.toQueryString(name)
                	+ "' and "
                	+ "t2.relnamespace = t3.OID and t2.relname in (" + sInString
                        + ") and t1.tgrelid = t2.oid";

                // Selects routines in the ploscar language with proisfunc = 0 in this schema whose
                // oid is among the trigger functions from sql1. The LIKE filter drops names
                // matching 'Trig_Proc_%', where each underscore in LIKE matches any single
                // character. The f.pipelined column is added only when hasPIPELINED is set.
                sql =
                        "select f.OID, f.proname as PROCNAME, \n"
                                + " f.prosrc,"
                                + "f.provolatile,"
                                + "f.proretset,"
                                + "l.lanname, \n "
                                + "f.proisfunc"
                                + ", sys_get_userbyid(f.proowner), array_out(f.proacl),prorettype"

                                +(BaseParameter.hasPIPELINED?", f.pipelined":"")

                                + " from "
                                + "INFO_SCHEM.V_SYS_PROC" + " as f, "
                                + "INFO_SCHEM.V_SYS_LANGUAGE"
                                + " as l "
                                + "\n where "
                                + "f." + "prolang"
                                + " = l.oid and "
                                + "\n l."
                                + "lanname"
                                + " = '"
                                + "ploscar"
                                + "' and "
                                + "\n f."
                                + "proisfunc"
                                + " = 0 and "

                                + "\n f."
                                + "pronamespace" + "=" + getOid() + " and "
                                + "\n f."
                                + "proname"
                                + " not like 'Trig_Proc_%'"
                                + " and "
                                + "\n f.oid in ("+sql1+")"
                                + " order by f."
                                + "proname";
        }
        else
        {
                // Same select list as the filtered query, but it admits proisfunc 0 and 1, so both
                // procedures and functions are returned. The schema oid is spliced in through the
                // @schemaoid@ placeholder below.
                sql =
                        " select"
                                + " f.OID,"
                                + "f.proname as PROCNAME,"
                                + "f.prosrc,"
                                + "f.provolatile,"
                                + "f.proretset,"
                                + "l.lanname, \n "
                                + "f.proisfunc"
                                + ", sys_get_userbyid(f.proowner), array_out(f.proacl),prorettype"
                                +(BaseParameter.hasPIPELINED?", f.pipelined":"")

                                + "\n from "
                                + "INFO_SCHEM.V_SYS_PROC" + " as f, "
                                + "INFO_SCHEM.V_SYS_LANGUAGE" + " as l "
                                + "\n where "
                                + "f." + "prolang"
                                + " = l.oid and "

                                + "l."
                                + "lanname"
                                + " = '"
                                + "ploscar"
                                + "' and "
                                + "proisfunc"
                                + " in (0, 1) and "
                                + "f." + "proname"
                                + " not like 'Trig_Proc_%' and "
                                + "f." + "pronamespace"
                                + "="
                                + "@schemaoid@"
                                + "  order by f."
                                + "proname";
                // replaceAll treats its first argument as a regex. The placeholder has no regex
                // metacharacters, and the oid's decimal digits need no escaping in the
                // replacement.
                sql = sql.replaceAll("@schemaoid@",String.valueOf(getOid()));
        }
        try{
            // executeQuery returns a Vector of row Vectors whose columns are indexed from 0 in
            // select-list order.
            Vector ver=baseConn.executeQuery(sql);
            for(int i=0;i<ver.size();i++){
                arData=(Vector)ver.get(i);
                Long procOid=ObjectConverter.convertToLong(arData.get(0));
                String procName = ObjectConverter.convertToString(arData.get(1));
                String funcSource = ObjectConverter.convertToString(arData.get(2));
                String funcVolatile = ObjectConverter.convertToString(arData.get(3));
                // Maps the volatility code: "v" gives VOLATILE and "i" gives IMMUTABLE; any other
                // code falls through to STABLE.
                if (funcVolatile.equals("v"))
                {
                    funcVolatile = "VOLATILE";
                }
                else if (funcVolatile.equals("i"))
                {
                    funcVolatile = "IMMUTABLE";
                }
                else
                {
                    funcVolatile = "STABLE";
                }

                // A null proretset becomes FALSE, so the later retset.booleanValue() call always
                // has a value.
                Boolean retset = ObjectConverter.convertToBoolean(arData.get(4));
                if (retset == null)
                {
                    retset = Boolean.FALSE;
                }
                String language = ObjectConverter.convertToString(arData.get(5));

                // A proisfunc of 0 marks a procedure; a null or any other value, such as 1 from
                // the unfiltered query, marks a function.
                Integer isfunc = ObjectConverter.convertToInteger(arData.get(6));
                boolean isproc = false;
                if (isfunc == null)
                {
                    isproc = false;
                }
                else if (isfunc.intValue() == 0)
                {
                    isproc = true;
                }
                else
                {
                    isproc = false;
                }
                String owner = ObjectConverter.convertToString(arData.get(7));
                String strAcl = ObjectConverter.safeToStringNoNull(arData.get(8));
                // Translates the return-type oid into a type name through Types.getTypeNameByOId.
                Integer typeoid = ObjectConverter.convertToInteger(arData.get(9));
                String typeName = Types.getTypeNameByOId(typeoid);
                Boolean pipelined = false;
                // Column 10 exists only when hasPIPELINED added f.pipelined to the select list, so
                // it is read under the same flag; otherwise pipelined stays false.
                if(BaseParameter.hasPIPELINED)pipelined = ObjectConverter.convertToBoolean(arData.get(10));
                // Rows without a name are logged and skipped, so they never produce a key.
                if (procName == null || procName.length() == 0)
                {
                    Logger.logError(1, 5153, UniverLanguage.getString("LogicalSchemaDbObj.30"));
                    continue;
                }
                // Example: oid 16384 and name P1 give the key "16384#P1". addChildInner,
                // isContainChild, getChildImp and removeChildImp rebuild keys in exactly this
                // form.
                String key = procOid + "#" + procName;

                // Reusing an existing ProcDbObj keeps references held elsewhere pointing at the
                // refreshed object instead of a stale copy.
                procObj=(ProcDbObj)allProcObjs.get(key);
                if(procObj==null){
                	procObj=new ProcDbObj(this,procName,true);
                    allProcObjs.put(key, procObj);
                }

                //get the func model data
                FuncData funcData = new FuncData();

                // A fresh FuncData replaces the previous one on every load, so it always reflects
                // the latest row.
                funcData.setFuncLanguage(language);
                funcData.setFuncRetSet(retset.booleanValue());
                funcData.setFuncSource(funcSource);
                funcData.setFuncVolatility(funcVolatile);
                funcData.setIsProcedure(isproc);
                funcData.setFuncReturn(typeName);
                funcData.setPipelined(pipelined);

                procObj.setOid(procOid);
                procObj.setFuncData(funcData);
                procObj.setAcl(strAcl);
                procObj.setOwner(owner);

            }
        }catch(SQLException e){
            // An SQL failure is logged as fatal; entries upserted before the failing point stay in
            // the map.
            Logger.logFatal(1, 5153, e);
        }
    }

    public synchronized TreeMap getAllSeqObjs() throws OBaseException
    {
        // Same lazy pattern as the procedure getter: the map loads once, only while persistent and
        // null.
        if (isPersistent()==true)
        {
            if (allSeqObjs==null)
            {
                initAllSeqObjs();
            }
        }
        return allSeqObjs;
    }
    /**
     * The table-name variant applies only when the map is still null. Once loaded, the map is
     * returned regardless of tableNames.
     */
    public synchronized TreeMap getAllSeqObjs(ArrayList tableNames) throws OBaseException
    {
        if (isPersistent()==true)
        {
            if (allSeqObjs==null)
            {
                initAllSeqObjs(tableNames);
            }
        }
        return allSeqObjs;
    }

    /**
     * Loads every sequence of the schema with its oid, owner, ACL and comment, and upserts each
     * one keyed by its bare name.
     */
    public synchronized void initAllSeqObjs() throws OBaseException
    {
        if (allSeqObjs==null)
        {
            allSeqObjs=new TreeMap();
        }
        SeqDbObj seqObj=null;
        Vector ver=null;
        // relkind 'S' selects sequences. The left join on objsubid = 0 picks up the object-level
        // comment while still returning sequences that have no comment, with a null description.
        String sql=(
            "SELECT "
            +"c.RELNAME as SEQNAME ,c.oid,"
            +"sys_get_userbyid(c.RELOWNER) as owner,array_out(c.RELACL) AS ACL " +
                     ",des.description"
            + "\n FROM " + "INFO_SCHEM.V_SYS_CLASS" + " c"
            + "\n left join  " + "INFO_SCHEM.V_SYS_DESCRIPTION" + " des on (des.objoid=c.oid and objsubid = 0)"
            + "\n WHERE "
            + "c.RELKIND" + "= 'S' AND "
            + "c.RELNAMESPACE " + "=" + getOid()
             );

        try{
            ver=baseConn.executeQuery(sql);
            for(int i=0;i<ver.size();i++){
                Vector arTemp=(Vector)ver.get(i);
                // safeToStringNoNull is used for the name, and the empty check below also catches
                // a row whose name converts to empty text.
                String seqName = ObjectConverter.safeToStringNoNull(arTemp.get(0));
                if (seqName == null||seqName.length()==0){
                    Logger.logError(1, 5154, UniverLanguage.getString("LogicalSchemaDbObj.39"));
                    continue;
                }
                seqObj = (SeqDbObj)allSeqObjs.get(seqName);
                if (seqObj == null)
                {
                    seqObj = new SeqDbObj(this, seqName, true);
                    allSeqObjs.put(seqName, seqObj);
                }
                seqObj.setOid(ObjectConverter.convertToLong(arTemp.get(1)).longValue());

                String owner = ObjectConverter.safeToStringNoNull(arTemp.get(2));
                seqObj.setOwner(owner);

                //set acl
                String acl = ObjectConverter.safeToStringNoNull(arTemp.get(3));
                seqObj.setAcl(acl);
                // The comment value is passed through safeToStringNoNull, then handed to the
                // sequence's setComment.
                seqObj.setComment(ObjectConverter.safeToStringNoNull(arTemp.get(4)));
            }

        }catch(SQLException e){
            Logger.logFatal(1, 5154, e);
        }
    }
   
    /**
     * Finds the sequences referenced by NEXTVAL in column defaults of the listed tables, and
     * replaces allSeqObjs with a new map of only those sequences. tableNames must be non-null and
     * non-empty, because the last element is read at index size() - 1.
     */
    public synchronized void initAllSeqObjs(ArrayList tableNames)
            throws OBaseException
    {
        SeqDbObj seqObj = null;
        // sequence name taken from NEXTVAL('schema.seq') in column defaults
        String reg = "(?<=NEXTVAL\\s{0,65535}\\(\\s{0,65535}')(\\s*\\w+\\s*\\.\\s*)?\\s*\\w+";
        TreeMap treeMap = new TreeMap();
        String sInString = "";
        for (int i = 0; i < tableNames.size() - 1; i++)
        {
            sInString += "'" + UniverStringUtil.toQueryString(String.valueOf(tableNames.get(i))) + "',";
        }
        sInString += "'" + UniverStringUtil.toQueryString(String.valueOf(tableNames.get(tableNames.size() - 1))) + "'";
        // Reads the default expressions (ADSRC) of every column belonging to the named tables in
        // this schema.
        String sql = "select " + "ADSRC"
                + " as SEQNAME from " + "INFO_SCHEM.V_SYS_ATTRDEF"
                + " where " + "ADRELID" + " in" + " (select "
                + "OID from " + "INFO_SCHEM.V_SYS_CLASS" + " where "
                + "RELNAMESPACE" + " = " + getOid()
                + " and " + "RELNAME" + " in(" + sInString + ")" + ");";

        try
        {
        	SQLResult sqlRs =
                baseConn.executeQueryGetSQLResult(
                        1, sql);
        	SQLResult.ColumnData cd = sqlRs.getColumn("SEQNAME");
            Pattern patt=Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
            for (int i = 1; i<=cd.getRowNum(); i++)
            {
                // The default text is uppercased before matching, so the captured schema and
                // sequence names are uppercase when they are compared and stored.
                Matcher matcher = patt.matcher(ObjectConverter.convertToString(cd.getObject(i)).toUpperCase());
                if(matcher.find()){
                    String seqName = matcher.group(0).trim();
                    // Example: "S1.SEQ_A" splits into schema "S1" and sequence "SEQ_A". A schema
                    // part that is not exactly equal to this.name is logged as fatal and the
                    // method returns, which skips the final assignment and leaves allSeqObjs
                    // unchanged.
                    if (seqName.indexOf(".") != -1)
                    {
                        String[] strSplit = seqName.split("\\.");
                        String schemaName = strSplit[0];
                        seqName = strSplit[1];
                        if (!schemaName.equals(name))
                        {
                            Logger.logFatal(0, 7004, UniverLanguage.getString("LogicalSchemaDbObj.100"));
                            return;
                        }
                    }else{
                        // An unqualified name is checked against this schema's catalog for a
                        // sequence (relkind 'S') of that exact name. If none exists, the method
                        // logs as fatal and returns early, again leaving allSeqObjs as it was.
                        String sql1 = "SELECT "
                        + "RELNAME"
                        + " as SEQNAME " + " FROM "
                        + "INFO_SCHEM.V_SYS_CLASS" + " WHERE "
                        + "RELNAMESPACE" + "="
                        + getOid() + " AND "
                        + "RELKIND" + "= '"
                        + "S" + "' AND "
                        + "RELNAME" + " = '"
                        + UniverStringUtil.toQueryString(seqName) + "';";
                        try{
                            // Reusing sqlRs does not disturb the outer loop, which iterates cd,
                            // taken before this reassignment.
                            sqlRs =
                                baseConn.executeQueryGetSQLResult(
                                        1, sql1);
                            SQLResult.ColumnData col = sqlRs.getColumn("SEQNAME");
                            if (col.getRowNum()==0){
                                Logger.logFatal(0, 7004, UniverLanguage.getString("LogicalSchemaDbObj.104")+"："+seqName);
                                return;
                            }
                        }catch(SQLException se){
                            Logger.logFatal(1, 5154, se);
                        }
                    }
                    // The existing SeqDbObj is reused when allSeqObjs already has this name.
                    // Several defaults that reference one sequence collapse into a single TreeMap
                    // entry.
                    seqObj=null;
                    if (allSeqObjs!=null)
                    {
                        seqObj=(SeqDbObj)allSeqObjs.get(seqName);
                    }
                    if (seqObj==null)
                    {
                        seqObj=new SeqDbObj(this,seqName,true);
                    }
                    treeMap.put(seqName, seqObj);
                }
            }
        }
        catch (SQLException sqle)
        {
            Logger.logFatal(1, 5154, sqle);
        }
        // The swap happens only after every row has been checked, so an early return keeps the
        // previous map.
        allSeqObjs = treeMap;
    }

    /**
     * Loads on first access only while persistent and null; otherwise returns the field as it
     * stands.
     */
    public synchronized TreeMap getAllTableObjs() throws OBaseException{
        if (isPersistent()==true){
            if(allTableObjs==null){
                initAllTableObjs();
            }
        }

        return allTableObjs;
    }

    /**
     * Loads tables of relkind r, T, t or f in this schema, with owner, tablespace, segment storage
     * values and comment, upserting each TableDbObj by its bare name.
     */
    public synchronized void initAllTableObjs() throws OBaseException{
        if(allTableObjs==null){
            allTableObjs=new TreeMap();
        }

        Vector ver=new Vector();
        TableDbObj tableObj=null;
        String sql="";
        Vector arData=null;

        // The table query is built only when the oid is known; a null oid is logged as fatal under
        // code 5151.
        if(oid==null)
        {
            Logger.logFatal(1,5151,"模式的oid为null");
        }else{

            // The inner select gathers per-table catalog values; the INITIAL, NEXT and MAX segment
            // figures are divided by 1024 in SQL. The outer left join attaches the object-level
            // comment (objsubid = 0) while keeping tables that have none.
            sql = " select t.*,"
                + "desc.description"
                + " \n from " + " (select \n c." + "relname"
                + " as TABLENAME, \n "
                + "c.OID"
                + " AS OID, \n "
                + "c.relkind"
                + " AS RELKIND, \n "
                + "INFO_SCHEM.SYS_GET_USERBYID(C.RELOWNER)"
                +" AS TABLEOWNER , \n "
                + "INFO_SCHEM.SYS_GET_TABLESPACE_NAME(C.OID)"
                +" AS TABLESPACE_NAME, \n "
                + "INFO_SCHEM.SYS_GET_SEG_INIT(C.RELSID)/1024"
                + " AS INITIAL_EXTENT, \n "
                + "INFO_SCHEM.SYS_GET_SEG_NEXT(C.RELSID)/1024"
                + " AS NEXT_EXTENT,  \n "
                + "INFO_SCHEM.SYS_GET_SEG_MAXSIZE(C.RELSID)/1024"
                + " AS MAX_EXTENTS, \n "
                + "INFO_SCHEM.SYS_GET_SEG_PCTINCREASE(C.RELSID)"
                + " AS PCT_INCREASE, \n "
                + "INFO_SCHEM.SYS_GET_SEG_PCTUSED(C.RELSID)"
                + " AS PCT_USED, \n "
                + "INFO_SCHEM.SYS_GET_SEG_PCTFREE(C.RELSID)"
                + " AS PCT_FREE, \n "
                + "INFO_SCHEM.SYS_GET_SEG_BUFFER_SCHEME(C.RELSID)"
                + " AS BUFFER_POOL \n "
                + "from "+"INFO_SCHEM.V_SYS_CLASS"+" C ,"+"INFO_SCHEM.v_SYS_NAMESPACE"+" N  where N.OID = C.RELNAMESPACE"+
                " \n and (c.RELKIND='r' or c.RELKIND ='T' or c.RELKIND = 't' or c.RELKIND='f')" + " and "
                + "c.RELNAMESPACE"
                + "="
                + oid.longValue()
                + " ) t" + " \n "
                + "left join " + "INFO_SCHEM.V_SYS_DESCRIPTION" + " desc on (desc.objoid=t.oid"
                + " and " + "objsubid" + " = 0) ";
        }
        try{
            ver=baseConn.executeQuery(sql);
            for(int i=0;i<ver.size();i++){
                arData=(Vector)ver.get(i);
                // Columns 0 to 11 follow the inner select order, and column 12 is the description
                // added by the outer select.
                String tableName = ObjectConverter.convertToString(arData.get(0));

                Long tableOid = ObjectConverter.convertToLong(arData.get(1));

                String type = ObjectConverter.convertToString(arData.get(2));

                String owner = ObjectConverter.convertToString(arData.get(3));

                String table_space=ObjectConverter.convertToString(arData.get(4));

                String initial_extent=ObjectConverter.convertToString(arData.get(5));

                String next_extent=ObjectConverter.convertToString(arData.get(6));

                String max_extent=ObjectConverter.convertToString(arData.get(7));

                String pct_increase=ObjectConverter.convertToString(arData.get(8));

                String pct_used=ObjectConverter.convertToString(arData.get(9));

                String pct_free=ObjectConverter.convertToString(arData.get(10));

                String buffer_pool=ObjectConverter.convertToString(arData.get(11));

                String strComment = ObjectConverter.convertToString(arData.get(12));

                // Rows without a name are logged and skipped before any map access.
                if(tableName==null||tableName.length()==0){
                    Logger.logError(1,5151,UniverLanguage.getString("LogicalSchemaDbObj.47"));
                    continue;
                }
                // Upserting keeps existing TableDbObj instances, so the setters below refresh them
                // in place.
                tableObj=(TableDbObj)allTableObjs.get(tableName);
                if(tableObj==null){
                    tableObj=new TableDbObj(this,tableName,true);
                    allTableObjs.put(tableName,tableObj);
                }
                //those should be updated together with table object
                tableObj.setType(type);
                tableObj.setOid(tableOid);
                tableObj.setOwner(owner);
                tableObj.setTableSpace(table_space);
                tableObj.setTableSegmentInit(initial_extent);
                tableObj.setTableSegmentNext(next_extent);
                tableObj.setTableSegmentMax(max_extent);
                tableObj.setTablePctFree(pct_free);
                tableObj.setTablePctUsed(pct_used);
                tableObj.setTableBufferPool(buffer_pool);
                tableObj.setComment(strComment);
            }

        }catch(SQLException e){
            Logger.logFatal(1, 5250, 
            		UniverLanguage.getString("LogicalSchemaDbObj.48")+name+UniverLanguage.getString("LogicalSchemaDbObj.49"), e);
        }
    }
    
    /**
     * When persistent, this reloads on every call, clearing first so matches from an earlier
     * pattern do not linger. When not persistent, the field is returned as it stands, possibly
     * null.
     */
    public synchronized TreeMap getAllTableObjsLike(String likePattern) throws OBaseException{
        if (isPersistent()&&allTableObjsLike==null){
            initAllTableObjsLike(likePattern);
        }else if(isPersistent()&&allTableObjsLike!=null){
        	allTableObjsLike.clear();
            initAllTableObjsLike(likePattern);
        }
    
        return allTableObjsLike;
    }
    public synchronized void initAllTableObjsLike(String likePattern) throws OBaseException{
        if(allTableObjsLike==null){
            allTableObjsLike=new TreeMap();
        }

        TableDbObj tableObj=null;
        // Selects table names in this schema that match likePattern with SQL LIKE, e.g. "T%"
        // returns names beginning with T; the pattern goes through toQueryString first.
        String sql = "select "
        + "tablename" + " as TABLENAME "
        + " from " + "INFO_SCHEM.V_SYS_table"
        + " where " + "schemaname"
        + "='" + UniverStringUtil.toQueryString(name)+"' and "+"TABLENAME"+" like '"+UniverStringUtil.toQueryString(likePattern) + "';";
        try{
	            SQLResult sqlRs =
	                baseConn.executeQueryGetSQLResult(
	                        1, sql);
	        	SQLResult.ColumnData cd = sqlRs.getColumn("TABLENAME");
            for (int i = 1; i<=cd.getRowNum(); i++)
            {
                String tableName = ObjectConverter.convertToString(cd.getObject(i));

                if (tableName == null || tableName.length() == 0)
                {
                    Logger.logError(1, 5151, UniverLanguage.getString("LogicalSchemaDbObj.58"));
                    continue;
                }
                // Tables are not built here. If a name is absent from allTableObjs, getTableDbObj
                // returns null and that null is stored as the map value.
                tableObj = (TableDbObj) allTableObjsLike.get(tableName);
                if (tableObj == null)
                {
                    // the schema's loaded table (owner, type, tablespace, comment), as an exact name gets
                    tableObj = getTableDbObj(tableName);
                    allTableObjsLike.put(tableName, tableObj);
                }

            }

        }catch(SQLException e){
            Logger.logFatal(1, 4002, 
            		UniverLanguage.getString("LogicalSchemaDbObj.59")+name+UniverLanguage.getString("LogicalSchemaDbObj.60"), e);
        }
    }

    /**
     * Same lazy load as the other getters, but this one is not synchronized.
     */
    public TreeMap getAllViewObjs() throws OBaseException
    {
        if (isPersistent())
        {
            if (allViewObjs == null)
            {
                initAllViewObjs();
            }
        }
        return allViewObjs;
    }

    /**
     * Loads synonyms on first access while persistent; the map holds synonym objects keyed by bare
     * name.
     */
    public TreeMap getAllSynonymObjs() throws OBaseException
    {
        if (isPersistent())
        {
            if (allSynonymObjs == null)
            {
                initAllSynonymObjs();
            }

        }
        return allSynonymObjs;
    }

    /**
     * Queries only when persistent and the owner is still unknown; the call also refreshes the ACL
     * as a side effect.
     */
    public String getOwner() throws OBaseException
    {
        if (isPersistent() && owner == null)
        {
            initAclOwnerInfo();
        }

        return owner;
    }

    /**
     * Loads packages on first access while persistent and the map is null.
     */
    public TreeMap getAllPackageObjs() throws OBaseException
    {
        if (isPersistent())
        {
            if (allPackageObjs == null)
            {
                initAllPackageObjs();
            }
        }
        return allPackageObjs;
    }

    /**
     * Loads class rows of relkind 'p' in this schema as packages, sets each package's ACL and oid,
     * then calls initOidImp on it.
     */
    public synchronized void initAllPackageObjs() throws OBaseException
    {
        if (this.allPackageObjs == null)
        {
            this.allPackageObjs = new TreeMap();
        }
        PackageDbObj packObj = null;
        String sql = "SELECT " + "RELNAME"
              + " PACK_NAME,"
              + "OID" + "," + "RELACL"
              + " FROM " + "INFO_SCHEM.V_SYS_CLASS" + " where " + "RELNAMESPACE" + " = " + oid + " AND "
              + "RELKIND" + " = '" + "p" + "'";
        try
        {
            SQLResult sqlRs =
                baseConn.executeQueryGetSQLResult(
                        1, sql);
        	SQLResult.ColumnData packNames = sqlRs.getColumn("PACK_NAME");
        	SQLResult.ColumnData packOID = sqlRs.getColumn("OID");
        	SQLResult.ColumnData packAcl = sqlRs.getColumn("RELACL");
            // This loop bounds on sqlRs.getRowNum(), and the three columns are read row by row
            // from index 1.
            for (int i = 1; i <= sqlRs.getRowNum(); i++)
            {
                String packName = ObjectConverter.convertToString(packNames.getObject(i));
                Long packOid = ObjectConverter.convertToLong(packOID.getObject(i));
                String strAcl = ObjectConverter.convertToString(packAcl.getObject(i));
                if (packName == null || packName.length() == 0)
                {
                    Logger.logError(1, 5152,UniverLanguage.getString("LogicalSchemaDbObj.69"));
                    continue;
                }

                packObj = (PackageDbObj) allPackageObjs.get(packName);
                if (packObj == null)
                {
                    packObj = new PackageDbObj(this, packName, true);
                    allPackageObjs.put(packName, packObj);
                }
                packObj.setAcl(strAcl);
                packObj.setOid(packOid);
                // initOidImp runs after setOid, so it sees the oid just read from the row.
                packObj.initOidImp();
            }
        }
        catch (SQLException e)
        {
            Logger.logFatal(0, 5009, e);
        }
    }
    /**
     * Lazy load for types; like the other getters here, it is not synchronized.
     */
    public TreeMap getAllTypeObjs() throws OBaseException
    {
        if (isPersistent())
        {
            if (allTypeObjs == null)
            {
                initAllTypeObjs();
            }
        }
        return allTypeObjs;
    }
    /**
     * Loads entries of SYS_PL_OBJ whose TYPNAMESPACE equals this schema's oid. Each TypeDbObj gets
     * its ACL, oid and owner set, then initDefine is called on it immediately.
     */
    public void initAllTypeObjs() throws OBaseException
    {
        if (this.allTypeObjs == null)
        {
            this.allTypeObjs = new TreeMap();
        }
        TypeDbObj typeObj = null;
        String sql = "SELECT " + "NAME"
              + ","+"OID"+"," + "OWNER" + "," + "TYPACL"
              + " FROM "+"INFO_SCHEM.SYS_PL_OBJ"+" WHERE "+"TYPNAMESPACE" + "= " + oid;
        try
        {
        	SQLResult sqlRs =
                baseConn.executeQueryGetSQLResult(
                        1, sql);
            for (int i = 1; i <= sqlRs.getRowNum(); i++)
            {
            	// Each column is looked up by name on every row; the values come from the same
            	// 1-based row index i.
            	String typeName = ObjectConverter.convertToString(sqlRs.getColumn("NAME").getObject(i));
                Long typeOid = ObjectConverter.convertToLong(sqlRs.getColumn("OID").getObject(i));
                String owner = ObjectConverter.convertToString(sqlRs.getColumn("OWNER").getObject(i));
                String strAcl = ObjectConverter.convertToString(sqlRs.getColumn("TYPACL").getObject(i));
                if (typeName == null || typeName.length() == 0)
                {
                    Logger.logError(1, 5152,UniverLanguage.getString("LogicalSchemaDbObj.70"));
                    continue;
                }

                typeObj = (TypeDbObj) allTypeObjs.get(typeName);
                if (typeObj == null)
                {
                	typeObj = new TypeDbObj(this, typeName, true);
                	allTypeObjs.put(typeName, typeObj);
                }
                typeObj.setAcl(strAcl);
                typeObj.setOid(typeOid);
                typeObj.setOwner(owner);
                typeObj.initDefine();
            }
        }
        catch (SQLException e)
        {
        	// A "permission denied" failure, found by matching the lowercased localized message,
        	// is logged as warning 9105 instead of fatal. Types loaded before the failure stay in
        	// the map.
        	if(e.getLocalizedMessage().toLowerCase().contains("permission denied")){
    			Logger.logWarning(1, 9105,e.getLocalizedMessage());
    		}else Logger.logFatal(0, 5009, e);
        }
    }

    /**
     * Loads view names of this schema, joined to the class catalog by name and namespace oid,
     * excluding DBA_JOBS, sorted by view name. Only names are recorded here.
     */
    public void initAllViewObjs() throws OBaseException{
        if(allViewObjs==null){
            allViewObjs=new TreeMap();
        }

        String sql = "select "
            + "viewname" + " AS " +
            	"VIEWNAME" + " "
            + " from " + "INFO_SCHEM.V_SYS_views, INFO_SCHEM.V_SYS_CLASS c"
            + " where " + "schemaname"
            + "='" + UniverStringUtil.toQueryString(name) + "' and "
            + "viewname" + " != 'DBA_JOBS'"
            + "and c.RELNAME = "+"VIEWNAME"+" and c.RELNAMESPACE = "+oid+ " order by " + "viewname";
        try
        {
            SQLResult sqlRs =
                baseConn.executeQueryGetSQLResult(
                        1, sql);
        	SQLResult.ColumnData cd = sqlRs.getColumn("VIEWNAME");
        	
            for (int i = 1; i <= cd.getRowNum(); i++)
            {
                String viewName = ObjectConverter.convertToString(cd.getObject(i));
                if (viewName == null || viewName.length() == 0)
                {
                    Logger.logError(1, 5152,UniverLanguage.getString("LogicalSchemaDbObj.68"));
                    continue;
                }
                // Views are keyed "schema.view", e.g. "S1.V1". Any lookup in allViewObjs must
                // build its key with name + "." + viewName.
                if (allViewObjs.get(name + "." + viewName) == null)
                {
                    ViewDbObj viewObj = new ViewDbObj(this, viewName, true);
                    allViewObjs.put(name + "." + viewName, viewObj);
                }
            }
        }
        catch (SQLException e)
        {
            Logger.logFatal(0, 5009, e);
        }
    }
    
    /**
     * Links each view of this schema, through its rewrite rule in sys_rewrite, to other views that
     * dependency rows of that same rule reference. GROUP BY collapses duplicate pairs, and the
     * result is ordered by view name.
     */
    public Map<String, List<String>> getViewDepend() throws OBaseException{
         Statement st=null;
         ResultSet rs=null;
         // Example: view V1 in schema S1 depending on S2.V0 and S1.V2 gives {"S1.V1": ["S2.V0",
         // "S1.V2"]}. The map is empty when no dependencies exist, and holds the rows read so far
         // if the query fails.
         Map<String, List<String>> dependMap=new HashMap();
         StringBuffer sbSql=new StringBuffer();
         sbSql.append("select pb.relname viewname,c.ev_class oid,pc.oid parent_oid,pc.relname parent_viewname,f. nspname parent_schemaname from INFO_SCHEM.sys_depend a, INFO_SCHEM.sys_depend b, INFO_SCHEM.sys_class pc,");
         sbSql.append("INFO_SCHEM.sys_class pb, INFO_SCHEM.sys_rewrite c, INFO_SCHEM.V_SYS_NAMESPACE f  where b.deptype='i'"+
        "and c.ev_class in (select oid from INFO_SCHEM.V_SYS_CLASS where RELNAME in(");
         sbSql.append("select v.viewname from INFO_SCHEM.V_SYS_views as v where v.schemaname = '" + UniverStringUtil.toQueryString(this.name) + "'");
         sbSql.append(") and relkind ='v') and pc.relkind ='v'"+
        "and a.objid=b.objid   and a.refobjid<>b.refobjid");
         sbSql.append(" and pc.oid=a.refobjid  and c.oid=b.objid and pb.oid =c.ev_class and pc.relnamespace = f. oid group by c.ev_class,pc.oid, pc.relname,pb.relname,f. NSPNAME");
         sbSql.append(" order by viewname");
        
         try
        {
        	// A raw JDBC Statement on the underlying connection is used here, so this method must
        	// close the result set and statement itself in finally.
        	st=this.baseConn.getConnection().createStatement();
        	rs=st.executeQuery(sbSql.toString());
            while(rs.next())
            {
            	String viewName=rs.getString("viewname");
            	String parentSchemaName = rs.getString("parent_schemaname");
            	viewName = this.name+"."+viewName;
            	List<String> vs=null;
            	// The first dependency of a view starts a new list and later ones append to it;
            	// put runs every time, which is harmless for an existing list.
            	if(dependMap.get(viewName)==null)
            	{
            		vs=new ArrayList();
            		vs.add(parentSchemaName+"."+rs.getString("parent_viewname"));
            	}else{
            		vs=dependMap.get(viewName);
            		vs.add(parentSchemaName+"."+rs.getString("parent_viewname"));
            	}
            	dependMap.put(viewName, vs);
            }
         }catch (SQLException e)
         {
        	 // As in initAllTypeObjs, a "permission denied" message gives a warning instead of a
        	 // fatal log.
        	 if(e.getLocalizedMessage().toLowerCase().contains("permission denied")){
     			Logger.logWarning(1, 9105,e.getLocalizedMessage());
     		}else Logger.logFatal(1, 5105, UniverLanguage.getString("LogicalSchemaDbObj.101")+sbSql, e);
         }finally{
				// The nested finally makes sure the statement is closed even when closing the
				// result set throws.
				try {
					if(rs!=null)
						rs.close();
				} catch (SQLException e) {
					Logger.logFatal(0, 1002, e);
				}finally{
					if(st!=null)
						try {
							st.close();
						} catch (SQLException e) {
							Logger.logFatal(0, 1002, e);
						}
				}
         }
        
         return dependMap;
         
    }

    //for init all synonyms data in a schemadbobj
    public void initAllSynonymObjs() throws OBaseException
    {
        // Records only synonym names, keyed by bare name. Existing entries are kept and new names
        // are added.
        if (allSynonymObjs == null)
        {
            allSynonymObjs = new TreeMap();
        }
        SynonymDbObj synonymObj = null;
        // Selects synonym names whose SYNONYM_NSPNAME equals this schema's oid.
        String sql = "select "
            + "SYNONYM_NAME" + " AS SYNONYMNAME "
            + " from " + "INFO_SCHEM.V_SYS_SYNONYMS"
            + " where " + "SYNONYM_NSPNAME"
            +" ="+ oid;
        try
        {
            SQLResult sqlRs =
                baseConn.executeQueryGetSQLResult(
                        1, sql);
        	SQLResult.ColumnData cd = sqlRs.getColumn("SYNONYMNAME");
            for (int i = 1; i <= cd.getRowNum(); i++)
            {
                String synonymName = ObjectConverter.convertToString(cd.getObject(i));
                if (synonymName == null || synonymName.length() == 0)
                {
                    Logger.logError(1, 5152,UniverLanguage.getString("LogicalSchemaDbObj.68"));
                    continue;
                }
                if (allSynonymObjs.get(synonymName) == null)
                {
                    synonymObj = new SynonymDbObj(this, synonymName, true);
                    allSynonymObjs.put(synonymName, synonymObj);
                }
            }
        }
        catch (SQLException e)
        {
            Logger.logFatal(0, 5009, e);
        }
    }
    /**
     * Schemas hang directly under a DataBaseObj in the object tree.
     */
    @Override
    public Class getFatherClass()
    {
        return DataBaseObj.class;
    }

    /**
     * final, so subclasses cannot change the reported type name "SCHEMA".
     */
    @Override
    public final String getTypeName()
    {
        return "SCHEMA";
    }
    /**
     * The setters replace a whole map. Because the getters load only while a map is null, a
     * supplied map stops any later lazy load from the database.
     */
    public void setAllProcObjs(TreeMap procs){
    	allProcObjs=procs;
    }
    public void setAllSeqObjs(TreeMap seqs){
    	allSeqObjs=seqs;
    }
    public void setAllTableObjs(TreeMap tables){
       allTableObjs=tables;
    }
    public void setAllViewObjs(TreeMap views){
       allViewObjs=views;
    }
    /**
     * A non-null owner set here stops getOwner from querying the catalog.
     */
    public void setOwner(String owner){
    	this.owner=owner;
    }

    /**
     * Example: schema S1 with comment "note" gives "COMMENT ON SCHEMA " + toDBString("S1") + " IS
     * 'note';". The comment text is first passed through toSingleQuotationMarks.
     */
    @Override
    public String getCommentDefine()  throws OBaseException {
        StringBuffer sbRet = new StringBuffer();
        //if comment is empty, no comment statement is generated
        if (this.getComment() != null && this.getComment().length() != 0)
        {
        	sbRet.append("COMMENT ON SCHEMA ").append(UniverStringUtil.toDBString(this.name)).append(" IS ").
            append("'").append(UniverStringUtil.toSingleQuotationMarks(this.getComment())).append("';");
        }

        return sbRet.toString();
    }

    /**
     * Only delegates to the base class; the child maps are left untouched.
     */
    @Override
    protected void cleanBaseDefine(){
        super.cleanBaseDefine();
    }

    //get the oid from it
    @Override
    protected void initOidImp() throws OBaseException{
        // The query runs only while the oid is unknown, so once set it is never re-read. It checks
        // for a missing row and a null oid the same way initBaseDefineImp does.
        if (this.oid == null)
        {
        final String sql = "SELECT OID as OID FROM INFO_SCHEM.V_SYS_NAMESPACE WHERE nspname = '"
                           + UniverStringUtil.toQueryString(name) + "'";
        try{
        SQLResult sqlRs = baseConn.executeQueryGetSQLResult(0, sql);

        if(sqlRs.isNull()){
            Logger.logFatal(0, 5150,
                            UniverLanguage.getString("LogicalSchemaDbObj.80") + name);
        }

        this.oid = ObjectConverter.convertToLong(sqlRs.getObject(1, "OID"));

        if (this.oid == null)
        {
            Logger.logFatal(0, 5150,
                            UniverLanguage.getString("LogicalSchemaDbObj.82") +
                            name + UniverLanguage.getString("LogicalSchemaDbObj.83"));
        }
    }
    catch (SQLException e)
    {
        Logger.logFatal(0, 5150,
                        UniverLanguage.getString("LogicalSchemaDbObj.84") + name, e);
    }
        }
    }
    /**
     * inNewName is not used. The base definition is loaded only while the name is still null.
     */
    @Override
    protected void setNameInner(String inNewName) throws OBaseException{
        if(name==null){
            initBaseDefineImp();
        }
    }
    //do nothing
    @Override
    protected void rebuildIndexForChildImp(BaseDbObj inObj) throws OBaseException {}
    /**
     * Intentionally empty, so every child map keeps its entries.
     */
    @Override
    protected void cleanChildren(){}
    /**
     * Loading the ACL also refreshes the owner, because both come from one namespace query.
     */
    @Override
    protected void initACLImp() throws OBaseException
    {
        initAclOwnerInfo();
    }

    /**
     * Unlike initBaseDefineImp, a missing namespace row is not logged: acl and owner simply stay
     * as they were. A null ACL becomes "".
     */
    private void initAclOwnerInfo() throws OBaseException
    {
        final String sql =
                "SELECT nspacl as ACL, sys_get_userbyid(nspowner) AS OWNER FROM INFO_SCHEM.V_SYS_NAMESPACE WHERE nspname = '" +
                UniverStringUtil.toQueryString(name) + "'";
        try
        {
            SQLResult sqlRs = baseConn.executeQueryGetSQLResult(0, sql);

            if (sqlRs.isNull() == false)
            {
                this.acl = ObjectConverter.convertToString(sqlRs.getObject(1,
                        "ACL"));
                if (this.acl == null)
                {
                    this.acl = "";
                }
                this.owner = ObjectConverter.convertToString(sqlRs.getObject(1,
                        "OWNER"));
                if (this.owner == null || this.owner.length() == 0)
                {
                    Logger.logFatal(0, 5150,
                                    UniverLanguage.getString("LogicalSchemaDbObj.96") + name +
                                    UniverLanguage.getString("LogicalSchemaDbObj.97"));
                }
            }
        }
        catch (SQLException e)
        {
            Logger.logFatal(0, 5150,
                            UniverLanguage.getString("LogicalSchemaDbObj.98") + name, e);
        }
    }

    /**
     * Eagerly loads four kinds: procedures (unfiltered), sequences, tables and views. Synonyms,
     * packages and types stay lazy until their getters or lookups run.
     */
    @Override
    protected void initChildrenImp() throws OBaseException
    {
        initAllProcObjs(null);
        initAllSeqObjs();
        initAllTableObjs();
        initAllViewObjs();
    }

    //always returns a new list of the children
    @Override
    public ArrayList getChildrenInner() throws OBaseException{
        // Order is procedures, sequences, tables, views; synonyms, packages and types are not
        // included in this list.
        ArrayList arAll = new ArrayList(getAllProcObjs().values());
        arAll.addAll(getAllSeqObjs().values());
        arAll.addAll(getAllTableObjs().values());
        arAll.addAll(getAllViewObjs().values());
        return arAll;
    }
    /**
     * Stores a child in the map for its class and returns the object it replaced, or null. When
     * persistent, the map is loaded first; otherwise the getter would find a non-null map holding
     * only this child and never load the rest. A class not listed here, such as SynonymDbObj, is
     * not stored.
     */
    @Override
    protected BaseDbObj addChildInner(BaseDbObj inObj) throws OBaseException{
        BaseDbObj oldObj=null;
        if(inObj instanceof TableDbObj){
            if(isPersistent()&&allTableObjs==null){
                initAllTableObjs();
            }
            oldObj=(TableDbObj)allTableObjs.put(inObj.getName(),inObj);

        }else if(inObj instanceof ProcDbObj){
            if(isPersistent()&&allProcObjs==null){
                initAllProcObjs(null);
            }
            // The key must be built in the loader's "oid#name" form, or later lookups will miss
            // this entry.
            oldObj=(ProcDbObj)allProcObjs.put(inObj.getOid()+"#"+inObj.getName(),inObj) ;
        }else if(inObj instanceof SeqDbObj){
            if(isPersistent()&&allSeqObjs==null){
                initAllSeqObjs();
            }
            oldObj=(SeqDbObj)allSeqObjs.put(inObj.getName(),inObj) ;
        }else if(inObj instanceof ViewDbObj){
            if(isPersistent()&&allViewObjs==null){
                initAllViewObjs();
            }
            // Views use the qualified "schema.view" key, matching initAllViewObjs.
            oldObj=(ViewDbObj)allViewObjs.put(name+"."+inObj.getName(),inObj) ;
        }else if(inObj instanceof PackageDbObj){
            if(isPersistent()&&allPackageObjs==null){
                initAllPackageObjs();
            }
            oldObj=(PackageDbObj)allPackageObjs.put(inObj.getName(),inObj) ;
        }else if(inObj instanceof TypeDbObj){
            if(isPersistent()&&allTypeObjs==null){
                initAllTypeObjs();
            }
            oldObj=(TypeDbObj)allTypeObjs.put(inObj.getName(),inObj) ;
        }
        return oldObj;
    }
    /**
     * A re-created schema reports no children. A non-persistent schema also always returns false,
     * because only the persistent branch sets bContain.
     */
    @Override
    public boolean isContainChild(BaseDbObj inObj) throws OBaseException{
        boolean bContain=false;
        if(isReCreated()){
            return false;
        }
        if(isPersistent()){
            if(inObj instanceof ProcDbObj)
            {
                if(allProcObjs==null){
                    initAllProcObjs(null);
                }
                // Uses inObj's oid field directly to build the "oid#name" key.
                if(allProcObjs.containsKey(inObj.oid+"#"+inObj.getName())==true){
                    bContain=true;
                }
            }else if(inObj instanceof SeqDbObj){
                if(allSeqObjs==null){
                    initAllSeqObjs();
                }
                if(allSeqObjs.containsKey(inObj.getName())==true){
                    bContain=true;
                }
            }else if(inObj instanceof TableDbObj){
                if(allTableObjs==null){
                    initAllTableObjs();
                }
                if(allTableObjs.containsKey(inObj.getName())==true){
                    bContain=true;
                }
            }else if(inObj instanceof ViewDbObj){
                if(allViewObjs==null){
                    initAllViewObjs();
                }
                if(allViewObjs.containsKey(name+"."+inObj.getName())==true){
                    bContain=true;
                }
            }else if(inObj instanceof SynonymDbObj){
                if(allSynonymObjs==null){
                    initAllSynonymObjs();
                }
                if(allSynonymObjs.containsKey(inObj.getName())==true){
                    bContain=true;
                }
            }
            else if(inObj instanceof PackageDbObj)
            {
                if(allPackageObjs==null){
                    initAllPackageObjs();
                }
                if(allPackageObjs.containsKey(inObj.getName())==true){
                    bContain=true;
                }
            }
            else if(inObj instanceof TypeDbObj)
            {
                if(allTypeObjs==null){
                    initAllTypeObjs();
                }
                if(allTypeObjs.containsKey(inObj.getName())==true){
                    bContain=true;
                }
            }
        }
        return bContain;
    }
    @Override
    protected void deleteImp() throws OBaseException{

        // The name is wrapped directly in double quotes. CASCADE also drops every object contained
        // in the schema.
        String strPlSql = "DROP SCHEMA "
                    + "\"" + getName() +
                    "\"" + " CASCADE";
        try
        {
            baseConn.executeUpdate(1, strPlSql);
        }
        catch (SQLException sqle)
        {
            Logger.logFatal(1, 5105
                      , UniverLanguage.getString("LogicalSchemaDbObj.101") + strPlSql,
                              sqle);
        }
    }
    /**
     * Resolves a child only when its father is logically equal to this schema; otherwise it logs
     * fatal 5033. It returns null for unmatched classes or missing keys, and the lookups go
     * through the lazy getters.
     */
    @Override
    protected BaseDbObj getChildImp(BaseDbObj inObj) throws OBaseException{
        BaseDbObj baseObj=null;
        if (inObj.getFatherObj().LogicEquals(this))
        {
            if (inObj instanceof ProcDbObj)
            {
                baseObj = getProcDbObj(inObj.getOid() + "#" + inObj.getName());
            }
            else if (inObj instanceof TableDbObj)
            {
                baseObj = getTableDbObj(inObj.getName());
            }
            else if (inObj instanceof SeqDbObj)
            {
                baseObj = getSeqDbObj(inObj.getName());
            }
            else if (inObj instanceof ViewDbObj)
            {
                baseObj = getViewDbObj(name + "." + inObj.getName());
            }
            else if (inObj instanceof SynonymDbObj)
            {
                baseObj = getSynonymDbObj(inObj.getName());
            }
            else if (inObj instanceof PackageDbObj)
            {
                baseObj = getPackageDbObj(inObj.getName());
            }
            else if (inObj instanceof TypeDbObj)
            {
                baseObj = getTypeDbObj(inObj.getName());
            }
        }
        else
        {
            Logger.logFatal(1, 5033,
                            UniverLanguage.getString("LogicalSchemaDbObj.102") + inObj +
                            UniverLanguage.getString("LogicalSchemaDbObj.103"));
        }
        return baseObj;
    }
    /**
     * Each lookup goes through the matching getter, so the first call may load the whole map;
     * inKey must use that map's key form.
     */
    public ProcDbObj getProcDbObj(String inKey) throws OBaseException{
        return (ProcDbObj)getAllProcObjs().get(inKey);
    }
    public TableDbObj getTableDbObj(String inKey) throws OBaseException{
        return (TableDbObj)getAllTableObjs().get(inKey);
    }
    /**
     * Re-runs the pattern query on every call and returns the matched TableDbObj values, some of
     * which may be null, as an array.
     */
    public Object[] getTableDbObjLike(String inKey) throws OBaseException{
        return getAllTableObjsLike(inKey).values().toArray();
    }
    public SeqDbObj getSeqDbObj(String inKey) throws OBaseException{
    	return (SeqDbObj)getAllSeqObjs().get(inKey);
    }
    public ViewDbObj getViewDbObj(String inKey) throws OBaseException{
    	return (ViewDbObj)getAllViewObjs().get(inKey);
    }
    public SynonymDbObj getSynonymDbObj(String inKey) throws OBaseException{
        return (SynonymDbObj)getAllSynonymObjs().get(inKey);
    }
    public PackageDbObj getPackageDbObj(String inKey) throws OBaseException{
        return (PackageDbObj)getAllPackageObjs().get(inKey);
    }
    public TypeDbObj getTypeDbObj(String inKey) throws OBaseException{
        return (TypeDbObj)getAllTypeObjs().get(inKey);
    }
    /**
     * The procedure branch checks that the entry exists before removing it. The other branches
     * look the object up and remove it by its name, so they expect the child to be present.
     */
    @Override
    protected void removeChildImp(BaseDbObj inObj) throws OBaseException {
        if(inObj instanceof ProcDbObj){
            String procKey=inObj.getOid()+"#"+inObj.getName();
            ProcDbObj proc=getProcDbObj(procKey);
            if(proc!=null){
                allProcObjs.remove(procKey);
            }
        }else if(inObj instanceof TableDbObj){
            TableDbObj table=getTableDbObj(inObj.getName());
            allTableObjs.remove(table.getName());
        }else if(inObj instanceof SeqDbObj){
            SeqDbObj seq=getSeqDbObj(inObj.getName());
            allSeqObjs.remove(seq.getName());
        }else if(inObj instanceof ViewDbObj){
            ViewDbObj view=getViewDbObj(name+"."+inObj.getName());
            allViewObjs.remove(name+"."+view.getName());
        }else if(inObj instanceof PackageDbObj){
            PackageDbObj pack=getPackageDbObj(inObj.getName());
            allPackageObjs.remove(pack.getName());
        }else if(inObj instanceof TypeDbObj){
            TypeDbObj type=getTypeDbObj(inObj.getName());
            allTypeObjs.remove(type.getName());
        }
    }

    @Override
    public void setComment(String inComment) throws OBaseException{
        // A null or whitespace-only comment is stored as "", so getCommentDefine then emits no
        // statement.
        this.comment = inComment == null ||
                       inComment.trim().length() == 0 ? "" : inComment;
    }
    @Override
    public void setAcl(String inAcl) throws OBaseException{
        this.acl = inAcl;
    }
    /**
     * Returns the stored comment, which is null until setComment has run.
     */
    @Override
    public String getComment() throws OBaseException{
        return this.comment;
    }
    @Override
    public String getAcl() throws OBaseException{
        return this.acl;
    }
    
}

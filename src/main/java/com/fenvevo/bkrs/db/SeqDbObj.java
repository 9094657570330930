/*
 * Models one database sequence as a leaf object under a schema. It loads the sequence's oid, owner
 * and ACL from the INFO_SCHEM.V_SYS_CLASS catalog view, then reads the current parameters from the
 * sequence relation itself. From that state it builds the CREATE SEQUENCE, COMMENT ON SEQUENCE and
 * ACL statements. initBaseDefineImp runs in a fixed order: oid and owner first, then the ACL, then
 * the catalog existence check, and only then the parameter read. initBaseAttribute reads the
 * parameters directly, by name. A sequence holds no children, so every child operation only logs a
 * panic.
 */
package com.fenvevo.bkrs.db;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.anywhere.UniverStringUtil;
import com.fenvevo.anywhere.db.util.SQLResult;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.util.ObjectConverter;
import com.fenvevo.bkrs.util.VersionCompare;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

public class SeqDbObj extends EntityDbObj {
	/**
	 * These defaults stay in effect until initBaseDefineImp or initBaseAttribute finds a row, so
	 * an object that was never loaded still produces a valid CREATE SEQUENCE statement.
	 */
	private long seqLastVal= 1;
	private long seqMinVal= 1;
	private long seqMaxVal = Long.MAX_VALUE;
	private long seqInc=1;
	private long seqCache=1;
    /**
     * The loaders only ever switch this flag and seqIsCalled to true, never back to false. Only
     * the setters can clear them.
     */
    private boolean seqCycled= false;
    private boolean isTemp = false;
    private long seqInitVal=1;
    private boolean seqIsCalled = false;

    protected SeqDbObj(BaseDbObj parent, String name, boolean persistent) throws OBaseException {
        super(parent, name, persistent);
    }
    
    public SeqDbObj(BaseDbObj parent, String name) throws OBaseException {
        super(parent, name);
    }

    public SeqDbObj(BaseDbObj parent) throws OBaseException {
        super(parent);
    }
    
    protected void initBaseDefineImp() throws OBaseException {
        Vector rs = null;
        Vector cur = null;
        
        initOidOwner();
        initACLImp();
        
        // The lookup is limited to the parent schema's oid and to relkind 'S'. The name goes
        // through toQueryString because it sits inside a quoted literal.
        String sql = "SELECT RELNAME FROM INFO_SCHEM.V_SYS_CLASS WHERE RELNAMESPACE=" + getFatherObj().getOid()
                + " AND RELNAME='" + UniverStringUtil.toQueryString(name) + "' AND RELKIND= 'S'";
        try {
            rs = baseConn.executeQuery(sql);
        } catch (SQLException e) {
            Logger.logFatal(1, 4002, UniverLanguage.getString("Logical.SeqDbObj.0"), e);
        }
        
        // If the catalog returns no row, the parameter query is skipped and every field keeps its
        // current value.
        if (rs.size() > 0) {
            Vector tmpRow = (Vector) rs.get(0);
            String relname = tmpRow.get(0).toString();
            // The relname from the catalog is quoted with toDBString and qualified by the schema,
            // so the sequence relation itself is queried. The column order here fixes the row
            // indexes 0 to 7 read below.
            sql = "SELECT LASTVALUE,CACHE,INCREMENT,MAXVALUE,MINVALUE,CYCLE,INITVALUE,ISCALLED FROM "
                    + UniverStringUtil.toDBString(getFatherObj().getName()) + "." +UniverStringUtil.toDBString(relname);
            try {
                cur = baseConn.executeQuery(sql);
            } catch (SQLException e) {
                Logger.logFatal(1, 4002, UniverLanguage.getString("Logical.SeqDbObj.1"), e);
            }
            if (cur.size() > 0) {
                tmpRow = (Vector) cur.get(0);
                seqLastVal = Long.parseLong(tmpRow.get(0).toString());
                seqCache = Long.parseLong(tmpRow.get(1).toString());
                seqInc = Long.parseLong(tmpRow.get(2).toString());
                seqMaxVal = Long.parseLong(tmpRow.get(3).toString());
                seqMinVal = Long.parseLong(tmpRow.get(4).toString());
                String iCycleStr = tmpRow.get(5).toString();
                // Only the exact text "1" turns the cycle flag on. Any other text leaves the flag
                // unchanged.
                if (iCycleStr.equals("1")) {
                    seqCycled  = true;
                }    
                seqInitVal = Long.parseLong(tmpRow.get(6).toString());
                String isCalledStr = tmpRow.get(7).toString();
                if(isCalledStr.equals("1")){
                	seqIsCalled = true;
                }
            }
        }
    }
    
    /**
     * 获取序列基础属性
     * @throws OBaseException
     */
    public void initBaseAttribute() throws OBaseException{
    	Vector rs = null;
        
    	// Unlike initBaseDefineImp, this skips the catalog existence check and the oid, owner and
    	// ACL loading, and queries the relation by this object's own name.
    	String sql = "SELECT LASTVALUE,CACHE,INCREMENT,MAXVALUE,MINVALUE,CYCLE,INITVALUE,ISCALLED FROM "
    	       + UniverStringUtil.toDBString(getFatherObj().getName()) + "." + UniverStringUtil.toDBString(name);
    	try{
    		rs = baseConn.executeQuery(sql);
    	} catch (SQLException e) {
            Logger.logFatal(1, 4002, UniverLanguage.getString("Logical.SeqDbObj.1"), e);
        }
        if (rs.size() > 0) {
            Vector tmpRow = (Vector) rs.get(0);
            seqLastVal = Long.parseLong(tmpRow.get(0).toString());
            seqCache = Long.parseLong(tmpRow.get(1).toString());
            seqInc = Long.parseLong(tmpRow.get(2).toString());
            seqMaxVal = Long.parseLong(tmpRow.get(3).toString());
            seqMinVal = Long.parseLong(tmpRow.get(4).toString());
            String iCycleStr = tmpRow.get(5).toString();
            if (iCycleStr.equals("1")) {
                seqCycled  = true;
            }    
            seqInitVal = Long.parseLong(tmpRow.get(6).toString());
            String isCalledStr = tmpRow.get(7).toString();
            if(isCalledStr.equals("1")){
            	seqIsCalled = true;
            }
        }
    }

    /**
     * The START value depends on a global switch. When VersionCompare.BACKUP_SEQUENCE_INITVALUE is
     * set, START is the stored initial value. Otherwise START is lastvalue plus increment. For
     * example, with lastvalue 10 and increment 5 the statement gets START 15, so a recreated
     * sequence continues past the last value seen.
     */
    public String getBaseDefine() {
        String define = "";
        
        if(VersionCompare.BACKUP_SEQUENCE_INITVALUE){
       	 define = "CREATE SEQUENCE " + UniverStringUtil.toDBString(getFatherObj().getName()) + "." + UniverStringUtil.toDBString(name) + " INCREMENT " + this.seqInc + " MAXVALUE " + this.seqMaxVal + " MINVALUE " + this.seqMinVal + " START "  + this.seqInitVal + " CACHE " + this.seqCache;
       }else{
       	 define = "CREATE SEQUENCE " + UniverStringUtil.toDBString(getFatherObj().getName()) + "." + UniverStringUtil.toDBString(name) + " INCREMENT " + this.seqInc + " MAXVALUE " + this.seqMaxVal + " MINVALUE " + this.seqMinVal + " START " + (this.seqLastVal + this.seqInc) + " CACHE " + this.seqCache;
       }

        // CYCLE goes before the closing semicolon, so both branches end the statement with ";".
        if (this.seqCycled) {
            define += " CYCLE;";
        } else {
            define += ";";
        }
        
        return define;
    }

    public boolean isIsTemp() {
        return isTemp;
    }
    
    public long getSeqCache() {
        return seqCache;
    }

    public boolean isSeqCycled() {
        return seqCycled;
    }

    public long getSeqInc() {
        return seqInc;
    }

    public long getSeqLastVal() {
        return seqLastVal;
    }
    
    public long getSeqMaxVal() {
        return seqMaxVal;
    }

    public long getSeqMinVal() {
        return seqMinVal;
    }
    
    public void setSeqMinVal(long seqMinVal) {
        this.seqMinVal = seqMinVal;
    }

    public void setSeqMaxVal(long seqMaxVal) {
        this.seqMaxVal = seqMaxVal;
    }
    
    public void setSeqLastVal(long seqLastVal) {
        this.seqLastVal = seqLastVal;
    }

    public void setSeqInc(long seqInc) {
        this.seqInc = seqInc;
    }

    public void setSeqCycled(boolean seqCycled) {
        this.seqCycled = seqCycled;
    }
    
    public void setSeqCache(long seqCache) {
        this.seqCache = seqCache;
    }
    
    public void setIsTemp(boolean isTemp) {
        this.isTemp = isTemp;
    }
    

    public long getSeqInitVal() {
		return seqInitVal;
	}

	public void setSeqInitVal(long seqInitVal) {
		this.seqInitVal = seqInitVal;
	}

	public boolean isSeqIsCalled() {
		return seqIsCalled;
	}

	public void setSeqIsCalled(boolean seqIsCalled) {
		this.seqIsCalled = seqIsCalled;
	}

	public String getTypeName() {
        return "SEQUENCE";
    }

    protected void cleanBaseDefine() {
        super.cleanBaseDefine();
    }

    /**
     * Non-persistent objects skip the catalog lookup and keep whatever oid and owner they already
     * hold.
     */
    private void initOidOwner() throws OBaseException {
        // 只持久类通过OID获取basedefine信息
        if (isPersistent()) {
            initOidImp();
        }
    }

    protected void initOidImp() throws OBaseException {
        Vector rs = null;
        // The first column becomes the oid, and the second column, produced by sys_get_userbyid
        // from RELOWNER, is stored as the owner name.
        String sql = "SELECT OID,sys_get_userbyid(RELOWNER)  FROM INFO_SCHEM.V_SYS_CLASS WHERE RELNAMESPACE=" + getFatherObj().getOid()
                + " AND RELNAME='" + UniverStringUtil.toQueryString(name) + "' AND RELKIND= 'S'";
        try {
            rs = baseConn.executeQuery(sql);
        } catch (SQLException e) {
            Logger.logFatal(1, 4002, UniverLanguage.getString("Logical.SeqDbObj.2"), e);
        }
        if (rs.size() > 0) {
            Vector tmpRow = (Vector) rs.get(0);
            String oidStr = tmpRow.get(0).toString();
            oid = new Long(oidStr);
            owner = tmpRow.get(1).toString();
        }
    }

    protected void setNameInner(String name) throws OBaseException {
    }

    protected void initACLImp() throws OBaseException {
        // array_out turns the ACL array into text for parseACL in getAclDefine. A null result is
        // stored as "" so that acl is never left null.
        String sql = "SELECT array_out(RELACL) AS ACL  FROM INFO_SCHEM.V_SYS_CLASS WHERE RELNAMESPACE=" + getSchema().getOid()
                + " AND RELNAME='" + UniverStringUtil.toQueryString(name) + "' AND RELKIND= 'S'";
        try {
            SQLResult res = baseConn.executeQueryGetSQLResult(1, sql);
            if (res.isNull()) {
                acl = "";
            } else {
                acl = ObjectConverter.convertToString(res.getObject(1, "ACL"));
            }
        } catch (SQLException e) {
            Logger.logFatal(1, 4002, UniverLanguage.getString("Logical.SeqDbObj.3")
                    + this.toString() + UniverLanguage.getString("Logical.SeqDbObj.4"), e);
        }
    }

    protected void initChildrenImp() throws OBaseException {

    }
    
    /**
     * When there is no comment this returns an empty string, so callers can append the result
     * without checking. Single quotes in the comment go through toSingleQuotationMarks before
     * being placed in the literal.
     */
    public String getCommentDefine() throws OBaseException {
        StringBuffer def = new StringBuffer();
        if ((getComment() != null) && (getComment().length() != 0)) {
            def.append("COMMENT ON SEQUENCE ").append(UniverStringUtil.toDBString(getSchema().getName())).append(".").append(UniverStringUtil.toDBString(name)).append(" IS ").append("'")
                .append(UniverStringUtil.toSingleQuotationMarks(getComment())).append("';");
        }
        return def.toString();
    }

    protected void deleteImp() throws OBaseException {
        // The names are put directly inside double quotes, without toDBString. CASCADE also drops
        // objects that depend on the sequence.
        String sql = "DROP SEQUENCE \"" + getFatherObj().getName() + "\".\"" + getName() + "\" CASCADE";
        try {
            baseConn.executeUpdate(1, sql);
        } catch (SQLException e) {
            Logger.logFatal(1, 5105, UniverLanguage.getString("Logical.SeqDbObj.5") + sql, e);
        }
    }

    public Class getFatherClass() {
        return SchemaDbObj.class;
    }

    /**
     * This method and each child operation below only log a panic with its own code. The ones that
     * return a value give null or false, because a sequence has no children.
     */
    protected void rebuildIndexForChildImp(BaseDbObj child) {
        Logger.logPanic(1, 5026,  UniverLanguage.getString("Logical.SeqDbObj.6") + this.toString() + UniverLanguage.getString("Logical.SeqDbObj.7"));
    }

    protected void cleanChildren() {
        Logger.logPanic(1, 5021, UniverLanguage.getString("Logical.SeqDbObj.8") + this.toString() + UniverLanguage.getString("Logical.SeqDbObj.9"));
    }

    protected ArrayList getChildrenInner() throws OBaseException {
        Logger.logPanic(1, 5024, UniverLanguage.getString("Logical.SeqDbObj.10") + this.toString() + UniverLanguage.getString("Logical.SeqDbObj.11"));
        return null;
    }

    protected BaseDbObj addChildInner(BaseDbObj obj) throws OBaseException {
        Logger.logPanic(1, 5006, UniverLanguage.getString("Logical.SeqDbObj.12") + this.toString() + UniverLanguage.getString("Logical.SeqDbObj.13"));
        return null;
    }

    public boolean isContainChild(BaseDbObj obj) {
        Logger.logPanic(1, 5025, UniverLanguage.getString("Logical.SeqDbObj.14")  + this.toString() + UniverLanguage.getString("Logical.SeqDbObj.15"));
        return false;
    }

    protected BaseDbObj getChildImp(BaseDbObj obj) throws OBaseException {
        Logger.logPanic(1, 5030, UniverLanguage.getString("Logical.SeqDbObj.16")  + this.toString() + UniverLanguage.getString("Logical.SeqDbObj.17"));
        return null;
    }

    protected void removeChildImp(BaseDbObj obj) throws OBaseException {
        Logger.logPanic(1, 5031, UniverLanguage.getString("Logical.SeqDbObj.18")  + this.toString() + UniverLanguage.getString("Logical.SeqDbObj.19"));
    }
    
    /**
     * The header has the form "SEQUENCE schema.name", and parseACL turns the stored ACL text into
     * statements against that header.
     */
    public String getAclDefine() throws OBaseException {
        String aclStr = getAcl();
        StringBuffer header = new StringBuffer();
        header.append(getTypeName()).append(" ").append(UniverStringUtil.toDBString(getFatherObj().getName())).append(".").append(UniverStringUtil.toDBString(name));
        return UniverStringUtil.parseACL(aclStr, header.toString());
    }

}

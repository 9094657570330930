/*
 * Holds one index of a table and produces its DDL text. For a full-text index, initOidImp and
 * initBaseDefineImp read the OID and stored definition from the view V_SYS_FTS_MAIN_INFO into the
 * inherited oid and define fields; this class sets define for no other index kind. getBaseDefine
 * then returns a copy of define with the index tablespace inserted after the PRIORITY value and
 * the index name qualified by the schema. escapeTablespace works the other way, stripping a
 * tablespace clause from a given definition. The flags and the tablespace and schema names are
 * plain state that callers set through setters.
 */
package com.fenvevo.bkrs.db;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.util.ObjectNameProcess;

import java.sql.SQLException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 处理表索引对象信息
 */
public class IndexDbObj extends TableConstraintDbObj {
    private boolean pkIndex = false;
    private boolean uniqueIndex = false;
    private boolean clusteredIndex = false;
    private boolean fullIndex = false;
    private String type = "";
    /**
     * An empty value means getBaseDefine adds no tablespace clause.
     */
    private String indexStorageTS = "";
    /**
     * Read and written only through its getter and setter; getBaseDefine takes the schema from
     * getSchema() instead.
     */
    private String schemaName = null;

    public IndexDbObj(TableDbObj table, String name) throws OBaseException {
        super(table, name);
    }

    public IndexDbObj(TableDbObj table) throws OBaseException {
        super(table);
    }

    protected IndexDbObj(TableDbObj table, String name, boolean persistent) throws OBaseException {
        super(table, name, persistent);
    }

    public void initBaseDefineImp() throws OBaseException {
        // Only full-text indexes are loaded here; for any other index the definition is left
        // untouched.
        if (this.isFullIndex()) {
            initFullIndexDefine();
            return;
        } 

    }
    
    /**
     * Returns the definition with its first TABLESPACE clause removed, or null for null input. The
     * upper-case contains check only gates the regex, and the regex needs whitespace on both sides
     * of the tablespace name. So "CREATE INDEX i ON t(c) TABLESPACE ts1 PRIORITY 5" becomes
     * "CREATE INDEX i ON t(c) PRIORITY 5", while a clause that ends the string with no trailing
     * whitespace is left in place.
     */
    public String escapeTablespace(String indexDef) throws OBaseException {
    	String result = null;
    	if(indexDef!=null) {
    		if(indexDef.toUpperCase().contains(" TABLESPACE ")) {
        		result = indexDef.replaceFirst("\\s+(?i)TABLESPACE\\s+\\S+\\s+"," ");
        	}else {
        		result = indexDef;
        	}
    	}    	
		
    	return result ;
    }
    

    /**
     * Looks up the full-text index by the owning table's OID and the index name. With no row, oid
     * and define keep their earlier values; otherwise the first row supplies both, and a semicolon
     * is appended so define ends as one complete statement.
     */
    private void initFullIndexDefine() throws OBaseException {
        Vector v = null;

        // The index name is embedded as a literal, with single quotes doubled by escapeLiteral.
        String sql = "select OID AS OID, FTSIDXDEF from INFO_SCHEM.V_SYS_FTS_MAIN_INFO where RELID = "
                + this.getTable().getOid() + " and " + "indexname" + " = " + "'" + escapeLiteral(this.getName()) + "'";
        try {
            v = baseConn.executeQuery(sql);
        } catch (SQLException e) {
            Logger.logFatal(0, 5500, e);
        }
        if (v.size() == 0)
            return;

        Vector rowValue = (Vector) v.get(0);
        oid = new Long(rowValue.get(0).toString());
        define = rowValue.get(1).toString();
		define = define + ";";
    }

 
    public boolean isPkIndex() {
        return pkIndex;
    }

    public boolean isUniqueIndex() {
        return uniqueIndex;
    }

    public boolean isClusteredIndex() {
        return clusteredIndex;
    }

    public boolean isFullIndex() {
        return fullIndex;
    }

    public void setFullIndex(boolean fullIndex) {
        this.fullIndex = fullIndex;
    }


    /**
     * Adds the tablespace and schema to a copy of the field define, which stays as it was.
     */
    public String getBaseDefine() throws OBaseException {
    	// The local copies shadow the fields, so define itself is never changed by this method.
    	String define = this.define;
    	String indexStorageTS = this.getIndexStorageTS();
    	if(!"".equals(indexStorageTS)) {
    		define = addTablespace(define,indexStorageTS);
    	}
    	
    	// The schema comes from getSchema(), not from the schemaName field; a null or empty name
    	// leaves the index name unqualified.
    	String schemaName = this.getSchema().getName();
    	if(null != schemaName && !"".equals(schemaName)) {
    		define = addIndexSchema(define,schemaName);
    	}
        return define;
    }

    
    /**
     * Inserts the tablespace clause right after the first number that follows PRIORITY and one
     * whitespace character, matched case-insensitively. For "... PRIORITY 5" and tablespace ts1
     * the result is "... PRIORITY 5 TABLESPACE ts1". Without a PRIORITY number the definition
     * comes back unchanged, so no tablespace is added.
     */
    private String addTablespace(String define, String tablespace) {
    	String tablespaceClause = "TABLESPACE " + tablespace + "";
    	Pattern pattern = Pattern.compile("(?<=PRIORITY\\s)\\d{1,}", Pattern.CASE_INSENSITIVE);
    	Matcher matcher = pattern.matcher(define);

    	if(matcher.find()) {
    		String priority = matcher.group();
    		define = matcher.replaceFirst(priority + " " + tablespaceClause);
    	}    	
    	
    	return define;    	
    }
    
    /**
     * 在索引定义中增加schema
     */
    private String addIndexSchema(String define, String schemaName) {
    	// The lazy second group captures the text between CREATE [UNIQUE] INDEX and the whitespace
    	// before the first following ON, which is the index name.
    	Pattern pattern = Pattern.compile("(CREATE\\s+INDEX\\s+|CREATE\\s+UNIQUE\\s+INDEX\\s+)(.*?)\\s+ON",
			Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(define);
		if(matcher.find()) {
			String header = matcher.group(0);
			// The text after the matched header is kept, and matching the header on its own again
			// isolates the name group.
			String rest = define.split(header)[1];
			matcher = pattern.matcher(header);
			if(matcher.find()) {
				String indexName = matcher.group(2);
	            // For "CREATE INDEX idx1 ON t(c)" with schema s, idx1 becomes s.idx1, and
	            // ObjectNameProcess quotes each part where it judges quoting necessary. A
	            // definition that does not match the pattern is returned as is.
	            String newHeader = header.replace(indexName,
	            		ObjectNameProcess.addDoubleQuoteIfNecessary(schemaName) + "." + ObjectNameProcess.addDoubleQuoteIfNecessary(indexName));
				define = newHeader + rest;
			}	
		}    	
    	return define;    	 
    }
    

    public String getTypeName() {
        return "INDEX";
    }

    protected void cleanBaseDefine() {
        super.cleanBaseDefine();
    }

    /**
     * Loading the OID reuses the definition loader, so for a full-text index one query fills both
     * oid and define.
     */
    protected void initOidImp() throws OBaseException {
        this.initBaseDefineImp();
    }

    protected void setNameInner(String name) throws OBaseException {
        return;
    }

    protected void initACLImp() throws OBaseException {
        return;
    }

    protected void initChildrenImp() throws OBaseException {
        return;
    }

    protected void deleteImp() throws OBaseException {

        // The index name is double-quoted, with embedded quotes doubled, and is not qualified by a
        // schema.
        String sql = "DROP INDEX " + "\"" + escapeIdentifier(getName()) + "\";";

        try {
            baseConn.executeQuery(sql);
        } catch (SQLException e) {
            Logger.logFatal(1, 5105, UniverLanguage.getString("LogicalBR.IndexDbObj.0") + sql, e);
        }
    }


    /**
     * String.valueOf turns null into the text null, and each single quote is doubled, so O'Brien
     * becomes O''Brien.
     */
    private static String escapeLiteral(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    private static String escapeIdentifier(String value) {
        return String.valueOf(value).replace("\"", "\"\"");
    }

    public String getIndexStorageTS() {
        return indexStorageTS;
    }

    public void setIndexStorageTS(String indexStorageTS) {
        this.indexStorageTS = indexStorageTS;
    }

	/**
	 * @param pkIndex the pkIndex to set
	 */
	public void setPkIndex(boolean pkIndex) {
		this.pkIndex = pkIndex;
	}

	/**
	 * @param uniqueIndex the uniqueIndex to set
	 */
	public void setUniqueIndex(boolean uniqueIndex) {
		this.uniqueIndex = uniqueIndex;
	}

	/**
	 * @param clusteredIndex the clusteredIndex to set
	 */
	public void setClusteredIndex(boolean clusteredIndex) {
		this.clusteredIndex = clusteredIndex;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
	
	 @Override
	public void setComment(String comment) throws OBaseException {
		 // Null is stored as an empty string, so a comment set here always reads back as non-null.
		 this.comment = (comment == null ? "" : comment);
	}

	@Override
	public String getComment() throws OBaseException {
		return comment;
	}
    
}

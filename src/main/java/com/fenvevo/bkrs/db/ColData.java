/*
 * Holds one column's metadata and turns it into a column clause for a CREATE TABLE-style
 * statement. The metadata covers the ordinal, type, length, scale, default, not-null and
 * auto-increment flags, ACL, comment and owning table oid. `getColDefine` builds the clause from
 * the type, length, scale, not-null and default settings. As a side effect it also records the
 * auto-increment form in `colAutoIncrement`. The type checks behind length and scale compare exact
 * upper-case type names.
 */
package com.fenvevo.bkrs.db;

import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.util.ObjectNameProcess;

public class ColData{
	/**
	 * -1 marks an ordinal that has not been set.
	 */
	private int  ordinal = -1;
	private String  colType = null;
	/**
	 * A length of 0 suppresses the parenthesized size in `getColDefine`.
	 */
	private int colLen = 0;
	/**
	 * A value of -1 means no scale is known, and a NUMERIC or DECIMAL column then renders its
	 * scale as ",0".
	 */
	private int colPrecise = -1;
	private boolean hasDefault = false;
	private String colDefault = "";
	private boolean notNull = false;
	private String name = null;	
	private long tableOid = 0;
	private String colAcl = null;
	private String colComment = "";
	private boolean autoIncrement = false;
	private String colAutoIncrement = "";


	public String getColComment() {
		return colComment;
	}

	public void setColComment(String colComment) {
		this.colComment = colComment;
	}

	/**
	 * Stores the name as given, whereas `setName` first passes it through `nameSingleQuote`.
	 */
	public ColData(String columnName) throws OBaseException {
		name = columnName;
	}

	public ColData() {

	}

	public String getColDefault() {
		return colDefault;
	}

	public int getColLen() {
		return colLen;
	}

	public String getColType() {
		return colType;
	}

	public boolean isHasDefault() {
		return hasDefault;
	}

	public boolean isNotNull() {
		return notNull;
	}
	public int getOrdinal(){
		return ordinal;
	}

	public int getColPrecise() {
		return colPrecise;
	}

	public String getName() {
		return name;
	}


	public long getTableOid(){
		return tableOid;
	}
	
	public void setOrdinal(int ordinal){
		this.ordinal = ordinal;		
	}
	
	public void setNotNull(boolean enabled){
		this.notNull = enabled;
	}
	
	public void setHasDefault(boolean enabled){
		this.hasDefault = enabled;
	}
	
	public void setColType(String coltype){
		this.colType = coltype;
	}
	
	public void setColPrecise(int colprecise){
		this.colPrecise = colprecise;
	}
	
	public void setColLen(int collen){
		this.colLen = collen;
		
	}
	
	public void setColDefault(String coldefault){
		this.colDefault = coldefault;
		
	}
	
	/**
	 * Unlike the constructor, this setter stores the result of `nameSingleQuote`, not the raw
	 * name.
	 */
	public void setName(String name){
		this.name = ObjectNameProcess.nameSingleQuote(name);
	}

	public void setTableOid(long tableOid){
		this.tableOid = tableOid;
	}
	public void setColAcl(String colacl){
		this.colAcl = colacl;
	}	
	
	/**
	 * The name is wrapped in double quotes and the type is upper-cased for output. For example,
	 * NUMERIC with length 10 and scale 2 gives "price" NUMERIC(10,2); a scale of -1 gives (10,0);
	 * VARCHAR with length 20 gives (20); a length of 0 gives no parentheses.
	 */
	public String getColDefine(){
		StringBuffer sb = new StringBuffer();		
		sb.append("\"").append(getName()).append("\" ").append(getColType().toUpperCase());
		// The length and scale checks compare the stored `colType`, not the upper-cased output, so
		// a type stored as "varchar" gets no length.
		if(haveLengthDefine() && havePreciseDefine()){
			if(getColLen() != 0){
				if(getColPrecise() != -1){
					sb.append("(").append(getColLen()).append(",").append(getColPrecise()).append(")");
				}else{
					sb.append("(").append(getColLen()).append(",0").append(")");
				}
			}
		}else if(haveLengthDefine() && getColLen() != 0){
			sb.append("(").append(getColLen()).append(")");
		}
		
		// The snapshot is taken before NOT NULL and DEFAULT are appended. It holds only the quoted
		// name, type and size, followed by " AUTO_INCREMENT ".
		if(isAutoIncrement()){
			setColAutoIncrement(sb.toString() + " AUTO_INCREMENT ");
		}
		
		if(isNotNull())
			sb.append(" Not Null");
		
		// The default is appended verbatim without quoting, so `colDefault` must already be valid
		// SQL text such as '0' or 'abc' in quotes.
		if(isHasDefault())
			sb.append(" DEFAULT ").append(getColDefault());
		
		return sb.toString();
	}
	
	/**
	 * Uses exact, case-sensitive matches against eight type names, and NUMERIC and DECIMAL also
	 * count as having a scale.
	 */
	public boolean haveLengthDefine(){
		return colType.equals("NUMERIC") || colType.equals("DECIMAL") || colType.equals("VARCHAR") 
		|| colType.equals("CHAR") || colType.equals("BIT") || colType.equals("VARBIT") 
		|| colType.equals("BINARY") || colType.equals("VARBINARY");
		
	}
	
	/**
	 * whether have the define "precise ,scale"eg:numeric(5,3)
	 */
	public boolean havePreciseDefine(){
		return colType.equals("NUMERIC") || colType.equals("DECIMAL");
	}

	public String getTypeName(){
		return "COLUMN";
	}

	public String getColAcl() {
		return colAcl;
	}

		
	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	public void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}

	public String getColAutoIncrement() {
		return colAutoIncrement;
	}

	public void setColAutoIncrement(String colAutoIncrement) {
		this.colAutoIncrement = colAutoIncrement;
	}


}

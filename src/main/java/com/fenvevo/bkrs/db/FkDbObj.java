/*
 * Represents one foreign-key constraint of a table and rebuilds its DDL from the server.
 * initBaseDefineImp reads the key's rows from the foreign-key view, one per referencing column. It
 * maps the numeric update, delete and deferrability codes to SQL keywords. It then stores an ALTER
 * TABLE ADD CONSTRAINT FOREIGN KEY REFERENCES statement in define, which getBaseDefine returns.
 * initOidImp finds the constraint's OID from the parent table's OID and the key name.
 */
package com.fenvevo.bkrs.db;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.anywhere.UniverStringUtil;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.util.ObjectConverter;
import com.fenvevo.bkrs.util.ObjectNameProcess;

import java.sql.SQLException;
import java.util.Vector;

/**
 * @function 外键对象
 */
public class FkDbObj extends TableConstraintDbObj{

	/**
	 * Column lists are built by appending comma-separated names, so they start empty rather than
	 * null.
	 */
	String pkCol = "";
	/**
	 * The referenced schema and table and the rule keywords stay null until initBaseDefineImp
	 * reads a row.
	 */
	String pkSchema = null;
	String pkTable = null;
	String fkCol = "";
	String update = null;
	String delete = null;
	String deferrability = null;

	public FkDbObj(TableDbObj tableObj, String name) throws OBaseException {
		super(tableObj, name);
	}

	public FkDbObj(TableDbObj table) throws OBaseException {
		super(table);
	}
	
	protected FkDbObj(TableDbObj fatherObj, String name, boolean isPersistent) throws OBaseException {
		super(fatherObj, name, isPersistent);
	}
	
	public void initBaseDefineImp() throws OBaseException{
		Vector v = null;
		
		// Matches on this key's schema, table and constraint name, each escaped with
		// toSingleQuotationMarks inside a string literal; distinct drops repeated rows.
		String sql = "select distinct PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,UPDATE_RULE,DELETE_RULE,DEFERRABILITY,FKCOLUMN_NAME from INFO_SCHEM.V_SYS_FOREIGN_KEYS"
			+ " where "+"FKTABLE_SCHEM"+"='"+UniverStringUtil.toSingleQuotationMarks(getSchema().getName())+"'"+" and "
			+"FKTABLE_NAME"+"='"+UniverStringUtil.toSingleQuotationMarks(getTable().getName())+"'"+" and "+"FK_NAME"+"='"+UniverStringUtil.toSingleQuotationMarks(this.name)+"';";
		try {
			v = baseConn.executeQuery(sql);
		} catch (SQLException e) {
			Logger.logFatal(0, 5550,
					UniverLanguage.getString("LogicalBR.FkDbObj.0")
					+getSchema().getName()
					+"."+getTable().getName()+UniverLanguage.getString("LogicalBR.FkDbObj.1")
					+this.name+UniverLanguage.getString("LogicalBR.FkDbObj.2"), e);
		}
		// With no matching row, define and the other fields keep their earlier values.
		if(v.size()>0){
			// Schema, table and rule codes come from the first row only; later rows contribute
			// just their column names.
			this.pkSchema = UniverStringUtil.toDBString(((Vector)v.get(0)).get(0).toString());
			this.pkTable = UniverStringUtil.toDBString(((Vector)v.get(0)).get(1).toString());
			
			// The rule columns are cast to Integer and unboxed, so each must come back as a
			// non-null Integer.
			int updateRule = (Integer)((Vector)v.get(0)).get(3);
			int deleteRule = (Integer)((Vector)v.get(0)).get(4);
			int deferrabilityRule = (Integer)((Vector)v.get(0)).get(5);	
					
			Vector pkCols = new Vector();
			Vector fkCols = new Vector();
			
			// Referenced and referencing column names are collected row by row, so the two lists
			// pair up by position.
			for(int i=0;i<v.size();i++){
				pkCols.add(UniverStringUtil.toDBString(((Vector)v.get(i)).get(2).toString()));
				fkCols.add(UniverStringUtil.toDBString(((Vector)v.get(i)).get(6).toString()));
			}
			
			// A rule code outside 0 to 4 leaves its field null, and "null" is then written into
			// the statement.
			switch(deleteRule){
			case 0:
				this.delete = "CASCADE";
				break;
			case 1:
				this.delete = "RESTRICT";
				break;
			case 2:
				this.delete = "SET NULL";
				break;
			case 3:
				this.delete = "NO ACTION";
				break;
			case 4:
				this.delete = "SET DEFAULT";
				break;
			}
			
			switch(updateRule){
			case 0:
				this.update = "CASCADE";
				break;
			case 1:
				this.update = "RESTRICT";
				break;
			case 2:
				this.update = "SET NULL";
				break;
			case 3:
				this.update = "NO ACTION";
				break;
			case 4:
				this.update = "SET DEFAULT";
				break;
			}
			
			// Only codes 5, 6 and 7 set deferrability; any other code leaves it null.
			switch(deferrabilityRule){
			case 5:
				this.deferrability = "INITIALLY DEFERRED";
				break;
			case 6:
				this.deferrability = "DEFERRABLE INITIALLY IMMEDIATE";
				break;
			case 7:
				this.deferrability = "NOT DEFERRABLE";
				break;

			}
			
			// Joins every name but the last with a trailing comma, then adds the last. For columns
			// A, B, C the loop runs for i = 0 and 1 and gives "A,B,", then C is appended; a single
			// column skips the loop.
			for(int i=0;i<pkCols.size()-1;i++){
				this.pkCol = this.pkCol+ pkCols.get(i);
				this.pkCol = this.pkCol + ",";
				this.fkCol += fkCols.get(i);
				this.fkCol += ",";
			} 
			this.pkCol += pkCols.get(pkCols.size()-1);
			this.fkCol += fkCols.get(fkCols.size()-1);
			
			// The PK schema and table and this key's schema are quoted with toDBString (FkFileObj.read
			// looks for the quoted schema after ALTER TABLE); the other names of this key go
			// through addDoubleQuoteIfNecessary.
			this.define = "ALTER TABLE "
				+(UniverStringUtil.toDBString(getSchema().getName()))
				+"."+(ObjectNameProcess.addDoubleQuoteIfNecessary(getTable().getName()))
				+" ADD CONSTRAINT "+(ObjectNameProcess.addDoubleQuoteIfNecessary(this.name))+" FOREIGN KEY("+this.fkCol+") REFERENCES "+pkSchema+"."+pkTable+"("+pkCol+ ") ON DELETE "
				+delete+" ON UPDATE "+update+" "+deferrability+";";
		}
		
	}
	
	public void delete() throws OBaseException {

	}

	public String getBaseDefine() {
		
		return this.define;
	}


	public String getTypeName() {
		return "FOREIGN KEY";
	}

	protected void cleanBaseDefine() {
		super.cleanBaseDefine();
	}


	protected void initOidImp() throws OBaseException {
		// contype 'f' limits the match to foreign keys and conrelid ties it to the parent table's
		// OID, so getTable().getOid() must be available.
		String sql = "select OID AS OID from INFO_SCHEM.V_SYS_CONSTRAINT where contype='f' and conrelid = " + getTable().getOid() + " and "
			+"conname"+"='" + UniverStringUtil.toSingleQuotationMarks(getName()) + "';" ;
		try {
			// The OID is taken from row 1 of the result.
			oid = ObjectConverter.convertToLong(baseConn.executeQueryGetSQLResult(
					2, sql).getObject(1, "OID"));
		} catch (SQLException e) {
			Logger.logFatal(0, 5550, UniverLanguage.getString("LogicalBR.FkDbObj.3") + this.name
					+ UniverLanguage.getString("LogicalBR.FkDbObj.4"), e);
		}
		
	}

	protected void initACLImp() throws OBaseException {
		/* Do nothing*/
	}

	protected void initChildrenImp() throws OBaseException {
		/* Do nothing*/
	}

	protected void setNameInner(String name) throws OBaseException {
		/* Do nothing*/
	}
	
}

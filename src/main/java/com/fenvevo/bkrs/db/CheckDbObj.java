/*
 * Represents a table CHECK constraint. It looks the constraint up in the system constraint view by
 * its name, type 'c' and the owning table's oid, then stores that constraint's oid and source
 * text. From these it builds an ALTER TABLE ... ADD CONSTRAINT ... CHECK statement. Resolving the
 * oid runs the same lookup, so it also fills in the definition.
 */
package com.fenvevo.bkrs.db;

import com.fenvevo.anywhere.UniverStringUtil;
import com.fenvevo.anywhere.db.util.SQLResult;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.util.ObjectConverter;
import com.fenvevo.bkrs.util.ObjectNameProcess;

import java.sql.SQLException;

public class CheckDbObj extends TableConstraintDbObj {
	/**
	 * The source text is appended directly after the keyword CHECK, so it has to carry its own
	 * parentheses, as in "(c1 >= 2)".
	 */
	String consrc;
	public CheckDbObj(TableDbObj table, String conname) throws OBaseException {
		super(table, conname);
		
	}
	
	public CheckDbObj(TableDbObj table) throws OBaseException {
		super(table);
	}
	
	protected CheckDbObj(TableDbObj table, String conname,boolean persistent) throws OBaseException {
		super(table, conname,persistent);
	}

	@Override
    public void initBaseDefineImp() throws OBaseException {
		// The constraint name is passed through `toQueryString` before being placed inside the
		// quoted literal, and the table's oid narrows the match to the owning table.
		String sql = "select OID AS OID,"
				+"consrc AS CONSRC "
				+" from INFO_SCHEM.V_SYS_CONSTRAINT where conname='"+UniverStringUtil.toQueryString(name)+"' and "					
				+"contype" +"='c' and "
				+"conrelid"+"="+getTable().getOid()+";";
		try {
			SQLResult sqlrst = baseConn.executeQueryGetSQLResult(2, sql);
			// Row 1 of the result supplies both the oid and the constraint source.
			SQLResult.RowData rd = sqlrst.getRow(1);
			oid = ObjectConverter.convertToLong(rd.getObject("OID"));
			consrc = ObjectConverter.convertToString(rd.getObject("CONSRC"));
		} catch (SQLException e) {
			// On an SQLException, fatal code 5650 is logged and the definition is still built from
			// whatever `consrc` holds.
			Logger.logFatal(0, 5650,e);
		}

		/*
		 *  ALTER TABLE "SYSDBA"."test" ADD CONSTRAINT "p1_check_const" CHECK(c1 >= 2);
		 */
		define = "ALTER TABLE "+ObjectNameProcess.addDoubleQuoteIfNecessary(getSchema().getName())+"."+ObjectNameProcess.addDoubleQuoteIfNecessary(getTable().getName())
		+" ADD CONSTRAINT "+ObjectNameProcess.addDoubleQuoteIfNecessary(name)+" CHECK"+consrc;
		
		
	}

	
	@Override
	public String getBaseDefine() {
		return define;
	}

	@Override
	public void delete() throws OBaseException {

	}

	@Override
	public String getTypeName() {
		return "CHECK";
	}
	
	@Override
    protected void cleanBaseDefine(){
    	super.cleanBaseDefine();
    }


	@Override
	protected void initOidImp() throws OBaseException {

		// Resolving the oid runs the full definition lookup, so afterwards both `oid` and `define`
		// are populated.
		initBaseDefineImp();

	}

	@Override
	protected void setNameInner(String newName) throws OBaseException {

	}

	@Override
	protected void initACLImp() throws OBaseException {

	}

	@Override
	protected void initChildrenImp() throws OBaseException {

	}

}

/*
 * Represents a table's primary key constraint and derives its ALTER TABLE ... ADD CONSTRAINT ...
 * PRIMARY KEY statement from the catalog. initOidImp finds the constraint OID by schema namespace
 * and name. initBaseDefineImp reads the key columns in key order, resolves each one through the
 * owning table, and appends the name of the backing index, storing the text in define, which
 * getBaseDefine returns unchanged. delete is an empty override, so deleting this object issues no
 * statement.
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

/**
 * 处理表的主键对象信息
 */
public class PkDbObj extends TableConstraintDbObj {
	/**
	 * Column objects of the key in KEY_SEQ order; null until initBaseDefineImp finds at least one
	 * column.
	 */
	private ArrayList cols = null;

	public PkDbObj(TableDbObj table, String name) throws OBaseException {
		super(table, name);
	}

	public PkDbObj(TableDbObj table) throws OBaseException {
		super(table);
	}

	protected PkDbObj(TableDbObj table, String name, boolean persistent) throws OBaseException {
		super(table, name, persistent);
	}

	public void initBaseDefineImp() throws OBaseException {
		// Schema, table and constraint names are embedded as literals, with single quotes doubled.
		String sqlPkDep = "select COLUMN_NAME AS NAME " +
				"from INFO_SCHEM.V_SYS_PRIMARY_KEYS "+
				"where TABLE_SCHEM='"+escapeLiteral(this.getSchema().getName())+"' " +
				"and "+"TABLE_NAME"+"='"+escapeLiteral(this.getTable().getName())+"' " +
				"and "+"PK_NAME"+" = '"+escapeLiteral(name)+"' order by KEY_SEQ";
		try {
			SQLResult result = baseConn.executeQueryGetSQLResult(2, sqlPkDep);
			SQLResult.ColumnData col = result.getColumn("NAME");
			if (col.getRowNum() == 0)
				Logger.logFatal(0, 5600, UniverLanguage.getString("LogicalBR.PkDbObj.0")
						+ this.getSchema().getName() + "." + this.getTable().getName()+UniverLanguage.getString("LogicalBR.PkDbObj.1")+name+UniverLanguage.getString("LogicalBR.PkDbObj.2"));
			else {
				cols = new ArrayList();
				// Rows in the result column are numbered from 1, hence i + 1, and each name is
				// resolved to the table's own column object.
				for (int i = 0; i < col.getRowNum(); i++) {
					String colName = ObjectConverter.convertToString(col.getObject(i + 1));
					cols.add(this.getTable().getColumn(colName));
				}
			}

			if (cols == null || cols.size() == 0) {
				Logger.logFatal(0, 5601, UniverLanguage.getString("LogicalBR.PkDbObj.3")
						+ name+UniverLanguage.getString("LogicalBR.PkDbObj.4"));
			}

			StringBuffer def = new StringBuffer();
			def.append("ALTER TABLE ").append(UniverStringUtil.toDBString(this.getSchema().getName())).append(".")
					.append(UniverStringUtil.toDBString(this.getTable().getName())).append(" ADD CONSTRAINT ")
					.append(UniverStringUtil.toDBString(name)).append(" PRIMARY KEY(");
			// Each column is followed by a comma. For key columns a and b the buffer reads PRIMARY
			// KEY(a,b, and the last comma is then overwritten with the closing parenthesis, giving
			// PRIMARY KEY(a,b).
			for (int i = 0; i < cols.size(); i++) {
				ColData pkCol = (ColData) cols.get(i);
				def.append(UniverStringUtil.toDBString(pkCol.getName())).append(",");
			}
			def.setCharAt(def.length() - 1, ')');		

			// The backing index name comes from all_constraints, filtered to the user who owns the
			// table, which is found through RELOWNER and SYS_SHADOW.
			String sqlIndexName = "select index_name from all_constraints where owner = (select usename from INFO_SCHEM.SYS_SHADOW where usesysid = (" +
					"select RELOWNER from INFO_SCHEM.V_SYS_CLASS where OID = "+ this.getTable().getOid() +")) and " +
					"constraint_name = '" + escapeLiteral(name) + "' and table_name = '" + escapeLiteral(this.getTable().getName()) + "'";

			String indexName = "";

			try {
				indexName = (String) baseConn.getSQLResult(sqlIndexName);
				indexName = ObjectNameProcess.addDoubleQuote(indexName);
			} catch (SQLException e) {
				Logger.logFatal(0, 5600, UniverLanguage.getString("LogicalBR.PkDbObj.0")
						+ this.getSchema().getName() + "." + this.getTable().getName()+UniverLanguage.getString("LogicalBR.PkDbObj.1")+name+UniverLanguage.getString("LogicalBR.PkDbObj.2"));
			}

			def.append(" USING INDEX " + indexName +"");
			this.define = def.toString();
		} catch (SQLException e) {
			Logger.logFatal(0, 5600, UniverLanguage.getString("LogicalBR.PkDbObj.5")
					+ this + UniverLanguage.getString("LogicalBR.PkDbObj.6"), e);
		}

	}

	public void delete() throws OBaseException {
	}

	public String getTypeName() {
		return "PRIMARY KEY";
	}

	public String getBaseDefine() throws OBaseException {
		return define;
	}

	protected void cleanBaseDefine() {
		super.cleanBaseDefine();
	}

	protected void initOidImp() throws OBaseException {
		// Matches constraint type p in either case within the schema's namespace, and takes the
		// OID from the first result row.
		String sql = "select OID AS OID from INFO_SCHEM.V_SYS_CONSTRAINT where "
				+ "contype in('p', 'P') and "
				+ "connamespace="+getSchema().getOid() +" and conname" + "='" + escapeLiteral(this.getName()) + "';";

		try {
			SQLResult result = baseConn.executeQueryGetSQLResult(2, sql);
			oid = ObjectConverter.convertToLong(result.getObject(1, "OID"));

		} catch (SQLException e) {
			Logger.logFatal(0, 5600, UniverLanguage.getString("LogicalBR.PkDbObj.7")
					+ name + UniverLanguage.getString("LogicalBR.PkDbObj.8"), e);
		}

	}

	protected void setNameInner(String name) throws OBaseException {
		return;
	}

	private static String escapeLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	protected void initACLImp() throws OBaseException {
	}

	protected void initChildrenImp() throws OBaseException {
	}
	
	 @Override
	public void setComment(String comment) throws OBaseException {
		 // Null is stored as an empty string.
		 this.comment = (comment == null ? "" : comment);
	}

	@Override
	public String getComment() throws OBaseException {
		return comment;
	}
	
}

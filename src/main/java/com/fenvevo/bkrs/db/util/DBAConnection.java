/*
 * Wraps one LoginConnection to run SQL, control transactions and read connection metadata. Queries
 * and updates go through two private loops that re-run a statement while the connection's last
 * error text names a deadlock. Public methods then report failure in one of three ways: by
 * throwing an SQLException built from that error text, by returning null or false, or by returning
 * an empty collection. Failures in executeUpdate and executeQueryGetSQLResult are logged through
 * Logger at the caller's level, and the statement itself is logged at debug level on success. The
 * error text is read right after each call, so it reflects the most recent statement on the
 * connection.
 */
package com.fenvevo.bkrs.db.util;

import com.fenvevo.anywhere.LoginConnection;
import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.anywhere.db.util.SQLResult;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.jdbc.OSCARTransfer;
import com.fenvevo.jdbc.OscarJdbc2Connection;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Vector;

/**
 * <b>DBAConnection</b>
 * 数据库连接的操作封装类。
 * 
 *
 */
public class DBAConnection {
	/**
	 * The wrapped connection; every method delegates to it, and the instance keeps no other state.
	 */
	private LoginConnection lc=null;
	
	public DBAConnection(LoginConnection lc)
	{
		this.lc=lc;
	}
	
	/** **************************************************************************************
	 * 获取oscar服务器版本中的大版本信息
	 * @return   整数
	 ****************************************************************************************/
	public int ServerVersion()
	{
		// Read through a static accessor, so the result does not depend on this instance's
		// connection.
		return LoginConnection.getServerMajorVersion();
	}
	
	/**
	 * 判断当前用户是否超级用户
	 * @return	 bool类型结果集:true / false
	 * @throws 
	 */
	public boolean isSuperUser() throws SQLException{
		String result=lc.execOscarYR_2("select INFO_SCHEM.sys_is_currentuser_dba()");
		// The server function's answer arrives as text; only the exact string "true" gives true,
		// and any other text gives false.
		return result.compareTo("true")==0;
	}
	
	/**
	 * 获取该客户数据迁移NETWORK的连接
	 * @return OSCARTransfer实例
	 */
	public OSCARTransfer getOSCARTransfer()
	{
		OSCARTransfer importHandle = null;
		Connection con = lc.getConnection();
		if(con != null){	
		// A null connection yields a null handle; otherwise the connection must be an
		// OscarJdbc2Connection or the cast throws ClassCastException.
		importHandle =((OscarJdbc2Connection)con).getTransfer();
		}
		return importHandle;
	}
	
	/**
	 * 提交当前事务
	 * 
	 * @return boolean 是否提交成功
	 */
	public boolean commit() {
		Connection con = lc.getConnection();
		try {
			// A failed commit is reported only as false; the SQLException and its message are
			// dropped.
			con.commit();
			return true;
		} catch (SQLException e) {
		}
		return false;
	}
	/**
	 * 回滚当前事务（ 仅当手动提交事务时有效）
	 * 
	 * @return
	 */
	public boolean rollback() {
		Connection con = lc.getConnection();
		try {
			// As with commit, any SQLException becomes a plain false.
			con.rollback();
			return true;
		} catch (SQLException e) {
		}
		return false;
	}
	
	/**
	 * 释放数据库连接
	 * @exception SQLException 
	 */
	public void releaseConnection()  throws SQLException{
		lc.release();
	}
	
	/**
	 * 执行不返回结果的SQL语句	如果执行过程出现错误，抛出异常
	 * 
	 * @param sql
	 *            查询语句语句
	 * @throws 
	 */
	public void executeUpdate(int level,String sql) throws SQLException
	{
		// Runs through the deadlock-retry loop; a successful statement is logged as debug at level
		// 0, whatever level was passed.
		if(executeSQLUpdateWithLC(sql))
		{
			Logger.logDebug(0,sql);
		}
		else{
			String strErrInfo=LoginConnection.getErrMsg();
			// One exact error text is kept out of the log, but it is still thrown below like any
			// other failure.
			if(!strErrInfo.equals("ERROR, \u6388\u6743\u5931\u8d25, \u7528\u6237\u5df2\u7ecf\u5177\u6709\u6743\u9650\n"))//if not have privilege,can't get owe catalog,alter it's acl
			{
				Logger.logLog(level,UniverLanguage.getString("LogicalBR.DBAConnection.0") + sql);
			}
			throw new SQLException(strErrInfo);
		}
	}
	
	public void executeSQLPreparedUpdate(int level,String[] values)  throws SQLException
	{
		// Unlike executeUpdate, this path has no deadlock retry and writes nothing to the log.
		if(!lc.executeSQLPreparedUpdate(values))
		{
			String strErrInfo=LoginConnection.getErrMsg();
			throw new SQLException(strErrInfo);
		}
	}
	
	/**
	 * 执行查询语句并返回结果集的第一个值
	 * @param sql
	 * @return
	 * @throws SQLException
	 */
	public Object getSQLResult(String sql) throws SQLException{
		Object result = null;
		SQLResult rs = executeQueryWithLC(sql);
		// A null result means the retry loop stopped on an error that does not name a deadlock.
		if(rs==null)
			throw new SQLException(lc.getErrMsg());
		ArrayList value = rs.getResult();

		/* 使程序也能处理查询结果为空的情况，即不抛出异常信息 */
		if (null != value && value.size() != 0) {
			ArrayList row = (ArrayList)value.get(0);
			// Only the first column of the first row is returned; for a count query this is the
			// single count value.
			result = row.get(0);
		}

		return result;
	}
	
	/**********************************************************
	 * 拥有读取ACL权限得情况下，使用此方法读取
	 * @param sql
	 * @return
	 * @throws SQLException
	 **********************************************************/
	public String getAclResult(String sql) throws SQLException{
		String value = lc.execOscarYR_2(sql);
		String error_msg=this.getErrorMessage();
		// The retry condition looks only at the error text after each call, not at the returned
		// value, and has no attempt limit.
		while(error_msg != null && (error_msg.contains("\u68c0\u6d4b\u5230\u6b7b\u9501") || error_msg.contains("detected a deadlock") || error_msg.contains("Deadlock detected"))){
			value = lc.execOscarYR_2(sql);
			error_msg=this.getErrorMessage();
		}

		return value;
	}
	
	/**
	 * 执行返回结果的查询语句
	 * 
	 * @param queryString
	 *            查询语句语句
	 * @return 返回查询结果集（查询结果为空时，返回空的Vector）
	 */	
	public Vector executeQuery(String queryString) throws SQLException
	{
		Vector vector=new Vector();
		SQLResult result = executeQueryWithLC(queryString);
		if(result==null)
			throw new SQLException(lc.getErrMsg());
		ArrayList arrayList = result.getResult();
		if(arrayList==null || arrayList.size()==0)
			return vector;
		else
		{
			for(int i=0;i<arrayList.size();i++)
			{
				// Each row becomes its own Vector, so the result is a Vector of row Vectors in
				// query order.
				vector.add(LoginConnection.from_ArrayList_to_Vector((ArrayList)arrayList.get(i)));
			}
			return vector;
		}
	}
	
	/**
	 * 执行返回结果的SQL语句
	 * 
	 * @param sql
	 * @return
	 */
	public SQLResult executeQueryGetSQLResult(int level,String sql) throws SQLException
	{
		SQLResult result = executeQueryWithLC(sql);
		if(result==null)
		{
			// The failing SQL is logged at the caller's level before the exception is thrown.
			Logger.logLog(level,UniverLanguage.getString("LogicalBR.DBAConnection.1") + sql);
			throw new SQLException(lc.getErrMsg());
		}
		else{
			Logger.logDebug(0,sql);
		}
		return result;
	}
	
	/**
	 * @return 当前用户名
	 */
	public String getUserName()
	{
		return lc.getLr().getUsername();
	}
	
	/**
	 * 获得与EMS连接的JDBC驱动程序的名称
	 * @return
	 * @throws SQLException
	 */
	public String getJDBCDriver() throws SQLException
	{
		return lc.getConnection().getMetaData().getDriverName();
	}
	
	/**
	 * 获得与EMS连接的JDBC驱动程序的版本
	 * @return
	 * @throws SQLException
	 */
	public String getDriverVersion() throws SQLException
	{
		return lc.getConnection().getMetaData().getDriverVersion();
	}
	
	
	/**
	 * 获得与EMS连接的数据库产品版本
	 * @return
	 * @throws SQLException
	 */
	public String getDatabaseProductVersion() throws SQLException
	{
		return lc.getConnection().getMetaData().getDatabaseProductVersion();
	}
	
	/**
	 * 获取详细的oscar版本描述
	 * @return
	 */
	public String getDatabaseVersionDetail(){
		String versionInfo = null;
		String sql = "select versiondetail();";
		ArrayList versionIn = this.executeSQLQuery(sql);
		// A null list means the query failed; the first column of the first row is turned into
		// text with String.valueOf.
		if(null != versionIn){
			ArrayList row = (ArrayList)versionIn.get(0);
			versionInfo = String.valueOf(row.get(0));
		}
		return versionInfo;
	}
	
	/**
	 * 查找当前连接的oscar的字符集编码
	 * @return 返回(byte)encoding的值
	 */
	public byte getDatabaseEncoding(){
		String encodingSql = "select encoding from INFO_SCHEM.V_SYS_DATABASE"
				+ " where datname = INFO_SCHEM.current_database()";
		
		ArrayList encodingResult = this.executeSQLQuery(encodingSql);
		ArrayList row = (ArrayList)encodingResult.get(0);
		String encoding = String.valueOf(row.get(0));

		// The encoding id is read as text and parsed; non-numeric text or a value outside
		// -128..127 throws NumberFormatException.
		return Byte.parseByte(encoding);
	}
	
	/**
	 * 获取当前线程使用的数据库连接
	 * @return connection
	 */
	public Connection getConnection(){
		return lc.getConnection();
	}
	
	
	/**
	 * 获取当前连接中的一个SQL状态
	 * @return 返回Statement
	 * @throws OBaseException 
	 */
	public Statement getStatement() throws OBaseException{
		Statement stmt = null;
		try
		{
			stmt = getConnection().createStatement();
		}
		catch(SQLException e)
		{
			// logFatal throws OBaseException unless Logger was set to ignore errors, in which case
			// this method returns null.
			Logger.logFatal(0, 5003,e);
		}
		return stmt;
	}
	
	
	/**
	 * 获取当前连接中的一个SQL状态,结果集的类型和并发方式由参数指定
	 * @return 返回Statement
	 * @throws OBaseException 
	 */
	public Statement getStatement(int resultSetType,int resultSetConcurrency) throws OBaseException{
		Statement stmt = null;
		try
		{
			stmt = getConnection().createStatement(resultSetType,resultSetConcurrency);
		}
		catch(SQLException e)
		{
			Logger.logFatal(0, 5003,e);
		}
		return stmt;
	}
	
	
	/**
	 * 执行返回结果的SQL语句
	 * 
	 * @param sql
	 * @return
	 */
	public ArrayList executeSQLQuery(String sql)
	{
		SQLResult result = executeQueryWithLC(sql);
		if(null != result){
		// Returns null on failure; the error text is then available from getErrorMessage.
		return result.getResult();
		}else{
		return null;
		}
	}
	
	/**
	 * 检查特殊字符
	 * @param src
	 * @return
	 *************************************************************************
	 */
	public static String toQueryString(String src) {
		int len = src.length();
		String result = "";

		for (int index = 0; index < len; index++) {
			char ch = src.charAt(index);

			// Each single quote, backslash and double quote gets a backslash in front, so it's
			// becomes it\'s.
			if ((ch == '\'') || (ch == '\\') || (ch == '\"')) {
				result = result + "\\";
			}
			result = result + ch;
		}

		// Both the input and the escaped text are printed to standard output.
		System.out.println(UniverLanguage.getString("LogicalBR.DBAConnection.2")
				+ src + UniverLanguage.getString("LogicalBR.DBAConnection.3") + result);

		return result;
	}
	
	public OSCARTransfer getImportHandle()
	{
		Connection con = lc.getConnection();
		// Returns the same transfer handle as getOSCARTransfer, without the null check.
		return ((OscarJdbc2Connection)con).getTransfer();
	}
	
	public String getErrorMessage(){
		// executeUpdate calls this same accessor statically on LoginConnection, so the text comes
		// from the class rather than from this instance's connection.
		return lc.getErrMsg();
	}

	/**
	 * 执行查询，遇到死锁错误时重复执行。
	 * 
	 * @param sql
	 * @return
	 *************************************************************************
	 */
	private SQLResult executeQueryWithLC(String sql) {
		/*
		 * 发生碰撞时，数据库才会抛出死锁的调试信息，执行几次死锁的语句不会抛出死锁，只能在碰撞中执行这条sql执行才会抛出 所以导致了抛出的死锁经常与sql不 匹配的现象，还有就是死锁得靠运气碰撞，才会抛出 专门解决 java.sql.SQLException: 检测到死锁 才会跳出的问题
		 */

		SQLResult result = null;
		String error_msg=null;
		// The query is always run at least once. It is repeated only while it returned no result
		// and the connection's last error mentions a deadlock. Any other failure, or a null error
		// text, ends the loop with a null result. There is no upper bound on attempts.
		do {
			result = lc.executeSQLQueryGetSQLResult(sql);
			error_msg=this.getErrorMessage();
		} while ((null == result) && (null != error_msg)
				&& (error_msg.contains("\u68c0\u6d4b\u5230\u6b7b\u9501") || error_msg.contains("detected a deadlock") || error_msg
						.contains("Deadlock detected")));

		return result;
	}

	/**
	 *  执行更新，遇到死锁错误时重复执行。
	 * @param sql
	 * @return
	 **************************
	 **************************
	 **************************
	 **************************
	 */
	private boolean executeSQLUpdateWithLC(String sql) {
		/*
		 * 发生碰撞时，数据库才会抛出死锁的调试信息，执行几次死锁的语句不会抛出死锁，只能在碰撞中执行这条sql执行才会抛出 所以导致了抛出的死锁经常与sql不 匹
		 * 配的现象，还有就是死锁得靠运气碰撞，才会抛出 专门解决 java.sql.SQLException: 检测到死锁 才会跳出的问题
		 */

		boolean result = false;
		String error_msg=null;
		// Same loop as executeQueryWithLC, but failure shows as a false return; it keeps retrying
		// while the error text holds the Chinese deadlock phrase or either English form.
		do {
			result=lc.executeSQLUpdate(sql);
			error_msg=this.getErrorMessage();
		} while (!result && (null != error_msg)
				&& (error_msg.contains("\u68c0\u6d4b\u5230\u6b7b\u9501") || error_msg.contains("detected a deadlock") || error_msg
						.contains("Deadlock detected")));

		return result;
	}

	/**
	 * 验证表sys的table_name为INFO_SCHEM下的属性是否存在于table_id中 “ select count(1) from INFO_SCHEM.V_SYS_COLUMNS where TABLE_SCHEM = 'INFO_SCHEM' and TABLE_NAME = ' ” + oscar表名 + “ ' AND COLUMN_NAME = ' ” + 列名 + ”‘”
	 * @param columnName
	 * @param sys_table
	 * @return
	 *************************************************************************
	 */
	public boolean seekColumnInSys(String columnName, String sys_table) {
		boolean result = false;
		// The column name is upper-cased, but the table name is used exactly as given.
		String sql = "select count(1) from INFO_SCHEM.V_SYS_COLUMNS where TABLE_SCHEM = 'INFO_SCHEM' and TABLE_NAME = '"+ sys_table + "' AND COLUMN_NAME = '" + columnName.toUpperCase() + "'";
		try {
			Object objectResult = getSQLResult(sql);

			if (null != objectResult) {
				// Only a count of exactly "1" gives true; a count of 0 or a failed query gives
				// false.
				if ("1".equals(objectResult.toString())) {
					result = true;
				}
			}
		} catch (SQLException e) {
			// A query failure is logged as debug only and then reported as false.
			Logger.logDebug(0, sql);
		}

		return result;
	}
}

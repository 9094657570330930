// Stand-in for the vendor's JDBC driver, handing the work on to the PostgreSQL JDBC driver.
package com.fenvevo.jdbc;

import com.fenvevo.core.BaseConnection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;

/**
 * The driver's connection: a java.lang.reflect.Proxy over a PostgreSQL connection that is an
 * OscarJdbc2Connection and a com.fenvevo.core.BaseConnection. Everything not listed here goes to
 * the PostgreSQL objects unchanged:
 * - SQL given to statements is translated by SqlDialect;
 * - result sets are OscarResultSet (getCurrentRow);
 * - result set metadata reports only the column types the tool's backup writes, and shows
 *   all-lower-case names in upper case, as the vendor's server does;
 * - DatabaseMetaData.getPrimaryKeys reads the catalog view INFO_SCHEM.V_SYS_PRIMARY_KEYS, so that
 *   names are given and returned as the tool sees them.
 */
public class OscarConnection implements InvocationHandler {
    private final Connection pg;

    private OscarConnection(Connection pg) {
        this.pg = pg;
    }

    public static Connection wrap(Connection pg) {
        return (Connection) Proxy.newProxyInstance(OscarConnection.class.getClassLoader(),
                new Class[] {OscarJdbc2Connection.class, BaseConnection.class}, new OscarConnection(pg));
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            return objectMethod(proxy, method, args, pg);
        }
        if (name.equals("createStatement")) {
            return wrap(call(pg, method, args), proxy);
        }
        if (name.equals("prepareStatement") || name.equals("prepareCall")) {
            args[0] = SqlDialect.translate((String) args[0]);
            return wrap(call(pg, method, args), proxy);
        }
        if (name.equals("nativeSQL")) {
            return SqlDialect.translate((String) args[0]);
        }
        if (name.equals("getMetaData")) {
            return wrap(pg.getMetaData(), proxy);
        }
        if (name.equals("createImportHandler")) {
            OscarImportHandler handler = new OscarImportHandler((BaseConnection) proxy);
            handler.initImportTable((String) args[0], (String) args[1], null);
            return handler;
        }
        if (name.equals("getDBType")) {
            return pg.unwrap(org.postgresql.core.BaseConnection.class).getTypeInfo().getPGType((Integer) args[0]);
        }
        if (name.equals("createClob")) {
            return new OscarClob("");
        }
        if (name.equals("createBlob")) {
            return new OscarBlob(new byte[0]);
        }
        if (name.equals("getTransfer")) {
            return null;
        }
        return call(pg, method, args);
    }

    /**
     * Wraps a statement, result set or metadata object of the PostgreSQL driver; conn is the
     * connection proxy. Other values are returned as they are.
     */
    static Object wrap(Object target, Object conn) {
        Class type;
        if (target instanceof CallableStatement) {
            type = CallableStatement.class;
        } else if (target instanceof PreparedStatement) {
            type = PreparedStatement.class;
        } else if (target instanceof Statement) {
            type = Statement.class;
        } else if (target instanceof ResultSet) {
            type = OscarResultSet.class;
        } else if (target instanceof ResultSetMetaData) {
            type = ResultSetMetaData.class;
        } else if (target instanceof DatabaseMetaData) {
            type = DatabaseMetaData.class;
        } else {
            return target;
        }
        if (Proxy.isProxyClass(target.getClass())) {
            return target;
        }
        return Proxy.newProxyInstance(OscarConnection.class.getClassLoader(), new Class[] {type},
                new Delegate(target, conn));
    }

    /** Statements, result sets and metadata. */
    private static class Delegate implements InvocationHandler {
        private final Object target;
        private final Object conn;

        Delegate(Object target, Object conn) {
            this.target = target;
            this.conn = conn;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (method.getDeclaringClass() == Object.class) {
                return objectMethod(proxy, method, args, target);
            }
            if (name.equals("getConnection")) {
                return conn;
            }
            if (target instanceof Statement && args != null && args.length > 0 && args[0] instanceof String
                    && (name.startsWith("execute") || name.equals("addBatch"))) {
                args[0] = SqlDialect.translate((String) args[0]);
            }
            if (name.equals("getCurrentRow")) {
                return currentRow((ResultSet) target);
            }
            if (target instanceof ResultSetMetaData) {
                if (name.equals("getColumnType")) {
                    return reportedType(((ResultSetMetaData) target).getColumnType((Integer) args[0]));
                }
                if (name.equals("getColumnLabel") || name.equals("getColumnName") || name.equals("getTableName")
                        || name.equals("getSchemaName")) {
                    return SqlDialect.showName((String) call(target, method, args));
                }
            }
            if (target instanceof DatabaseMetaData && name.equals("getPrimaryKeys")) {
                return primaryKeys((String) args[1], (String) args[2]);
            }
            return wrap(call(target, method, args), conn);
        }

        private Object primaryKeys(String schema, String table) throws Exception {
            PreparedStatement ps = ((Connection) conn).prepareStatement(
                    "SELECT * FROM INFO_SCHEM.V_SYS_PRIMARY_KEYS WHERE TABLE_SCHEM = ? AND TABLE_NAME = ? ORDER BY KEY_SEQ");
            ps.setString(1, schema);
            ps.setString(2, table);
            ps.closeOnCompletion();
            return ps.executeQuery();
        }
    }

    /**
     * The current row, each column as the server's text in UTF-8 (the connection's client
     * encoding, text transfer only), null for NULL.
     */
    private static byte[][] currentRow(ResultSet rs) throws Exception {
        byte[][] row = new byte[rs.getMetaData().getColumnCount()][];
        for (int i = 0; i < row.length; i++) {
            String value = rs.getString(i + 1);
            row[i] = value == null ? null : value.getBytes(StandardCharsets.UTF_8);
        }
        return row;
    }

    /**
     * The types ResultSetFileObj.backup writes are reported as they are; every other type (bytea,
     * arrays, interval, uuid, xml, ...) is reported as VARCHAR, so its text is written and
     * restored as text, with no length limit.
     */
    private static int reportedType(int type) {
        switch (type) {
            case Types.BIT:
            case Types.BOOLEAN:
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return type;
            default:
                return Types.VARCHAR;
        }
    }

    private static Object objectMethod(Object proxy, Method method, Object[] args, Object target) {
        if (method.getName().equals("equals")) {
            return proxy == args[0];
        }
        if (method.getName().equals("hashCode")) {
            return System.identityHashCode(proxy);
        }
        return "Oscar " + target;
    }

    private static Object call(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}

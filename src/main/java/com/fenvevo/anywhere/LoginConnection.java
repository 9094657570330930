package com.fenvevo.anywhere;

import com.fenvevo.anywhere.db.util.SQLResult;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

/**
 * One JDBC connection to the database server, opened through the OSCAR driver with the URL
 * jdbc:oscar://host:port/database. The error text and the server facts are static: the tool
 * holds one connection per run.
 */
public class LoginConnection {
    private static final String DRIVER_CLASS = "com.fenvevo.Driver";
    private static final String VERSION = "1.0";

    /** The last error text; null after a call that succeeded. */
    private static String errMsg = null;
    private static int serverMajorVersion = 0;
    private static boolean oldProcedureCompatible = false;

    private LoginRegister lr;
    private Properties p;
    private Connection conn;

    /**
     * Keeps the login parameters; does not connect.
     */
    public LoginConnection(LoginRegister lr) {
        this.lr = lr;
    }

    /**
     * Extra driver properties, applied by the next connect().
     */
    public void setP(Properties p) {
        this.p = p;
    }

    public LoginRegister getLr() {
        return lr;
    }

    /**
     * Opens the connection. On failure returns false and leaves the reason in getErrMsg().
     */
    public boolean connect() {
        try {
            Class.forName(DRIVER_CLASS);
            Properties info = new Properties();
            if (p != null) {
                info.putAll(p);
            }
            if (lr.getUsername() != null) {
                info.setProperty("user", lr.getUsername());
            }
            // An operating-system login has no password.
            if (lr.getPassword() != null) {
                info.setProperty("password", lr.getPassword());
            }
            if (lr.getDbcharset() != null) {
                info.setProperty("charSet", lr.getDbcharset());
            }
            String url = "jdbc:oscar://" + lr.getHost() + ":" + lr.getPort() + "/" + lr.getDatabase();
            conn = java.sql.DriverManager.getConnection(url, info);

            DatabaseMetaData md = conn.getMetaData();
            serverMajorVersion = md.getDatabaseMajorVersion();
            // A server that speaks PostgreSQL's own DDL takes the old forms: unqualified trigger
            // names, DROP TRIGGER ... ON table, and LANGUAGE on every routine.
            String product = md.getDatabaseProductName();
            oldProcedureCompatible = product != null && product.toUpperCase().contains("POSTGRESQL");
            errMsg = null;
            return true;
        } catch (Exception e) {
            setErrMsg(e);
            return false;
        }
    }

    /**
     * The driver's own connection, not wrapped; null before connect().
     */
    public Connection getConnection() {
        return conn;
    }

    public void release() throws SQLException {
        if (conn != null) {
            try {
                conn.close();
            } finally {
                conn = null;
            }
        }
    }

    public static String getErrMsg() {
        return errMsg;
    }

    private static void setErrMsg(Exception e) {
        errMsg = (e instanceof SQLException && e.getMessage() != null) ? e.getMessage() : e.toString();
    }

    /**
     * Runs a query and keeps all its rows. Returns null on failure.
     */
    public SQLResult executeSQLQueryGetSQLResult(String sql) {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(sql);
            SQLResult result = new SQLResult(rs);
            rs.close();
            errMsg = null;
            return result;
        } catch (Exception e) {
            setErrMsg(e);
            return null;
        } finally {
            closeQuietly(stmt);
        }
    }

    /**
     * Executes the text as given; it may hold several statements separated by ';'.
     */
    public boolean executeSQLUpdate(String sql) {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            stmt.execute(sql);
            errMsg = null;
            return true;
        } catch (Exception e) {
            setErrMsg(e);
            return false;
        } finally {
            closeQuietly(stmt);
        }
    }

    /**
     * Executes the statements in order as one transaction; on a failure the ones already run are
     * rolled back.
     */
    public boolean executeSQLPreparedUpdate(String[] sqls) {
        boolean autoCommit = true;
        try {
            autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(false);
            for (int i = 0; i < sqls.length; i++) {
                PreparedStatement ps = conn.prepareStatement(sqls[i]);
                try {
                    ps.execute();
                } finally {
                    closeQuietly(ps);
                }
            }
            conn.commit();
            errMsg = null;
            return true;
        } catch (Exception e) {
            setErrMsg(e);
            try {
                conn.rollback();
            } catch (Exception ignore) {
            }
            return false;
        } finally {
            try {
                conn.setAutoCommit(autoCommit);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Runs a query and returns the first column of its first row as text; null when there is no
     * row or the query failed.
     */
    public String execOscarYR_2(String sql) {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(sql);
            String value = null;
            if (rs.next()) {
                Object o = rs.getObject(1);
                if (o instanceof java.sql.Array) {
                    value = rs.getString(1);
                } else if (o != null) {
                    value = o.toString();
                }
            }
            rs.close();
            errMsg = null;
            return value;
        } catch (Exception e) {
            setErrMsg(e);
            return null;
        } finally {
            closeQuietly(stmt);
        }
    }

    private static void closeQuietly(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (Exception ignore) {
            }
        }
    }

    public static Vector from_ArrayList_to_Vector(ArrayList row) {
        return new Vector(row);
    }

    public static int getServerMajorVersion() {
        return serverMajorVersion;
    }

    /**
     * Whether the connected server takes the old procedure and trigger syntax (see connect()).
     */
    public static boolean isOldProcedureCompatible() {
        return oldProcedureCompatible;
    }

    public static String toolVersion(String tool) {
        return VERSION;
    }

    public static String anyWhereVersion() {
        return VERSION;
    }

    public static String jdbcVersion() {
        try {
            Driver d = (Driver) Class.forName(DRIVER_CLASS).newInstance();
            return d.getMajorVersion() + "." + d.getMinorVersion();
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * The tool's home folder. The tool runs from its bin folder, so this is the parent of the
     * working directory.
     */
    public static String getInstallHomePath() {
        File work = new File(System.getProperty("user.dir")).getAbsoluteFile();
        File home = work.getParentFile();
        return (home != null ? home : work).getPath();
    }
}

// Stand-in for the vendor's JDBC driver, handing the work on to the PostgreSQL JDBC driver.
package com.fenvevo;

import com.fenvevo.jdbc.OscarConnection;
import com.fenvevo.jdbc.SqlDialect;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The vendor's JDBC driver: accepts jdbc:oscar://host:port/db and connects to
 * jdbc:postgresql://host:port/db. Properties APPLICATION and FETCHSIZE become PostgreSQL's
 * ApplicationName and defaultRowFetchSize; the vendor's other properties are ignored. A user or
 * database name given all upper case is lower-cased, as the vendor folds names to upper case and
 * PostgreSQL to lower case.
 */
public class Driver implements java.sql.Driver {
    private static final Pattern URL = Pattern.compile("jdbc:oscar://([^/]*)/([^?;]*)");

    static {
        try {
            DriverManager.registerDriver(new Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Matcher m = URL.matcher(url);
        if (!m.matches()) {
            throw new SQLException("Invalid URL, expected jdbc:oscar://host:port/database: " + url);
        }
        Properties p = new Properties();
        if (info != null) {
            if (info.getProperty("user") != null) {
                p.setProperty("user", SqlDialect.foldName(info.getProperty("user")));
            }
            if (info.getProperty("password") != null) {
                p.setProperty("password", info.getProperty("password"));
            }
            if (info.getProperty("APPLICATION") != null) {
                p.setProperty("ApplicationName", info.getProperty("APPLICATION"));
            }
            if (info.getProperty("FETCHSIZE") != null) {
                p.setProperty("defaultRowFetchSize", info.getProperty("FETCHSIZE"));
            }
        }
        // Text transfer only: OscarResultSet.getCurrentRow hands on the server's text form.
        p.setProperty("binaryTransfer", "false");
        // Parameters set as strings are converted by the server to the column type, as the
        // vendor's driver does.
        p.setProperty("stringtype", "unspecified");
        String pgUrl = "jdbc:postgresql://" + m.group(1) + "/" + SqlDialect.foldName(m.group(2));
        Connection c = new org.postgresql.Driver().connect(pgUrl, p);
        return c == null ? null : OscarConnection.wrap(c);
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith("jdbc:oscar:");
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}

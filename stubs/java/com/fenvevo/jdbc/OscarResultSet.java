// Stand-in for the vendor's JDBC driver, handing the work on to the PostgreSQL JDBC driver.
package com.fenvevo.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The driver's query result. Every result set of the stand-in's statements is one (see
 * OscarConnection).
 */
public interface OscarResultSet extends ResultSet {

    /**
     * The current row as the server's text form of each column, in the database encoding
     * (UTF-8); null for SQL NULL. Index 0 is column 1.
     */
    byte[][] getCurrentRow() throws SQLException;
}

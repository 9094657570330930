// Stand-in for the vendor's JDBC driver, handing the work on to the PostgreSQL JDBC driver.
package com.fenvevo.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The driver's connection type. The connection returned by com.fenvevo.Driver implements it (see
 * OscarConnection).
 */
public interface OscarJdbc2Connection extends Connection {

    /** The data-migration channel; null, PostgreSQL has none. */
    OSCARTransfer getTransfer();

    /** An empty CLOB. */
    OscarClob createClob() throws SQLException;

    /** An empty BLOB. */
    OscarBlob createBlob() throws SQLException;
}

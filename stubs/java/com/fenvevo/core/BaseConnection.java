// Stand-in for the vendor's JDBC driver, handing the work on to the PostgreSQL JDBC driver.
package com.fenvevo.core;

import java.sql.SQLException;

/**
 * The driver-side view of a connection that the tool casts its java.sql.Connection to: bulk import
 * and type names by OID. The connection returned by com.fenvevo.Driver implements it.
 */
public interface BaseConnection {

    /**
     * Opens a bulk import into the existing table schema.table, with the table's own columns in
     * order. Names given all upper case are the lower-case PostgreSQL names.
     */
    ImportHandler createImportHandler(String schema, String table) throws SQLException;

    /**
     * The type name of the type with this OID.
     */
    String getDBType(int oid) throws SQLException;
}

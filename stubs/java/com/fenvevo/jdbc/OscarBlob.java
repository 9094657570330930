// Stand-in for the vendor's JDBC driver, handing the work on to the PostgreSQL JDBC driver.
package com.fenvevo.jdbc;

import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

/**
 * The driver's BLOB, held in memory. PostgreSQL has no BLOB type, so the stand-in makes these only
 * through OscarJdbc2Connection.createBlob().
 */
public class OscarBlob extends SerialBlob {

    public OscarBlob(byte[] value) throws SQLException {
        super(value);
    }

    public void close() throws SQLException {
        free();
    }
}

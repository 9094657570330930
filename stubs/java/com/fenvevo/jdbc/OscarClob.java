// Stand-in for the vendor's JDBC driver, handing the work on to the PostgreSQL JDBC driver.
package com.fenvevo.jdbc;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialClob;

/**
 * The driver's CLOB, held in memory. PostgreSQL has no CLOB type, so the stand-in makes these only
 * through OscarJdbc2Connection.createClob().
 */
public class OscarClob extends SerialClob {

    public OscarClob(String value) throws SQLException {
        super(value.toCharArray());
    }

    /**
     * The stored text from position pos (1-based) for len characters, as bytes in the database
     * encoding (UTF-8).
     */
    public byte[] getDataInternal(long pos, int len) throws SQLException {
        return getSubString(pos, len).getBytes(StandardCharsets.UTF_8);
    }

    public void close() throws SQLException {
        free();
    }
}

// Stand-in for the vendor's JDBC driver, handing the work on to the PostgreSQL JDBC driver.
package com.fenvevo.core;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Bulk load of rows into one table. Values are set per 1-based column; a column not set in a row
 * is NULL. endRow() ends the row, execute() sends the rows ended so far, close() ends the session
 * and drops rows not yet sent.
 */
public interface ImportHandler {

    void setBufferSize(int megabytes);

    void setNull(int column, int sqlType) throws SQLException;

    /** Text form of the value, converted by the server to the column type. */
    void setString(int column, String value) throws SQLException;

    /**
     * The value's text in the database encoding, read whole now. The stream starts with its
     * length, 8 bytes big-endian, as a LOB field of a backup file does.
     */
    void setBinaryStream(int column, InputStream in) throws SQLException;

    /** The value's text in the database encoding, length bytes, read now. */
    void setBinaryStream(int column, InputStream in, long length) throws SQLException;

    void setBlob(int column, Blob value) throws SQLException;

    void setClob(int column, Clob value) throws SQLException;

    void setCharacterStream(int column, Reader reader) throws SQLException;

    void endRow() throws SQLException;

    /** Forgets the values set for the current row. */
    void clearRow() throws SQLException;

    void execute() throws SQLException;

    void close() throws SQLException;
}

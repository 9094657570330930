// Stand-in for the vendor's JDBC driver, handing the work on to the PostgreSQL JDBC driver.
package com.fenvevo.jdbc;

import com.fenvevo.core.BaseConnection;
import com.fenvevo.core.ImportHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.postgresql.PGConnection;

/**
 * Bulk import into one table with PostgreSQL's COPY ... FROM STDIN (text format). Ended rows are
 * kept in a buffer and sent by execute(), or by endRow() once the buffer holds the size given to
 * setBufferSize(). A failed COPY throws the server's SQLException.
 * PostgreSQL has no BLOB or CLOB: every value, a stream's too, comes in its text form in the
 * database encoding (UTF-8), bytea as \x hex text, as OscarResultSet.getCurrentRow gives it.
 */
public class OscarImportHandler implements ImportHandler {
    private final BaseConnection conn;
    private String copySql;
    /** The current row, each value already in COPY text form; null is NULL. */
    private byte[][] row;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private long bufferLimit = 10L * 1024 * 1024;

    public OscarImportHandler(BaseConnection conn) {
        this.conn = conn;
    }

    /**
     * Prepares the import into schema.table for the given columns, each {name, type} (the type is
     * not needed); with null, for all the table's columns in order. Names the tool gives all upper
     * case are the lower-case PostgreSQL names.
     */
    public void initImportTable(String schema, String table, List<String[]> columns) throws SQLException {
        String target = quote(SqlDialect.foldName(schema)) + "." + quote(SqlDialect.foldName(table));
        List<String> names = new ArrayList<String>();
        if (columns == null) {
            PreparedStatement ps = ((Connection) conn).prepareStatement("select attname from pg_attribute"
                    + " where attrelid = ?::regclass and attnum > 0 and not attisdropped order by attnum");
            try {
                ps.setString(1, target);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    names.add(rs.getString(1));
                }
            } finally {
                ps.close();
            }
        } else {
            for (String[] column : columns) {
                names.add(SqlDialect.foldName(column[0]));
            }
        }
        StringBuilder sql = new StringBuilder("COPY ").append(target).append(" (");
        for (int i = 0; i < names.size(); i++) {
            sql.append(i > 0 ? ", " : "").append(quote(names.get(i)));
        }
        copySql = sql.append(") FROM STDIN").toString();
        row = new byte[names.size()][];
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public void setBufferSize(int megabytes) {
        if (megabytes > 0) {
            bufferLimit = megabytes * 1024L * 1024L;
        }
    }

    public void setNull(int column, int sqlType) throws SQLException {
        set(column, null);
    }

    public void setString(int column, String value) throws SQLException {
        set(column, value == null ? null : escape(value.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * A stream whose length the caller does not know: it starts with the length, 8 bytes
     * big-endian, as a LOB field of the tool's backup file (and its LOB temp file) does.
     */
    public void setBinaryStream(int column, InputStream in) throws SQLException {
        try {
            setBinaryStream(column, in, in == null ? 0L : new DataInputStream(in).readLong());
        } catch (IOException e) {
            throw new SQLException("Could not read the value of column " + column, e);
        }
    }

    public void setBinaryStream(int column, InputStream in, long length) throws SQLException {
        if (in == null) {
            set(column, null);
            return;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        try {
            long left = length;
            int n;
            while (left > 0 && (n = in.read(b, 0, (int) Math.min(b.length, left))) > 0) {
                data.write(b, 0, n);
                left -= n;
            }
        } catch (IOException e) {
            throw new SQLException("Could not read the value of column " + column, e);
        }
        set(column, escape(data.toByteArray()));
    }

    public void setBlob(int column, Blob value) throws SQLException {
        if (value == null) {
            set(column, null);
        } else {
            setBinaryStream(column, value.getBinaryStream(), value.length());
        }
    }

    public void setClob(int column, Clob value) throws SQLException {
        setCharacterStream(column, value == null ? null : value.getCharacterStream());
    }

    public void setCharacterStream(int column, Reader reader) throws SQLException {
        if (reader == null) {
            set(column, null);
            return;
        }
        StringBuilder sb = new StringBuilder();
        char[] c = new char[8192];
        try {
            int n;
            while ((n = reader.read(c)) > 0) {
                sb.append(c, 0, n);
            }
        } catch (IOException e) {
            throw new SQLException("Could not read the value of column " + column, e);
        }
        setString(column, sb.toString());
    }

    private void set(int column, byte[] value) throws SQLException {
        row[check(column)] = value;
    }

    private int check(int column) throws SQLException {
        if (column < 1 || column > row.length) {
            throw new SQLException("Column index " + column + " is out of range 1.." + row.length);
        }
        return column - 1;
    }

    /** COPY text form: backslash, tab, newline and carriage return escaped. */
    private static byte[] escape(byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(value.length + 8);
        for (byte b : value) {
            if (b == '\\') {
                out.write('\\');
                out.write('\\');
            } else if (b == '\t') {
                out.write('\\');
                out.write('t');
            } else if (b == '\n') {
                out.write('\\');
                out.write('n');
            } else if (b == '\r') {
                out.write('\\');
                out.write('r');
            } else {
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    public void endRow() throws SQLException {
        for (int i = 0; i < row.length; i++) {
            if (i > 0) {
                buffer.write('\t');
            }
            if (row[i] == null) {
                buffer.write('\\');
                buffer.write('N');
            } else {
                buffer.write(row[i], 0, row[i].length);
            }
        }
        buffer.write('\n');
        clearRow();
        if (buffer.size() >= bufferLimit) {
            execute();
        }
    }

    public void clearRow() {
        for (int i = 0; i < row.length; i++) {
            row[i] = null;
        }
    }

    public void execute() throws SQLException {
        if (buffer.size() == 0) {
            return;
        }
        byte[] data = buffer.toByteArray();
        buffer.reset();
        try {
            ((Connection) conn).unwrap(PGConnection.class).getCopyAPI().copyIn(copySql, new ByteArrayInputStream(data));
        } catch (IOException e) {
            throw new SQLException("COPY failed: " + e.getMessage(), e);
        }
    }

    /** Ends the import; rows not sent by execute() are dropped. */
    public void close() throws SQLException {
        buffer.reset();
        clearRow();
    }
}

/*
 * A Clob of length zero that the persistors pass to the import handler for empty character values.
 * Every reader and stream it returns is already at its end. Writing calls either throw
 * SQLException or return -1 without storing anything, and searches report position 0.
 */
package com.fenvevo.bkrs.file.aaresultset;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

public class EmptyClob implements Clob {
	public long length() throws SQLException {
		return 0;
	}
	
	public String getSubString(long pos, int length) throws SQLException {
		// Returns null rather than an empty string, for any position and length.
		return null;
	}
		
	public Reader getCharacterStream() throws SQLException {
		// Each call returns a new reader that reports end of data at once; its close does nothing,
		// so it can be closed any number of times.
		return new Reader() {
			public int read(char[] cbuf, int off, int len) throws IOException {
				return -1;
			}
			@Override
			public void close() throws IOException {}
		};
	}
	
	public InputStream getAsciiStream() throws SQLException {
		// A new byte stream that is already at its end.
		return new InputStream() {
			@Override
			public int read() throws IOException {
				return -1;
			}
		};
	}
	
	public long position(String searchStr, long start) throws SQLException {
		return 0;
	}
	
	public long position(Clob searchStr, long start) throws SQLException {
		return 0;
	}
	
	/**
	 * Nothing is stored; both overloads return -1.
	 */
	public int setString(long pos, String str) throws SQLException {
		return -1;
	}
	
	public int setString(long pos, String str, int offset, int len) throws SQLException {
		return -1;
	}
	
	public OutputStream setAsciiStream(long pos) throws SQLException {
		throw new SQLException("Empty Clob is unable to perform this operation");
	}
	
	public Writer setCharacterStream(long pos) throws SQLException {
		throw new SQLException("Empty Clob is unable to perform this operation");
	}
	
	/**
	 * Truncating does nothing, since there is no content to cut.
	 */
	public void truncate(long len) throws SQLException {}

	public void free() throws SQLException {}

	/**
	 * Ignores pos and length and returns the same empty reader as getCharacterStream().
	 */
	public Reader getCharacterStream(long pos, long length) throws SQLException {
		return getCharacterStream();
	}
		
}

/*
 * A Blob of length zero that the persistors pass to the import handler for empty binary values.
 * Reads return nothing at all, and writing calls either throw SQLException or return without
 * storing anything.
 */
package com.fenvevo.bkrs.file.aaresultset;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class EmptyBlob implements Blob {

	public long length() throws SQLException {
		return 0;
	}

	public byte[] getBytes(long pos, int length) throws SQLException {
		throw new SQLException("Empty Blob is unable to perform this operation");
	}

	public InputStream getBinaryStream() throws SQLException {
		// Each call returns a new stream that is already at end of data.
		return new InputStream() {
			@Override
			public int read() throws IOException {
				return -1;
			}
		};
	}

	/**
	 * Searching always reports position 0, whatever pattern or start is given.
	 */
	public long position(byte[] pattern, long start) throws SQLException {
		return 0;
	}

	public long position(Blob pattern, long start) throws SQLException {
		return 0;
	}

	/**
	 * No bytes are stored: this returns 0, and the ranged overload below returns -1.
	 */
	public int setBytes(long pos, byte[] bytes) throws SQLException {
		return 0;
	}

	public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
		return -1;
	}

	public OutputStream setBinaryStream(long pos) throws SQLException {
		throw new SQLException("Empty Blob is unable to perform this operation");
	}

	public void truncate(long len) throws SQLException {
	}

	public void free() throws SQLException {
	}

	/**
	 * Ignores pos and length and returns the same kind of empty stream.
	 */
	public InputStream getBinaryStream(long pos, long length) throws SQLException {
		return getBinaryStream();
	}

}

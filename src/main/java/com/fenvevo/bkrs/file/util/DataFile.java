package com.fenvevo.bkrs.file.util;

import com.fenvevo.bkrs.elog.OBaseException;

import java.io.File;
import java.io.InputStream;

/**
 * Sequential binary access to a backup file. Multi-byte values are big-endian.
 */
public interface DataFile  {
	
	/**
	 * Returns the position maintained through addCurPos.
	 */
	public long getFilePointer()throws OBaseException;
	
	public void writeBufferByte( int v ) throws OBaseException;

	public void writeBufferShort( short v ) throws OBaseException;
	
	public void write( byte[] b) throws OBaseException;

	public void writeBufferLong( long v ) throws OBaseException;
	
	public void write( byte[] b, int off,int len) throws OBaseException;
	
	public void addCurPos( long l );
	
	public void seek(long i) throws OBaseException;
	
	public byte readBufferByte()throws OBaseException;

	public short readBufferShort()throws OBaseException;
	
	public int read(byte[] b) throws OBaseException;
	
	public int read(byte[] b,int off, int len) throws OBaseException;
	
	public long readBufferLong()throws OBaseException;
		
	/**
	 * Skips exactly the amount given, or fails at end of data.
	 */
	public long skipBytes(long amount)throws OBaseException;
	
	/**
	 * Copies the next length-prefixed block into the given file and returns a stream over that
	 * file.
	 */
	public InputStream getInputStream(File file)throws OBaseException;
	
}

/*
 * Wraps a BufferedRandomAccessFile opened on a backup file behind the DataFile interface. init
 * checks the path and creates parent directories for modes other than "r", then opens the handle
 * that every later call uses. Each method forwards to that handle and reports an IOException
 * through Logger.logFatal with a localized message; only close lets the IOException through.
 * Besides the plain typed reads and writes, it offers Buffer variants such as writeBufferByte and
 * readBufferLong, which call the handle's methods of the same name. getBkfile returns the handle
 * typed as RandomAccessFile, so BufferedRandomAccessFile is a RandomAccessFile subtype.
 */
package com.fenvevo.bkrs.file.util;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class BufferedBackupFile implements DataFile{
	// 待恢复文件
	private BufferedRandomAccessFile bkfile = null;
	/**
	 * Kept for getInputStream, which opens an independent FileInputStream on this path rather than
	 * reading through the buffered handle.
	 */
	private File file = null;
	
	public BufferedBackupFile(File file, String what) throws OBaseException{
		init(file, what);
	}

	/**
	 * Closes only the buffered handle; streams from getInputStream must be closed by whoever took
	 * them.
	 */
	public void close() throws IOException{
		bkfile.close();
	}
	
	public BufferedBackupFile(String pathname, String what) throws OBaseException{
		if(pathname == null) {
			Logger.logFatal(0, 4000, UniverLanguage.getString("LogicalBR.BackupFile.0"));
		}
		init(new File(pathname), what);
	}
	
	/**
	 * Mode "r" skips all path checks. Other modes reject an existing non-file path, create a
	 * missing parent directory chain, or reject a parent that is a plain file, before the buffered
	 * handle is opened.
	 */
	private void init(File file, String what) throws OBaseException{
		if(!what.equals("r")){
			// 判断文件名是否已经存在，且不是文件
			if(file.exists() && !file.isFile()){
				Logger.logFatal(0, 4000, UniverLanguage.getString("LogicalBR.BackupFile.1"));
			}
			else{
				// 判断文件目录是否已经存在，如果不存在则建立文件目录
				File dir = file.getParentFile();
				// dir is null for a bare file name, so nothing is created and the name resolves
				// against the working directory.
				if(dir != null && !dir.exists()){
					dir.mkdirs();
				}
				else if (dir != null && dir.isFile()){
					Logger.logFatal(0, 4000, UniverLanguage.getString("LogicalBR.BackupFile.2")+dir.getPath()+UniverLanguage.getString("LogicalBR.BackupFile.3"));
				}
			}
		}
		try {
			bkfile = new BufferedRandomAccessFile(file, what);
		} catch (IOException e) {
			Logger.logFatal(0, 4000, UniverLanguage.getString("LogicalBR.BackupFile.4"), e);
		}
		// Set after the open attempt, so getInputStream reopens the same path.
		this.file = file;
	}
	
	public long getFilePointer() throws OBaseException{
		long point = 0;
		try {
			point = bkfile.getFilePointer();
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.5"), e);
		}
		
		return point;
	}

	public long skipBytes(long n) throws OBaseException{
		try {
			// Seeks by arithmetic on the pointer: at 40 with n = 8 it moves to 48 and returns 8.
			// The returned n is not a count of bytes available, and a negative n moves backward.
			long skip = bkfile.getFilePointer()+n;
			bkfile.seek(skip);
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.6")+n, e);
		}
		return n;
	}
	
	public InputStream getInputStream(File file) throws OBaseException{
		// Delegates to getInputStream(long) at the handle's current pointer, on the path recorded
		// in init.
		long n = getFilePointer();
		return getInputStream(n);
	}
	
	/**
	 * 	根据file和起始位置new一个InputStream
	 */
	public InputStream getInputStream(long pos) throws OBaseException{
		InputStream is = null;
		try{
			is = new FileInputStream(file); 
			// Skips ahead to pos on the new stream; later seeks on bkfile do not move this stream.
			is.skip(pos);
		} catch(FileNotFoundException e) {
			Logger.logFatal(0, 4001, e);
		} catch(IOException e) {
			Logger.logFatal(0, 4001, e);
		}
		// is is still null if opening failed and logFatal returned.
		return is;
	}
	
	public void seek(long pos) throws OBaseException{
		try {
			bkfile.seek(pos);
		} catch (IOException e) {
			Logger.logFatal(1, 4001, UniverLanguage.getString("LogicalBR.BackupFile.7")+pos, e);
		}
	}

	public void writeByte(int v) throws OBaseException{
		try {
			bkfile.writeByte(v);
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.8")+v, e);
		}
	}
	
	public void writeBufferByte(int v) throws OBaseException{
		try {
			// Delegates to the handle's writeBufferByte; a failure reports the same message key as
			// writeByte.
			bkfile.writeBufferByte(v);
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.8")+v, e);
		}
	}
	
	public void write(byte[] b) throws OBaseException{
		try {
			bkfile.write(b);
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.9")+b, e);
		}
	}
	
	public void write(byte[] b, int off, int len) throws OBaseException{
		try {
			bkfile.write(b,off,len);
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.10")+b, e);
		}
	}
	
	public void writeBoolean(boolean v) throws OBaseException{
		try {
			bkfile.writeBoolean(v);
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.11")+v, e);
		}
	}

	public void writeShort(short v) throws OBaseException {
		try {
			bkfile.writeShort(v);
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.11")+v, e);
		}
	}
	
	public void writeBufferShort(short v) throws OBaseException {
		try {
			// Delegates to the handle's writeBufferShort; a failure reports the same message key
			// as writeShort.
			bkfile.writeBufferShort(v);
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.11")+v, e);
		}
	}
	
	public void writeLong(long v) throws OBaseException {
		try {
			bkfile.writeLong(v);
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.12")+v, e);
		}
	}

	public void writeBufferLong(long v) throws OBaseException {
		try {
			// Delegates to the handle's writeBufferLong; a failure reports the same message key as
			// writeLong.
			bkfile.writeBufferLong(v);
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.12")+v, e);
		}
	}
	
	public void writeUTF(String v) throws OBaseException {
		try {
			// writeUTF is a final RandomAccessFile method, so it writes a two-byte length followed
			// by modified UTF-8, whatever the buffering.
			bkfile.writeUTF(v);
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.13")+v, e);
		}
	}
	
	public int read() throws OBaseException {
		int b = 0;
		try {
			// Returns the handle's int result unchanged, so any end-of-file marker it returns
			// reaches the caller without passing through logFatal.
			b = bkfile.read();
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.14"), e);
		}
		return b;
	}
	
	public byte readByte() throws OBaseException {
		byte b = 0;
		try {
			b = bkfile.readByte();
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.15"), e);
		}
		return b;
	}
	
	public byte readBufferByte() throws OBaseException {
		byte b = 0;
		try {
			// Pairs with writeBufferByte; a failure reports the same message key as readByte.
			b = bkfile.readBufferByte();
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.15"), e);
		}
		return b;
	}
	
	public String readUTF() throws OBaseException {
		String result = null;
		try {
			result = bkfile.readUTF();
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.16"), e);
		}
		return result;
	}
	
	public long readLong() throws OBaseException {
		long l = 0;
		try {
			l = bkfile.readLong();
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.17"), e);
		}
		return l;
	}
	
	public long readBufferLong() throws OBaseException {
		long l = 0;
		try {
			// Pairs with writeBufferLong; a failure reports the same message key as readLong.
			l = bkfile.readBufferLong();
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.17"), e);
		}
		return l;
	}
	
	public boolean readBoolean() throws OBaseException {
		boolean result = false;
		try {
			result = bkfile.readBoolean();
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.18"), e);
		}
		return result;
	}
	
	public short readShort() throws OBaseException {
		short result = 0;
		try {
			result = bkfile.readShort();
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.18"), e);
		}
		return result;
	}
	
	public short readBufferShort() throws OBaseException {
		short result = 0;
		try {
			// Pairs with writeBufferShort; a failure reports the same message key as readShort.
			result = bkfile.readBufferShort();
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.18"), e);
		}
		return result;
	}
	
	public int read(byte[] b) throws OBaseException {
		int result = 0;
		try {
			result = bkfile.read(b);
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.19"), e);
		}
		return result;
	}
	
	public int read(byte[] b, int off, int len) throws OBaseException {
		int result = 0;
		try {
			// Fills b from index off with up to len bytes and returns the count that the handle
			// reports.
			result = bkfile.read(b, off, len);
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.19"), e);
		}
		return result;
	}

	public File getFile() {
		return file;
	}

	/**
	 * Hands out the buffered handle itself; calls made directly on it bypass this class's logFatal
	 * reporting.
	 */
	public RandomAccessFile getBkfile() {
		return bkfile;
	}
	
	// 本实现不做处理
	public void addCurPos(long addLong) {
		
	}
}

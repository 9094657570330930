/*
 * Wraps one RandomAccessFile opened on a backup file and exposes its pointer, seeking and typed
 * reads and writes, turning an IOException from each of these calls into a Logger.logFatal report
 * with a localized message. A constructor resolves the path and calls init, which, for any mode
 * other than "r", checks the target and creates missing parent directories before opening. All
 * later calls share that single handle, so close must come last. getInputStream opens a separate
 * FileInputStream on the same path at a chosen offset. The grants flag and the view oid list are
 * only stored and returned for callers.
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
import java.util.LinkedList;

public class BackupFile {
	// 待恢复文件
	private RandomAccessFile bkfile = null;
	/**
	 * Path the handle was opened on; getInputStream reopens this path, so it must name the same
	 * file as bkfile.
	 */
	private File file = null;
	private boolean isGrants = false;
	/**
	 * Stays null until setViewOidList is called.
	 */
	private LinkedList<Long> viewOidList = null;
	
	public BackupFile(File file, String what) throws OBaseException{
		init(file, what);
	}

	/**
	 * Closes only the RandomAccessFile; streams handed out by getInputStream are separate and stay
	 * open. The IOException reaches the caller directly, unlike in the other methods.
	 */
	public void close() throws IOException{
		bkfile.close();
	}
	
	public BackupFile(String pathname, String what) throws OBaseException{
		if(pathname == null) {
			Logger.logFatal(0, 4000, UniverLanguage.getString("LogicalBR.BackupFile.0"));
		}
		init(new File(pathname), what);
	}
	
	/**
	 * Mode "r" skips every path check, so a missing file fails only at the open below. Any other
	 * mode, such as "rw", rejects an existing path that is not a plain file, creates a missing
	 * parent directory chain, or rejects a parent that is itself a file.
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
				// dir is null for a bare name such as "backup.dat", which resolves against the
				// working directory, so nothing is created.
				if(dir != null && !dir.exists()){
					dir.mkdirs();
				}
				else if (dir != null && dir.isFile()){
					Logger.logFatal(0, 4000, UniverLanguage.getString("LogicalBR.BackupFile.2")+dir.getPath()+UniverLanguage.getString("LogicalBR.BackupFile.3"));
				}
			}
		}
		try {
			bkfile = new RandomAccessFile(file, what);
		} catch (FileNotFoundException e) {
			Logger.logFatal(0, 4000, UniverLanguage.getString("LogicalBR.BackupFile.4"), e);
		}
		// Recorded after the open attempt, so getInputStream uses the same path as the handle.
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
			// Plain arithmetic on the pointer: at 100 with n = 20 it seeks to 120 and returns 20.
			// RandomAccessFile.seek accepts positions past the end of file, so n is returned as
			// given rather than as a count of bytes actually available; a negative n moves
			// backward.
			long skip = bkfile.getFilePointer()+n;
			bkfile.seek(skip);
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.6")+n, e);
		}
		return n;
	}
	
	public InputStream getInputStream() throws OBaseException{
		// Starts the new stream at the handle's current pointer; after that, moving either one
		// does not move the other.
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
			// The caller owns the returned stream and must close it, because close only closes
			// bkfile.
			is.skip(pos);
		} catch(FileNotFoundException e) {
			Logger.logFatal(0, 4001, e);
		} catch(IOException e) {
			Logger.logFatal(0, 4001, e);
		}
		// is is still null here if opening failed and logFatal returned.
		return is;
	}
	
	public void seek(long pos) throws OBaseException{
		try {
			bkfile.seek(pos);
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.7")+pos, e);
		}
	}

	public void writeByte(int v) throws OBaseException{
		try {
			// Only the low eight bits of v are written, so 0x1FF is stored as 0xFF.
			bkfile.writeByte(v);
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
	
	public void writeInt(int v) throws OBaseException {
		try {
			bkfile.writeInt(v);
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
	
	public void writeUTF(String v) throws OBaseException {
		try {
			// Stores a two-byte length followed by modified UTF-8, the layout readUTF expects.
			bkfile.writeUTF(v);
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.13")+v, e);
		}
	}
	
	public int read() throws OBaseException {
		int b = 0;
		try {
			// Returns -1 at end of file instead of raising. readByte and the other typed reads
			// raise EOFException, an IOException, which goes to logFatal.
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
	
	public int readInt() throws OBaseException {
		int result = 0;
		try {
			result = bkfile.readInt();
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.18"), e);
		}
		return result;
	}
	
	public int read(byte[] b) throws OBaseException {
		int result = 0;
		try {
			// Returns the number of bytes read, which can be fewer than b.length, or -1 at end of
			// file.
			result = bkfile.read(b);
		} catch (IOException e) {
			Logger.logFatal(0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.19"), e);
		}
		return result;
	}

	public File getFile() {
		return file;
	}

	public RandomAccessFile getBkfile() {
		return bkfile;
	}
	
	public boolean isGrants() {
		return isGrants;
	}

	public void setGrants(boolean isGrants) {
		this.isGrants = isGrants;
	}

	public LinkedList<Long> getViewOidList() {
		return viewOidList;
	}

	public void setViewOidList(LinkedList<Long> viewOidList) {
		this.viewOidList = viewOidList;
	}
}

package com.fenvevo.bkrs.file.util;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class CompressBackupFile  implements DataFile{
	
	private ZipOutputStream bkfile = null;
	
	private ZipInputStream rtfile =null;
	
	CheckedOutputStream cos = null;

	CheckedInputStream cis = null;
	
	private File file = null;
	
	private ZipEntry entry =null;

	/**
	 * Each instance keeps its own position counter. Opening a file sets it to 0, then only
	 * addCurPos changes it; reads, writes and skips leave it as it is.
	 */
	public long curPos = 0;

	private byte[] sData = new byte[ 2 ];
	
	private byte[] lData = new byte[ 8 ];
	
	private static int BUFFER = 633600;

	public CompressBackupFile(File file, String mode) throws OBaseException {
		init(file, mode);
	}

	public CompressBackupFile(String fileName, String mode) throws OBaseException {
		this(new File(fileName), mode);
		
	}
	
	private void init(File file, String mode) throws OBaseException{
		curPos = 0;
		// Any mode other than "r" opens for writing. It creates missing parent directories and
		// starts a single entry named "data.osr".
		if ( !mode.equals("r") ) {
			if ( file.exists() && !file.isFile() )
				Logger.logFatal(0, 4000, UniverLanguage.getString("LogicalBR.BackupFile.1") );
			else {		
				File dir = file.getAbsoluteFile().getParentFile();
				if ( !dir.exists() ) {
					dir.mkdirs();
				} else if ( dir.isFile() )
					Logger.logFatal(0, 4000, UniverLanguage.getString("LogicalBR.BackupFile.2") + dir.getPath() + UniverLanguage.getString("LogicalBR.BackupFile.3") );			
			}			
						
			try {
				bkfile = new ZipOutputStream(new FileOutputStream(file));
				entry = new ZipEntry("data.osr");
				bkfile.putNextEntry(entry); 
			} catch ( FileNotFoundException e ) {
				Logger.logFatal( 0, 4000, UniverLanguage.getString("LogicalBR.BackupFile.4"), e );
			} catch (IOException e) {
				Logger.logFatal( 0, 4000, UniverLanguage.getString("LogicalBR.BackupFile.4"), e );
			} 
			this.file = file;
			
		}else{
			// Reading positions the stream at the first entry. When there is none, entry is null.
			try {				
				this.file = file;
				rtfile = new ZipInputStream(new FileInputStream(file));
				entry = rtfile.getNextEntry();
			} catch (FileNotFoundException e) {
				Logger.logFatal( 0, 4000, UniverLanguage.getString("LogicalBR.BackupFile.4"), e );
			} catch (IOException e) {
				Logger.logFatal( 0, 4000, UniverLanguage.getString("LogicalBR.BackupFile.4"), e );
			}
		}
	}
	
	public long getFilePointer() throws OBaseException {
		
		return curPos;
	
	}

	public void writeBufferByte(int v) throws OBaseException {
		try {
			bkfile.write(v);
		} catch (IOException e) {
			Logger.logFatal( 0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.8")+v, e );
		}
		

	}
	
	public void writeBufferShort(short v) throws OBaseException {
		
		// The high byte is written first, big-endian, so readBufferShort can decode it in the same
		// order.
		sData[ 0 ] = (byte) ( (v >>> 8) & 0xFF );
		sData[ 1 ] = (byte) ( (v >>> 0) & 0xFF );
		try {
			bkfile.write(sData);
		} catch (IOException e) {
			Logger.logFatal( 0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.8")+v, e );
		}
		

	}

	public void write(byte[] b) throws OBaseException {
		try {
			bkfile.write(b);
		} catch (IOException e) {
			Logger.logFatal( 0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.9")+b, e );
		}
		

	}

	public void writeBufferLong(long v) throws OBaseException {
		
		// Bytes are written most significant first. The shared lData buffer means concurrent calls
		// on one instance would interleave.
		lData[ 0 ] = (byte) ( (v >>> 56) & 0xFF );
		lData[ 1 ] = (byte) ( (v >>> 48) & 0xFF );
		lData[ 2 ] = (byte) ( (v >>> 40) & 0xFF );
		lData[ 3 ] = (byte) ( (v >>> 32) & 0xFF );
		lData[ 4 ] = (byte) ( (v >>> 24) & 0xFF );
		lData[ 5 ] = (byte) ( (v >>> 16) & 0xFF );
		lData[ 6 ] = (byte) ( (v >>> 8) & 0xFF );
		lData[ 7 ] = (byte) ( (v >>> 0) & 0xFF );
		
		try {
			bkfile.write(lData);
		} catch (IOException e) {
			Logger.logFatal( 0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.12")+v, e );
			
		}

	}

	public void write(byte[] b, int start, int len) throws OBaseException {
		try {
			bkfile.write(b, start,len);
		} catch (IOException e) {
			Logger.logFatal( 0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.10")+b, e );
		}
		

	}

	public void addCurPos(long pos) {
		curPos += pos;

	}

	public ZipOutputStream getBkfile() {
		return bkfile;
	}

	public void setBkfile(ZipOutputStream bkfile) {
		this.bkfile = bkfile;
	}
	
	public void seek(long i) throws OBaseException {
		
		try {
			long totalBytes=0L;
			long bytes =0;
			long start = i;
			final int maxValue = Integer.MAX_VALUE;			
			// Offsets up to Integer.MAX_VALUE are skipped directly. skip may return fewer bytes
			// than asked, so the loop repeats until the full count is reached and throws
			// EOFException when nothing more can be skipped.
			if ( start <= maxValue ) {				
				bytes = rtfile.skip(start);
				totalBytes += bytes;
				if ( totalBytes >= start )
					return;
				while ( true ) {
					bytes=rtfile.skip(start-totalBytes);
					if ( bytes <= 0 )
						throw new EOFException();
					totalBytes +=bytes;
					if ( totalBytes >= start )
						break;
				}
			} else {
				// large offsets are skipped in chunks of at most Integer.MAX_VALUE
				while ( start > maxValue ) {
					seek(maxValue);
					start -= maxValue;
					if ( start <= maxValue ) {
						seek( start );
					}
				}
			}
		} catch (IOException e) {
			Logger.logFatal( 1, 4001, UniverLanguage.getString("LogicalBR.BackupFile.7")+i, e );
		}
	}

	public byte readBufferByte()throws OBaseException {
		byte b=-1;
		try {
			// The end of the stream (-1) is cast to byte and comes back as -1, so it looks the
			// same as a data byte 0xFF.
			b = (byte)rtfile.read();			
		} catch (IOException e) {
			Logger.logFatal( 0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.15"), e);
		}
		return b;
	}

	public short readBufferShort()throws OBaseException {

		int bytes = -1;
		try {
			bytes = rtfile.read(sData);
			if ( bytes < 0 )
				throw new EOFException();
			long totalBytes = 2;
			// read may fill only part of sData, so reading continues at the first unfilled index
			// until both bytes arrive. End of stream partway through throws EOFException.
			if ( bytes < totalBytes ) {	
				while ( true ) {					
					int n = rtfile.read(sData, bytes, sData.length - bytes);
					if ( n < 0 )
						throw new EOFException();
					bytes += n;
					if ( bytes == totalBytes )
						break;
				}
			} 
		} catch (IOException e) {
			Logger.logFatal( 0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.18"), e);
		}
		 // The value is rebuilt big-endian, matching writeBufferShort: bytes 0x12, 0x34 give
		 // 0x1234.
		 return (short)((((sData[ 0 ] & 0xFF) << 8) + ((sData[ 1 ] & 0xFF) << 0)));
		
	}

	public int read(byte[] b) throws OBaseException {
		int count = 0;
		try {	
			count = rtfile.read(b);
		} catch (IOException e) {
			Logger.logFatal( 0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.15"), e);
			
		}
		return count;
	}

	// Copies a length-prefixed block (length included) into the given file and opens it for reading.
	@Override
	public InputStream getInputStream(File file) throws OBaseException {
		FileInputStream result=null;
		long l = readBufferLong();
		try {
			if ( l < 0 )
				throw new IOException("invalid block length: " + l);
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
			
			// The eight length bytes just read are written first, so the output file holds the
			// length prefix followed by the block. For example, a block of 100 bytes produces a
			// file of 108 bytes.
			out.write(this.lData);
			
			// The buffer is capped at BUFFER bytes, so a block of 2,000,000 bytes is copied in
			// reads of at most 633600 bytes. A negative length has already been rejected above.
			byte[] b = new byte[(int) Math.min(CompressBackupFile.BUFFER, l)];
			int length = 0;
			int leftLength = 0;
			int bufferLength = (int) Math.min(CompressBackupFile.BUFFER, l);
			long writeLength = l;
			
			while ( (length = read(b,0,bufferLength))!=-1 ) {
					writeLength -= length;
					out.write(b, 0, length);
					// Each later read asks for no more than the bytes still owed, so the copy
					// never runs into the next block in the entry.
					leftLength = (int)Math.min(writeLength, b.length);
					if ( writeLength == 0 ) {
						break;
					}
					bufferLength = leftLength;
				}
			out.flush();
			out.close();
			if ( writeLength != 0 )
				throw new EOFException();
		} catch (FileNotFoundException e) {
			Logger.logFatal( 0, 4001, e);
		} catch (IOException e) {
			Logger.logFatal( 0, 4001, e);
		}
		try {
			result = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			Logger.logFatal( 0, 4001, e);
		}
		// The position advances by the prefix plus the block, whether the copy completed or not.
		addCurPos(8L + l);
		return result;
	}

	public long readBufferLong()throws OBaseException {
		int bytes = -1;
		try {
			bytes = rtfile.read(lData);
			if ( bytes < 0 )
				throw new EOFException();
			long totalBytes = 8;
			// This works the same way as readBufferShort but for eight bytes, because a partial
			// read cannot be decoded.
			if ( bytes < totalBytes ) {			
				while ( true ) {
					int n = rtfile.read(lData, bytes, lData.length - bytes);
					if ( n < 0 )
						throw new EOFException();
					bytes += n;
					if ( bytes == totalBytes )
						break;
				}
			} 
		} catch (IOException e) {
			Logger.logFatal( 0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.17"), e);
		}
		// The eight bytes are decoded big-endian, in the same order writeBufferLong writes them.
		return ((long) (lData[ 0 ] & 0xFF) << 56) + ((long) (lData[ 1 ] & 0xFF) << 48) + 
			   ((long) (lData[ 2 ] & 0xFF) << 40) + ((long) (lData[ 3 ] & 0xFF) << 32) +
			   ((long) (lData[ 4 ] & 0xFF) << 24) + ((long) (lData[ 5 ] & 0xFF) << 16) +
			   ((long) (lData[ 6 ] & 0xFF) << 8) + ((long) (lData[ 7 ] & 0xFF) << 0);
		
	}
	
	public long skipBytes(long amount)throws OBaseException{
		long bytes = -1;
		try {
			bytes = rtfile.skip(amount);
			// A first skip that already reaches the amount returns at once; otherwise a skip of
			// zero or less throws EOFException.
			while ( true ) {
				if ( bytes >= amount )
					return bytes;
				long skipped = rtfile.skip(amount - bytes);
				if ( skipped <= 0 )
					throw new EOFException();
				bytes += skipped;
				if ( bytes == amount )
					break;
			}
		} catch (IOException e) {
			Logger.logFatal( 0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.6")+amount, e);
		}
		return bytes;
	}

	public ZipInputStream getRtfile() {
		return rtfile;
	}

	public ZipEntry getEntry() {
		return entry;
	}

	public CheckedOutputStream getCos() {
		return cos;
	}

	public CheckedInputStream getCis() {
		return cis;
	}

	public int read(byte[] b, int off, int len) throws OBaseException {
		int count = 0;
		try {			
			count = rtfile.read(b, off, len);
		} catch (IOException e) {
			Logger.logFatal( 0, 4001, UniverLanguage.getString("LogicalBR.BackupFile.15"), e);
		}
		return count;
	}
}

/*
 * Wraps one random-access handle on a backup file so that seeking, reading and writing primitive
 * values and strings all move one shared file pointer, while getInputStream opens a separate
 * sequential stream over the same path. init runs from either constructor and must succeed before
 * any other call, since every method works on the handle it creates. Each checked IOException is
 * reported through Logger.logFatal instead of reaching the caller; code 4000 marks setup failures
 * and 4001 marks failures on an open file.
 */
package com.fenvevo.bkrs.util;

import com.fenvevo.anywhere.UniverLanguage;
import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * 对备份文件的文件读取状态做了缓存，提升性能
 */
public class BufferedBackupFile {
    /**
     * Every read, write and seek goes through this one handle, so they share a single file
     * pointer; getBkfile exposes the same handle, so moving it there also moves it here.
     */
    private BufferedRandomAccessFile bkfile = null;
    /**
     * Kept so that getInputStream can open a second stream on the same path, apart from the
     * random-access handle.
     */
    private File file = null;
    public void close() throws IOException{
        bkfile.close();
    }
    public BufferedBackupFile(File f, String mode) throws OBaseException {
        init(f, mode);
    }

    /**
     * A null name is reported with code 4000 before the File is built.
     */
    public BufferedBackupFile(String fileName, String mode)	throws OBaseException {
        if (fileName == null) {
            Logger.logFatal(4000, UniverLanguage.getString("LogicalBR.BackupFile.0"));
        }
        init(new File(fileName), mode);
    }

    /**
     * Prepares the path and opens the handle; the path checks run only for write modes, because a
     * read-only open needs no directories.
     */
    private void init(File f, String mode) throws OBaseException {
        // Only the exact string "r" skips the checks; any other mode, such as "rw", goes through
        // them.
        if (!mode.equals("r")) {
            //非读取模式
            if (f.exists() && !f.isFile())
                Logger.logFatal(4000, UniverLanguage.getString("LogicalBR.BackupFile.1"));

            else {
                // For "out/a.bk" with no out directory, mkdirs creates out; for a bare "a.bk" the
                // parent is null and both branches are skipped.
                File parent = f.getParentFile();

                // 无目录部分的相对路径没有父目录
                if (parent != null && !parent.exists()) // 不存在就全部创建
                    parent.mkdirs();
                else if (parent != null && parent.isFile())
                    Logger.logFatal(4000, UniverLanguage.getString("LogicalBR.BackupFile.2") + parent.getPath() + UniverLanguage.getString("LogicalBR.BackupFile.3"));
            }
        }
        // Setup failures are logged with code 4000 and include the cause.
        try {
            bkfile = new BufferedRandomAccessFile(f, mode);
        } catch (IOException e) {
            Logger.logFatal(4000, UniverLanguage.getString("LogicalBR.BackupFile.4"), e);
        }
        file = f;
    }

    /**
     * On failure the starting value 0 is what is returned.
     */
    public long getFilePointer() throws OBaseException {
        long v = 0;
        try {
            v = bkfile.getFilePointer();
        } catch (IOException e) {
            Logger.logFatal(4001, UniverLanguage.getString("LogicalBR.BackupFile.5"), e);
        }
        return v;
    }

    /**
     * Moves relative to the current pointer; for a pointer at 100 and len 20, the seek goes to
     * 120, and a negative len moves back. It returns len as passed, not a count of bytes checked
     * against the file length.
     */
    public long skipBytes(long len) throws OBaseException {
        try {
            bkfile.seek(bkfile.getFilePointer() + len);
        } catch (IOException e) {
            Logger.logFatal(4001, UniverLanguage.getString("LogicalBR.BackupFile.6") + len, e);
        }
        return len;
    }

    /**
     * Starts the new stream at the random-access handle's current position.
     */
    public InputStream getInputStream() throws OBaseException{
        InputStream fs = null;
        return getInputStream(getFilePointer());
    }
    /**
     * The returned stream is separate from bkfile, so reading it does not move bkfile's pointer;
     * the caller owns it and must close it.
     */
    public InputStream getInputStream(long startPos) throws OBaseException{
        InputStream fs = null;
        try{
            fs = new FileInputStream(file);
            fs.skip(startPos);
        }catch (FileNotFoundException e) {
            Logger.logFatal(4001, e);
        }catch (IOException e) {
            Logger.logFatal(4001, e);
        }
        return fs;
    }
    /**
     * An absolute position, unlike skipBytes; the value that failed is added to the message.
     */
    public void seek(long pos) throws OBaseException {
        try {
            bkfile.seek(pos);
        } catch (IOException e) {
            Logger.logFatal(4001, UniverLanguage.getString("LogicalBR.BackupFile.7") + pos, e);
        }
    }
    /**
     * Under the DataOutput contract only the low eight bits of v are written.
     */
    public void writeByte(int v) throws OBaseException {
        try {
            bkfile.writeByte(v);
        } catch (IOException e) {
            Logger.logFatal(4001, UniverLanguage.getString("LogicalBR.BackupFile.8") + v);
        }
    }
    /**
     * Calls the handle's buffered variant and reuses writeByte's message key on failure.
     */
    public void writeBufferByte(int v) throws OBaseException {
        try {
            bkfile.writeBufferByte(v);
        } catch (IOException e) {
            Logger.logFatal(4001, UniverLanguage.getString("LogicalBR.BackupFile.8") + v);
        }
    }
    public void write(byte[] b) throws OBaseException {
        try {
            bkfile.write(b);
        } catch (IOException e) {
            Logger.logFatal(4001, UniverLanguage.getString("LogicalBR.BackupFile.9") + b);
        }
    }

    public void write(byte[] b, int off, int len) throws OBaseException {
        try {
            bkfile.write(b, off, len);
        } catch (IOException e) {
            Logger.logFatal(4001, UniverLanguage.getString("LogicalBR.BackupFile.10") + b);
        }
    }

    /**
     * Under the DataOutput contract a boolean takes one byte.
     */
    public void writeBoolean(boolean v) throws OBaseException {
        try {
            bkfile.writeBoolean(v);
        } catch (IOException e) {
            Logger.logFatal(4001, UniverLanguage.getString("LogicalBR.BackupFile.11") + v);
        }
    }

    /**
     * Two bytes, high byte first, under the DataOutput contract.
     */
    public void writeShort(short v) throws OBaseException {
        try {
            bkfile.writeShort(v);
        } catch (IOException e) {
            Logger.logFatal(4001, UniverLanguage.getString("LogicalBR.BackupFile.11") + v);
        }
    }
    public void writeBufferShort(short v) throws OBaseException {
        try {
            bkfile.writeBufferShort(v);
        } catch (IOException e) {
            Logger.logFatal(4001, UniverLanguage.getString("LogicalBR.BackupFile.11") + v);
        }
    }
    /**
     * Eight bytes, high byte first, under the DataOutput contract.
     */
    public void writeLong(long v) throws OBaseException {
        try {
            bkfile.writeLong(v);
        } catch (IOException e) {
            Logger.logFatal(4001, UniverLanguage.getString("LogicalBR.BackupFile.12") + v);
        }
    }
    public void writeBufferLong(long v) throws OBaseException {
        try {
            bkfile.writeBufferLong(v);
        } catch (IOException e) {
            Logger.logFatal(4001, UniverLanguage.getString("LogicalBR.BackupFile.12") + v);
        }
    }
    /**
     * Writes a two-byte length and then modified UTF-8; a string longer than 65535 encoded bytes
     * raises an IOException, which is handled below.
     */
    public void writeUTF(String v) throws OBaseException {
        try {
            bkfile.writeUTF(v);
        } catch (IOException e) {
            Logger.logFatal(4001, UniverLanguage.getString("LogicalBR.BackupFile.13") + v);
        }
    }



    /**
     * At end of file this returns -1 and does not fail.
     */
    public int read() throws OBaseException {
        int i = 0;
        try {
            i = bkfile.read();
        } catch (IOException e) {
            Logger.logFatal(4001, UniverLanguage.getString("LogicalBR.BackupFile.14"));
        }
        return i;
    }

    /**
     * Unlike read(), reaching end of file here raises an IOException and is logged with 4001.
     */
    public byte readByte() throws OBaseException {
        byte b = 0;
        try {
            b = bkfile.readByte();
        } catch (IOException e) {
            Logger.logFatal(4001, UniverLanguage.getString("LogicalBR.BackupFile.15"));
        }
        return b;
    }
    public byte readBufferByte() throws OBaseException {
        byte b = 0;
        try {
            b = bkfile.readBufferByte();
        } catch (IOException e) {
            Logger.logFatal(4001, UniverLanguage.getString("LogicalBR.BackupFile.15"));
        }
        return b;
    }

    /**
     * Expects the length-prefixed form that writeUTF produces.
     */
    public String readUTF() throws OBaseException {
        String s = null;
        try {
            s = bkfile.readUTF();
        } catch (IOException e) {
            Logger.logFatal(4001, UniverLanguage.getString("LogicalBR.BackupFile.16"));
        }
        return s;
    }

    /**
     * Reads eight bytes that form one value; a truncated file fails here.
     */
    public long readLong() throws OBaseException {
        long l = 0;
        try {
            l = bkfile.readLong();
        } catch (IOException e) {
            Logger.logFatal(4001, UniverLanguage.getString("LogicalBR.BackupFile.17"));
        }
        return l;
    }
    public long readBufferLong() throws OBaseException {
        long l = 0;
        try {
            l = bkfile.readBufferLong();
        } catch (IOException e) {
            Logger.logFatal(4001, UniverLanguage.getString("LogicalBR.BackupFile.17"));
        }
        return l;
    }

    public boolean readBoolean() throws OBaseException {
        boolean b = false;
        try {
            b = bkfile.readBoolean();
        } catch (IOException e) {
            Logger.logFatal(4001, UniverLanguage.getString("LogicalBR.BackupFile.18"));
        }
        return b;
    }

    public short readShort() throws OBaseException {
        short b = 0;
        try {
            b = bkfile.readShort();
        } catch (IOException e) {
            Logger.logFatal(4001, UniverLanguage.getString("LogicalBR.BackupFile.18"));
        }
        return b;
    }
    public short  readBufferShort() throws OBaseException {
        short b = 0;
        try {
            b = bkfile.readBufferShort();
        } catch (IOException e) {
            Logger.logFatal(4001, UniverLanguage.getString("LogicalBR.BackupFile.18"));
        }
        return b;
    }

    /**
     * Can return fewer bytes than b.length, and returns -1 at end of file.
     */
    public int read(byte[] b) throws OBaseException {
        int n = 0;
        try {
            n = bkfile.read(b);
        } catch (IOException e) {
            Logger.logFatal(4001, UniverLanguage.getString("LogicalBR.BackupFile.19"));
        }
        return n;
    }

    public File getFile() {
        return file;
    }

    /**
     * Bypasses the logging wrappers, so IOExceptions from this handle reach the caller directly.
     */
    public RandomAccessFile getBkfile() {
        return bkfile;
    }

    /**
     * Fills b from off with at most len bytes; the count read comes back, or -1 at end of file.
     */
    public int read(byte[] b, int off, int len) throws OBaseException {
        int n = 0;
        try {
            n = bkfile.read(b, off, len);
        } catch (IOException e) {
            Logger.logFatal(4001, UniverLanguage.getString("LogicalBR.BackupFile.19"));
        }
        return n;
    }

}

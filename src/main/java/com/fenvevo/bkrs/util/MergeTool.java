/*
 * Packs a define file together with backup data and unpacks it again. The plain form (merge,
 * devide) writes an 8-byte big-endian length of the define file, then the define bytes, then the
 * other file. The BufferedBackupFile forms (merge1, merge3, mergeWithSm4) append the define bytes
 * and store, at offset 0, the position where they start; devide1 reads that position back. The zip
 * forms (merge2, merge4) add the define file as a new entry, which devide2 extracts. merge3 and
 * mergeWithSm4 then rewrite the whole result encrypted, going through tmp.osr beside it, and
 * writeLong and readLong carry the headers sized by readLen.
 */
package com.fenvevo.bkrs.util;

import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.elog.OBaseException;
import com.fenvevo.bkrs.file.util.BufferedBackupFile;
import com.fenvevo.bkrs.file.util.CompressBackupFile;
import com.fenvevo.util.sm4.SMS4Tool;
import com.fenvevo.util.sm4.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.dom4j.DocumentException;

public class MergeTool
{


    /**
     * Header width in bytes for writeLong and readLong; merge, devide and mergeDefineAndSortFile
     * all depend on it, so changing it leaves files written with the old width unreadable by
     * devide.
     */
    private static int readLen = 8;
    
    /**
     * Writes target as an 8-byte header holding partDefine's length, then all of partDefine, then
     * all of partOther. For example, a 300-byte define and a 1000-byte other give a 1308-byte
     * target whose header reads 300. The length is taken from File.length before copying, so
     * partDefine must not change meanwhile.
     */
    public static void merge(File partDefine, File partOther, String target) throws DocumentException, IOException
    {
        BufferedInputStream partDefineIn = new BufferedInputStream(new FileInputStream(partDefine));
        BufferedInputStream partOtherIn = new BufferedInputStream(new FileInputStream(partOther));
        BufferedOutputStream targetOut = new BufferedOutputStream(new FileOutputStream(target));
        long lengthDefine = partDefine.length();
        writeLong(targetOut, lengthDefine, readLen);
        byte[] data = new byte[8192];
        int length = 0;
        int partOtherLength;
        while ((length = partDefineIn.read(data, 0, data.length)) != -1)
        {
            targetOut.write(data, 0, length);
        }
        // The buffer is reused, but only the first partOtherLength bytes of each read are written,
        // so leftovers from the define copy never reach the target.
        while ((partOtherLength = partOtherIn.read(data, 0, data.length)) != -1)
        {
            targetOut.write(data, 0, partOtherLength);
        }
            
        targetOut.flush();
        targetOut.close();
        partDefineIn.close();
        partOtherIn.close();
    }
    /**
     * Appends the define file at the backup file's current position and records that position in
     * the first 8 bytes, the layout devide1 reads back. It closes oldBackupFile, so it has to be
     * the last write to it.
     */
    public static void merge1(File partDefineFile,BufferedBackupFile oldBackupFile) throws DocumentException, IOException, OBaseException
    {
        // the first 8 bytes of the backup file hold the offset of the appended define data
        long currentPointer=oldBackupFile.getFilePointer();
        // Position 0 means nothing was written yet; moving to 8 keeps the define bytes clear of
        // the header slot that is written next.
        if(currentPointer==0){
            currentPointer=8;
        }
        oldBackupFile.seek(
                0);
        oldBackupFile.writeBufferLong(currentPointer);
        // Returning to the saved position before copying; without this seek the define data would
        // follow the 8-byte header directly and overwrite the backup data.
        oldBackupFile.seek(
                currentPointer);
        BufferedInputStream defineIn = new BufferedInputStream(new FileInputStream(partDefineFile));
        byte[] data = new byte[8192];
        int length = 0;
        while ((length = defineIn.read(data, 0, data.length)) != -1)
        {
            oldBackupFile.write(
                    data,
                    0,
                    length);
        }
        oldBackupFile.close();
        defineIn.close();

    }
    
    /**
     * Ends whatever entry is open in the backup zip, adds one entry named after defineFile holding
     * its bytes, and then closes the whole zip stream, so nothing can be added afterwards. devide2
     * finds this entry only when defineFile is named define.osr.
     */
    public static void merge2(File defineFile,CompressBackupFile oldBackupFile) throws DocumentException, IOException, OBaseException
    {
        int byteCount=1024;
        ZipOutputStream target = oldBackupFile.getBkfile();
        target.closeEntry();
        target.putNextEntry(new ZipEntry(defineFile.getName()));
        BufferedInputStream defineIn = new BufferedInputStream(new FileInputStream(defineFile));
        byte[] data = new byte[byteCount];
        int length = 0;
        while ((length = defineIn.read(data, 0, byteCount)) != -1)
        {
            target.write(data, 0, length);
        }
        defineIn.close();
        target.closeEntry();
        target.flush();
        target.close();

    }
    
    /**
     * Performs the same append-and-header steps as merge1 on newDefFile. It then reads the
     * finished file whole into memory, encrypts it with BytesCipher under key into tmp.osr in the
     * same folder, and replaces the file by deleting and renaming. Memory use grows with the size
     * of the whole file.
     */
    public static void merge3(File defineFile, BufferedBackupFile newDefFile, byte[] key) throws DocumentException, IOException, OBaseException
    {
        long currentPointer=newDefFile.getFilePointer();
        if(currentPointer==0){
            currentPointer=8;
        }
        newDefFile.seek(
                0);
        newDefFile.writeBufferLong(currentPointer);
        newDefFile.seek(
                currentPointer);
        BufferedInputStream defineIn = new BufferedInputStream(new FileInputStream(defineFile));
        byte[] data = new byte[8192];
        int length = 0;
        while ((length = defineIn.read(data, 0, data.length)) != -1)
        {
            newDefFile.write(
                    data,
                    0,
                    length);
        }
        newDefFile.close();
        defineIn.close();
        File oldFile = newDefFile.getFile();
        String oldFilePath=oldFile.getAbsolutePath();
        File tempFile=new File(oldFile.getParent()+
                File.separator+
                "tmp.osr");
        try
        {
            byte[] encrypted = BytesCipher.encrypt(
                    OperaFile.readFileByAllBytes(oldFilePath),
                    key);
            Files.write(tempFile.toPath(),
                    encrypted);
        }
        catch (Exception e)
        {
            Logger.logFatal(0,
                    1002,
                    e);
            // the original stays when the failure was only logged
            return;
        }
        // The original is deleted first so that the rename can take its name.
        oldFile.delete();
        tempFile.renameTo(new File(oldFilePath));

    }
    
    /**
     * Appends partDefine like merge1, then re-encodes the whole file with SMS4Tool in sm4Mode. It
     * reads the file in blocks of up to 100 KiB, encrypts each block to a string, and writes that
     * string's UTF-8 bytes to tmp.osr after a length prefix from Util.intToBytes. The temp file
     * then replaces the original. Any exception after the header write is logged with code 1002.
     */
    public static void mergeWithSm4(File partDefine, BufferedBackupFile newDefFile,byte sm4Mode) throws OBaseException, IOException {
        long currentPointer=newDefFile.getFilePointer();
        if(currentPointer==0){
            currentPointer=8;
        }
        newDefFile.seek(0);
        newDefFile.writeBufferLong(currentPointer);
        newDefFile.seek(currentPointer);
        File oldFile=null;
        File tempFile=null;
        String oldFilePath=null;
        BufferedInputStream defineIn = null;
        BufferedBackupFile newFile = null;
        try {
            defineIn = new BufferedInputStream(new FileInputStream(partDefine));
            byte[] data = new byte[8192];
            int length = 0;
            while ((length = defineIn.read(data, 0, data.length)) != -1)
            {
                newDefFile.write(data,0,length);
            }
            // newDefFile is closed here, before the same file is reopened as a stream below and
            // later replaced.
            newDefFile.close();
            defineIn.close();
                oldFile = newDefFile.getFile();
                oldFilePath=oldFile.getAbsolutePath();
                tempFile=new File(oldFile.getParent()+File.separator+"tmp.osr");
                // "rw" does not truncate: a tmp.osr left by a restore would trail the new blocks
                tempFile.delete();
                defineIn=new  BufferedInputStream(new FileInputStream(oldFile));
                newFile=new BufferedBackupFile(tempFile, "rw");
                byte[] dataBuf=new byte[100*1024];
                byte[] tempCache=null;
                int tempLen=0;
                SMS4Tool sms4 = new SMS4Tool();
                byte[] realData = null;
                // each encrypted block is written as its length followed by the block bytes
                while ((tempLen = defineIn.read(dataBuf)) != -1){
                    // Copying into an exact-size array keeps the unused tail of dataBuf out of the
                    // encryption; for example, a 250 KiB file gives blocks of 100, 100 and 50 KiB
                    // when each read fills the buffer.
                    realData = new byte[tempLen];
                    System.arraycopy(dataBuf, 0, realData, 0, tempLen);
                    tempCache = sms4.encryptData(sm4Mode, realData).getBytes("UTF-8");
                    
                    // The prefix counts the encoded bytes, not the input bytes, so a reader must
                    // use it to find where each block ends.
                    newFile.write(Util.intToBytes(tempCache.length));
                    
                    newFile.write(tempCache);
                }
                newFile.close();
                
                defineIn.close();
        }
        catch (Exception e)
        {
            Logger.logFatal(0,
                    1002,
                    e);
            // the original stays when the failure was only logged
            return;
        }
        // Reached only when the try block finished, so oldFile, oldFilePath and tempFile are set
        // here.
        oldFile.delete();
        tempFile.renameTo(new File(oldFilePath));
        
    }
    
    /**
     * Like merge2, but each chunk of at most 1024 bytes is encrypted with key before it is
     * written to the zip entry.
     */
    public static void merge4(File partDefine, CompressBackupFile partOther, byte[] key) throws DocumentException,
            IOException,
            OBaseException
    {
        int byteCount=1024;
        ZipOutputStream target = partOther.getBkfile();
        target.closeEntry();
        target.putNextEntry(new ZipEntry(partDefine.getName()));
        BufferedInputStream defineIn = new BufferedInputStream(new FileInputStream(partDefine));
        byte[] data = new byte[byteCount];
        int length = 0;
        byte[] encrypted = null;
        while ((length = defineIn.read(data, 0, byteCount)) != -1)
        {
            try
            {
                // encrypt is given offset 0 and length, so bytes left in data from a longer
                // earlier read are not encrypted.
                encrypted = BytesCipher.encrypt(
                        data,
                        key,
                        0,
                        length);
            }
            catch (Exception e)
            {
                Logger.logFatal(0,
                        1002,
                        e);
                // a chunk that was not encrypted is not written
                continue;
            }
            // DES padding makes each encrypted chunk 1 to 8 bytes longer than its input.
            target.write(encrypted,0,encrypted.length);
        }
        defineIn.close();
        target.closeEntry();
        target.flush();
        // Closing the zip stream ends the backup archive, as in merge2.
        target.close();
    
    }
    
    /**
     * Rewrites partDefineFile in place as a 16-byte header, then its own old bytes, then all of
     * partOtherFile, staging the result through define.temp in the same folder. partOtherFile is
     * read but left on disk.
     */
    public static void mergeDefineAndSortFile(File partDefineFile,File partOtherFile) throws DocumentException, IOException, OBaseException
    {
        BufferedInputStream partDefineIn = new BufferedInputStream(new FileInputStream(partDefineFile));
        BufferedInputStream partOtherIn = new BufferedInputStream(new FileInputStream(partOtherFile));
        File defineTemp = new File(partDefineFile.getParent()+
                File.separator+
                "define.temp");
        BufferedOutputStream targetOut = new BufferedOutputStream(new FileOutputStream(defineTemp));
        long lengthDefine = partDefineFile.length();
        // writeLong of -1 yields eight 0xFF bytes because the right shift keeps the sign bits;
        // readLong turns them back into -1.
        writeLong(targetOut, -1, readLen); 
        // The length is the define file's size before the rewrite; for example, a 300-byte file
        // means its part ends at byte 316 of the result.
        writeLong(targetOut, lengthDefine, readLen);
       
        byte[] data = new byte[8192];
        int length = 0;
        int partOtherLength;
        while ((length = partDefineIn.read(data, 0, data.length)) != -1)
        {
            targetOut.write(data, 0, length);
        }

        while ((partOtherLength = partOtherIn.read(data, 0, data.length)) != -1)
        {
            targetOut.write(data, 0, partOtherLength);
        }
            
        targetOut.flush();
        targetOut.close();
        partDefineIn.close();
        partOtherIn.close();
        // The original is deleted only after all streams are closed, and then define.temp takes
        // its name.
        partDefineFile.delete();
        defineTemp.renameTo(partDefineFile);
    }
    
    /**
     * Path-string form of merge, with the same layout.
     */
    public static void merge(String partDefine, String partOther, String target) throws DocumentException, IOException
    {
        merge(new File(partDefine),new File(partOther),target); 
    }
    

    /**
     * Reverses merge: the 8-byte length header says how many bytes go to defineOut, and the rest
     * of the file goes to otherOut.
     */
    public static void devide(String defineOut, String otherOut, String targetPath) throws DocumentException, IOException
    {
        BufferedOutputStream defineTarget = new BufferedOutputStream(new FileOutputStream(defineOut));
        BufferedOutputStream target = new BufferedOutputStream(new FileOutputStream(otherOut));
        BufferedInputStream source = new BufferedInputStream(new FileInputStream(targetPath));
        // Consumes exactly the 8 header bytes, so source now sits at the first define byte.
        long defineLength =readLong(source,readLen);
        byte[] data = new byte[8192];
        // byteCount is min(8192, remaining define bytes); for example, a 10000-byte define part is
        // read as 8192 then 1808 bytes, never crossing into the other part.
        int byteCount = data.length <= defineLength ? data.length : (int) defineLength;
        int length = 0;
        while ((length = source.read(data, 0, byteCount)) != -1)
        {
           defineTarget.write(data, 0, length);
            
            defineLength = defineLength - length;
            byteCount = data.length <= defineLength ? data.length : (int) defineLength;
            // Stops once the define part is fully copied; everything left in source then goes to
            // otherOut.
            if(defineLength==0){break;}
            
        }       
        while ((length = source.read(data, 0, data.length)) != -1)
        {
            target.write(data, 0, length);
        }
        defineTarget.flush();
        defineTarget.close();
        target.flush();
        target.close();
        
        source.close();
    }
    
 
    
    /**
     * Reads the offset stored in the first 8 bytes of targetPath and copies everything from there
     * to the end into define.osr in the same folder, undoing merge1. The folder is cut at the last
     * File.separator, so a path without one makes substring throw.
     */
    public static void devide1( String targetPath) throws DocumentException, IOException, OBaseException
    {
        String targetFolder= targetPath.substring(0,targetPath.lastIndexOf(File.separator));
        String defineFile= targetFolder+File.separator+"define.osr";
        BufferedOutputStream defineOut = new BufferedOutputStream(new FileOutputStream(defineFile));
        BufferedBackupFile target = new BufferedBackupFile(targetPath,"r");
        int length = 0;
        target.seek(
                0);
        // This is the value merge1 wrote with writeBufferLong; seeking to it skips over the backup
        // data.
        long filePointer=target.readBufferLong();
        target.seek(
                filePointer);
        byte[] data = new byte[8192];
        while ((length = target.read(data)) != -1)
        {
           defineOut.write(data, 0, length);
           
            
        }       
        defineOut.flush();
        defineOut.close();
        target.close();
    }
    
    /**
     * Scans every entry of zipfile and extracts only the one named define.osr into the zip's own
     * folder, overwriting any file of that name there; other entries are skipped without being
     * read.
     */
    public static void devide2(String zipfile) throws Exception {
      File zf = new File(zipfile);
      String targetOSR = zf.getParent();
      ZipInputStream in =  new ZipInputStream(new FileInputStream( zf ) );
      ZipEntry ze = null;
      while ((ze = in.getNextEntry()) != null) {
        if( ze.getName().equals("define.osr"))
        {
        	String name = targetOSR + File.separator + ze.getName();
        	decompressFile(new File(name),in);
            in.closeEntry();
        }
      }
      in.close();
    }

    /**
     * Copies the current zip entry to file. ZipInputStream.read returns -1 at the end of the
     * entry, not of the archive, so only that entry's bytes are written.
     */
    private static void decompressFile(File file, ZipInputStream in)
            throws Exception {

        BufferedOutputStream out = new BufferedOutputStream(
            new FileOutputStream(file));
        int len = -1;
        byte[] data = new byte[BUFFER];
        while ((len = in.read(data, 0, BUFFER)) != -1) {
          out.write(data, 0, len);
        }
        out.close();
    }
    private static int BUFFER = 1024;
    // writes the value big-endian in the given number of bytes
    public static void writeLong(BufferedOutputStream target, long src, int bunch) throws IOException {
        byte[] b = new byte[bunch];

        // Fills the array from the last byte backwards, taking the low 8 bits each time; for
        // example, 258 with bunch 8 gives 00 00 00 00 00 00 01 02. With bunch under 8 the high
        // bytes are dropped.
        for(int i=b.length; i>0; i--){
          b[i-1] = (byte)(src & 255L);
          src = src >> 8;
        }
        
        target.write(b);
    }
    
    /**
     * Rebuilds a big-endian value from bunch bytes, shifting each one in as 0 to 255, so the bytes
     * 00 00 00 00 00 00 01 02 give back 258. If the stream ends early it throws an IOException
     * with an empty message, and with bunch above 8 the leading bytes shift out.
     */
    public static long readLong(InputStream source, int bunch) throws IOException {

        long tot = 0;

        for(int i=0; i<bunch; i++){
          int next = source.read();
          if(next < 0) throw new IOException("");
          tot = (tot << 8) | next;
        }
        
        return tot;
      }
    
}

package com.fenvevo.bkrs.file.util;

import static com.fenvevo.bkrs.DbTestSupport.newFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import com.fenvevo.bkrs.elog.OBaseException;

/** The zip data file of a compressed backup, opened directly. */
public class CompressBackupFileTest {

    /** A bare file name opens in the working folder, and each open file counts its own position. */
    @Test
    public void bareNameOpensAndEachFileKeepsItsPosition() throws Exception {
        // A relative name lands in the working folder. The nanoTime suffix keeps leftovers of
        // earlier runs from colliding, and the finally block deletes the file.
        File bare = new File("h24-" + System.nanoTime() + ".zip");
        try {
            CompressBackupFile a = new CompressBackupFile(bare.getPath(), "w");
            a.addCurPos(5);
            CompressBackupFile b = new CompressBackupFile(newFile("b.zip"), "w");
            b.addCurPos(2);
            // If the two files shared one position counter, both would report 7 (5 + 2).
            assertEquals(5, a.getFilePointer());
            assertEquals(2, b.getFilePointer());
            a.getBkfile().close();
            b.getBkfile().close();
        } finally {
            bare.delete();
        }
    }

    /** A LOB block whose data ends before its stated length is an error, not a shorter value. */
    @Test
    public void blockCutShortIsAnError() throws Exception {
        File f = newFile("cut.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
            zip.putNextEntry(new ZipEntry("data.osr"));
            DataOutputStream out = new DataOutputStream(zip);
            // The block states 100 bytes but only 10 follow, so it is 90 bytes short.
            out.writeLong(100);
            out.write(new byte[10]);
            out.flush();
        }
        try {
            new CompressBackupFile(f, "r").getInputStream(newFile("lob.osr"));
            fail("a block 90 bytes short was read without an error");
        } catch (OBaseException e) {
            // A short block must raise error 4001, not return the 10 bytes as a shorter value.
            assertEquals(4001, e.getErrcode());
        }
    }
}

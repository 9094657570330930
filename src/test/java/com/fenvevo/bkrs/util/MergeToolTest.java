/*
 * Runs MergeTool.merge4 on a define file written to disk, with a CompressBackupFile zip as its
 * target, and reads the define.osr entry back. The first test decrypts the entry in 1032-byte
 * steps and expects the original 3000 bytes. The second uses a 4-byte key after Logger.init(true,
 * ...) and expects an empty entry.
 */
package com.fenvevo.bkrs.util;

import static com.fenvevo.bkrs.DbTestSupport.newFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Test;

import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.file.util.CompressBackupFile;

/** merge4: the define file as its own zip entry, DES-encrypted 1 KB at a time. */
public class MergeToolTest {

    private static final byte[] KEY = { 1, 2, 3, 4, 5, 6, 7, 8 };

    @Test
    public void merge4KeepsEachEncryptedChunkWhole() throws Exception {
        byte[] plain = new byte[3000];
        for (int i = 0; i < plain.length; i++) {
            plain[i] = (byte) i;
        }
        byte[] entry = merge4(plain, KEY);
        // 1024 bytes encrypt to 1032
        ByteArrayOutputStream back = new ByteArrayOutputStream();
        // The 3000 bytes split into 1024+1024+952 and encrypt to 1032+1032+960, 3024 in all;
        // Math.min lets the last step take the 960 that are left.
        for (int at = 0; at < entry.length; at += 1032) {
            back.write(BytesCipher.decrypt(entry, KEY, at, Math.min(1032, entry.length - at)));
        }
        assertArrayEquals(plain, back.toByteArray());
    }

    @Test
    public void merge4WithIgnoreSkipsWhatItCannotEncrypt() throws Exception {
        // A 4-byte key is shorter than DES's 8-byte key; with Logger set up by init(true, ...),
        // merge4 is expected to return, leaving the entry empty.
        Logger.init(true, null, "");
        assertEquals(0, merge4(new byte[100], new byte[4]).length);
    }

    private static byte[] merge4(byte[] define, byte[] key) throws Exception {
        File dir = newFile("m4");
        dir.mkdirs();
        File defineFile = new File(dir, "define.osr");
        Files.write(defineFile.toPath(), define);
        File zip = new File(dir, "b.zip");
        // The zip opens in "rw" mode and is read back only after merge4 has returned.
        MergeTool.merge4(defineFile, new CompressBackupFile(zip, "rw"), key);
        try (ZipFile z = new ZipFile(zip); InputStream in = z.getInputStream(z.getEntry("define.osr"))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}

/*
 * Each test backs up table h9v.t, 6000 generated rows, in one form of backup file and restores it,
 * comparing the rows of Q with the snapshot kept in before. makeTable rebuilds the table and calls
 * freshRun before every test. freshRun is called again between runs inside one test, since
 * Logger's static logType and bkrsHasError carry from one run to the next. Prompts for a DES key
 * are answered by replacing System.in with prepared lines through withInput. restoreWithInput also
 * captures the printed output, and sm4Blocks checks the block layout of an SM4 file.
 */
package com.fenvevo.bkrs.util;

import static com.fenvevo.bkrs.DbTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;

import com.fenvevo.bkrs.elog.Logger;

/**
 * The forms of the backup file (zip, DES, SM4) round-trip through BackupMain and RestoreMain, and
 * the pipe file tells how a backup ended.
 */
public class BackupFileVariantsTest {

    /**
     * The rows are ordered by id, so two row lists compare in a fixed order.
     */
    private static final String Q = "select id, name, n from h9v.t order by id";

    private List<String> before;

    @Before
    public void makeTable() throws Exception {
        // about 330 KB of rows: several 100 KB SM4 blocks
        sql("drop schema if exists h9v cascade", "create schema h9v",
                "create table h9v.t(id int primary key, name varchar(40), n numeric(10,2))",
                "insert into h9v.t select g, 'name-' || md5(g::text), g / 3.0 from generate_series(1, 6000) g");
        // The snapshot is taken once the table is built; each restore in the test must give back
        // exactly these rows.
        before = rows(Q);
        freshRun();
    }

    /** The program runs once per JVM: a backup after a restore is refused, and an error stays flagged. */
    private static void freshRun() {
        Logger.logType = "";
        Logger.bkrsHasError = false;
    }

    @Test
    public void compressedBackupIsAZipFoundByItsBareName() throws Throwable {
        // nanoTime makes the bare name differ from run to run, so an earlier run's zip under
        // HOME/backup does not get in the way.
        String name = "h9c" + System.nanoTime();
        // A's rows come first in the zip's data, T alone is restored below: only T's rows
        sql("create table h9v.a as select -id id, name, n from h9v.t limit 3");
        // With a bare name and compress=y, the backup is written to HOME/backup/<name>.zip, which
        // is opened below.
        backup("level=TABLE", "tables=(H9V.A,H9V.T)", "file=" + name, "compress=y");
        List<String> entries = new ArrayList<String>();
        try (ZipFile zip = new ZipFile(new File(HOME, "backup/" + name + ".zip"))) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                entries.add(e.nextElement().getName());
            }
        }
        // There are exactly two entries, in this order: the row data in data.osr, then the
        // definitions in define.osr.
        assertEquals(Arrays.asList("data.osr", "define.osr"), entries);

        sql("drop table h9v.t");
        // The restore uses the same bare name and no compress option.
        restore("level=TABLE", "tables=(H9V.T)", "file=" + name);
        assertEquals(before, rows(Q));
    }

    @Test
    public void desBackupComesBackOnlyWithItsKey() throws Throwable {
        File f = newFile("des.osr");
        withInput("y\nsecret\n");
        backup("level=TABLE", "tables=(H9V.T)", "file=" + f, "encrypted=y");
        sql("drop table h9v.t");

        // With the wrong key, the restore must print the HUGEPANIC-2010 message without a stack
        // trace and create no table, so to_regclass gives null.
        String out = restoreWithInput("y\nwrong1\n", "level=TABLE", "tables=(H9V.T)", "file=" + f, "decrypted=y");
        assertTrue(out, out.contains("HUGEPANIC-2010"));
        assertFalse(out, out.contains("\tat "));
        assertEquals(Arrays.asList("null"), rows("select to_regclass('h9v.t')"));

        // The failed restore left the error flag set, so it is cleared before the right key is
        // tried.
        freshRun();
        // These are the same answers the backup was given: y, then the key.
        restoreWithInput("y\nsecret\n", "level=TABLE", "tables=(H9V.T)", "file=" + f, "decrypted=y");
        assertEquals(before, rows(Q));
    }

    /** A short key fills the first bytes of the default key for its own run only: the default stays all zeros. */
    @Test
    public void aShortDesKeyLeavesTheDefaultKeyAsItWas() throws Throwable {
        File f = newFile("short.osr");
        File g = newFile("default.osr");
        // f is encrypted with the short key "ab", and g with the answer n. If the short key had
        // been kept in the default, g would be encrypted with it and the decrypt below would
        // throw.
        withInput("y\nab\n");
        backup("level=TABLE", "tables=(H9V.T)", "file=" + f, "encrypted=y");
        freshRun();
        withInput("n\n");
        backup("level=TABLE", "tables=(H9V.T)", "file=" + g, "encrypted=y");
        // throws BadPaddingException with any other key
        BytesCipher.decrypt(Files.readAllBytes(g.toPath()), new byte[8]);
    }

    @Test
    public void aFailedCompressedBackupLeavesNoFile() throws Throwable {
        File f = newFile("failed.zip");
        // H9V.NOSUCH does not exist and ignore=n, so the run fails after T; the test then expects
        // no .zip file to be left.
        backup("level=TABLE", "tables=(H9V.T,H9V.NOSUCH)", "file=" + f, "compress=y", "ignore=n");
        assertTrue(Logger.bkrsHasError);
        assertFalse(f.exists());
    }

    @Test
    public void sm4BackupsRoundTripInEachMode() throws Throwable {
        File dir = newFile("sm4");
        dir.mkdirs();
        // what the restore of a bigger backup leaves beside the file
        Files.write(new File(dir, "tmp.osr").toPath(), new byte[2 * 1024 * 1024]);
        for (String mode : new String[] { "ECB", "CBC" }) {
            freshRun();
            File f = new File(dir, mode + ".osr");
            backup("level=TABLE", "tables=(H9V.T)", "file=" + f, "encrypted=" + mode);
            // About 330 KB in blocks of 100 KB gives at least three blocks, e.g. 100+100+100+30.
            assertTrue(mode, sm4Blocks(f) >= 3);
            sql("drop table h9v.t");
            restore("level=TABLE", "tables=(H9V.T)", "file=" + f, "decrypted=" + mode);
            assertEquals(mode, before, rows(Q));
        }
    }

    @Test
    public void encryptionThatFailsLeavesTheBackup() throws Throwable {
        File dir = newFile("keep");
        // A directory named tmp.osr, kept non-empty by x, stands where a file would be written;
        // the test expects encryption to fail for both DES (y) and SM4 ECB.
        new File(dir, "tmp.osr/x").mkdirs(); // tmp.osr cannot be written
        for (String mode : new String[] { "y", "ECB" }) {
            freshRun();
            File f = new File(dir, mode + ".osr");
            withInput("n\n");
            // With ignore=y and n at the key prompt, the failed encryption must leave the plain
            // backup, which the restore then reads without a decrypted= option.
            backup("level=TABLE", "tables=(H9V.T)", "file=" + f, "encrypted=" + mode, "ignore=y");
            sql("drop table h9v.t");
            restore("level=TABLE", "tables=(H9V.T)", "file=" + f);
            assertEquals(mode, before, rows(Q));
        }
    }

    @Test
    public void pipeFileTellsHowTheBackupEnded() throws Throwable {
        File pipe = newFile("pipe");
        // The file is created first because the backup waits for it; the run writes its result
        // into it.
        pipe.createNewFile(); // the backup waits until it exists
        backup("level=TABLE", "tables=(H9V.T)", "file=" + newFile("p0.osr"), "pipefile=" + pipe);
        // The pipe file holds 0 after a backup that succeeded and 1 after one that failed on the
        // missing table.
        assertEquals("0", new String(Files.readAllBytes(pipe.toPath()), "UTF-8"));

        freshRun();
        backup("level=TABLE", "tables=(H9V.NOSUCH)", "file=" + newFile("p1.osr"), "pipefile=" + pipe);
        assertEquals("1", new String(Files.readAllBytes(pipe.toPath()), "UTF-8"));
    }

    private static void withInput(String answers) throws Exception {
        System.setIn(new ByteArrayInputStream(answers.getBytes("UTF-8")));
    }

    /** Restores with the answers on standard input; gives what was printed (stdout and stderr). */
    private static String restoreWithInput(String answers, String... args) throws Exception {
        // All three standard streams are saved, so the finally block restores them even when
        // restore throws.
        InputStream in = System.in;
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush is on and the encoding is UTF-8, so the text decoded below matches what was
        // printed.
        PrintStream p = new PrintStream(buf, true, "UTF-8");
        try {
            withInput(answers);
            System.setOut(p);
            System.setErr(p);
            restore(args);
        } finally {
            System.setIn(in);
            System.setOut(out);
            System.setErr(err);
        }
        return buf.toString("UTF-8");
    }

    /** Counts the [int length][cipher text] blocks, each of which must be non-empty. */
    private static int sm4Blocks(File f) throws Exception {
        int n = 0;
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            while (true) {
                int len;
                try {
                    // A clean end of file between blocks ends the count; an end inside a block
                    // makes readFully throw instead.
                    len = in.readInt();
                } catch (EOFException e) {
                    return n;
                }
                // Each block must be between 1 byte and 200 KB, which leaves room for padding on
                // 100 KB of plain text.
                assertTrue("block " + n + " length " + len, len > 0 && len <= 200 * 1024);
                in.readFully(new byte[len]);
                n++;
            }
        }
    }
}

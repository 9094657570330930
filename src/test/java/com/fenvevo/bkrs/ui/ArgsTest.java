package com.fenvevo.bkrs.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** -help, -v and a wrong option, through BackupMain and RestoreMain as a user starts them. */
public class ArgsTest {

    private static String backupOut(String... args) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            BackupMain.main(args);
        } finally {
            System.setOut(old);
        }
        return buf.toString("UTF-8");
    }

    private static String restoreOut(String... args) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            RestoreMain.main(args);
        } finally {
            System.setOut(old);
        }
        return buf.toString("UTF-8");
    }

    @Test
    public void helpPrintsTheUsage() throws Exception {
        String bk = backupOut("-help");
        assertTrue(bk, bk.startsWith("[LOG]: Usage: BackupMain"));
        assertTrue(bk, bk.contains("LEVEL=FULL|SCHEMA|TABLE") && bk.contains("QUERY=(WHERE"));
        assertFalse(bk, bk.contains("!"));

        String rt = restoreOut("-HELP");
        assertTrue(rt, rt.startsWith("[LOG]: Usage: RestoreMain"));
        assertTrue(rt, rt.contains("RECREATETABLE=y|n") && rt.contains("-q FILE="));
        assertFalse(rt, rt.contains("!"));
    }

    @Test
    public void versionPrintsToolDriverAndLibraryVersions() throws Exception {
        String regex = "(?s)osrimpexp: \\S+\\R+anywhere : \\S+\\R+oscarjdbc: \\d+\\.\\d+\\R+";
        String bk = backupOut("-v");
        assertTrue(bk, bk.matches(regex));
        String rt = restoreOut("-V");
        assertTrue(rt, rt.matches(regex));
    }

    @Test
    public void wrongOptionPrintsItsErrorWithCodeThenTheUsage() throws Exception {
        String bk = backupOut("-Uu/p", "-dDB", "nosuch=1");
        assertTrue(bk, bk.startsWith("FATAL-7000: Invalid parameter\r\n\tMessage detail: Unknown parameter: nosuch=1\r\n"
                + "[LOG]: Usage: BackupMain"));

        String rt = restoreOut("-Uu/p", "-dDB", "-pabc", "file=x.osr");
        assertTrue(rt, rt.startsWith("FATAL-7000: Invalid parameter\r\n\tMessage detail: Port number abc is not valid"));
        assertTrue(rt, rt.contains("[LOG]: Usage: RestoreMain"));
    }
}

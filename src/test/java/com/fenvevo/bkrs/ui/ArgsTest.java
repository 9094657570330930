/*
 * Runs BackupMain and RestoreMain with -help, -v and a bad option, and checks the text that
 * printed captures from them. Args.parseBKPara is also called directly to check the text form of
 * the parsed options. Option letters are accepted in either case: -help and -HELP both print
 * usage, and -v and -V both print versions.
 */
package com.fenvevo.bkrs.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.fenvevo.bkrs.DbTestSupport.printed;
import static com.fenvevo.bkrs.DbTestSupport.withLogin;

import org.junit.Test;

/** -help, -v and a wrong option, through BackupMain and RestoreMain as a user starts them. */
public class ArgsTest {

    @Test
    public void helpPrintsTheUsage() throws Throwable {
        String bk = printed(() -> BackupMain.main(new String[] { "-help" }));
        // The help text begins with the logger's [LOG] prefix, lists each option's allowed values
        // and has no '!' anywhere in it.
        assertTrue(bk, bk.startsWith("[LOG]: Usage: BackupMain"));
        assertTrue(bk, bk.contains("LEVEL=FULL|SCHEMA|TABLE") && bk.contains("QUERY=(WHERE"));
        assertFalse(bk, bk.contains("!"));

        String rt = printed(() -> RestoreMain.main(new String[] { "-HELP" }));
        assertTrue(rt, rt.startsWith("[LOG]: Usage: RestoreMain"));
        assertTrue(rt, rt.contains("RECREATETABLE=y|n") && rt.contains("-q FILE="));
        assertFalse(rt, rt.contains("!"));
    }

    @Test
    public void versionPrintsToolDriverAndLibraryVersions() throws Throwable {
        // The whole output is three labelled lines, each with a non-blank token; the last must be
        // digits, a dot and digits, such as 9.2. (?s) and \\R+ accept any line ending and blank
        // lines between the lines.
        String regex = "(?s)osrimpexp: \\S+\\R+anywhere : \\S+\\R+oscarjdbc: \\d+\\.\\d+\\R+";
        String bk = printed(() -> BackupMain.main(new String[] { "-v" }));
        assertTrue(bk, bk.matches(regex));
        String rt = printed(() -> RestoreMain.main(new String[] { "-V" }));
        assertTrue(rt, rt.matches(regex));
    }

    @Test
    public void parametersAsTextHideThePassword() throws Throwable {
        // The password passed through withLogin must not appear when the parsed parameters are
        // turned into text.
        String text = Args.parseBKPara(withLogin("level=TABLE", "tables=(EMS.T1)", "file=t.osr")).toString();
        assertFalse(text, text.contains("SZOSCAR55"));
    }

    @Test
    public void wrongOptionPrintsItsErrorWithCodeThenTheUsage() throws Throwable {
        String bk = printed(() -> BackupMain.main(new String[] { "-Uu/p", "-dDB", "nosuch=1" }));
        // The error comes first, with its code, and its detail follows on CRLF lines; the usage
        // follows straight after it.
        assertTrue(bk, bk.startsWith("FATAL-7000: Invalid parameter\r\n\tMessage detail: Unknown parameter: nosuch=1\r\n"
                + "[LOG]: Usage: BackupMain"));

        String rt = printed(() -> RestoreMain.main(new String[] { "-Uu/p", "-dDB", "-pabc", "file=x.osr" }));
        // -p takes a port number, so "abc" is rejected with FATAL-7000 and the usage is still
        // printed.
        assertTrue(rt, rt.startsWith("FATAL-7000: Invalid parameter\r\n\tMessage detail: Port number abc is not valid"));
        assertTrue(rt, rt.contains("[LOG]: Usage: RestoreMain"));
    }
}

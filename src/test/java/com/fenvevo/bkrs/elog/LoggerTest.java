/*
 * Checks what Logger prints when called directly: a level-3 warning keeps its tab indent on every
 * line, and after init with an empty log path one log line is printed alone.
 */
package com.fenvevo.bkrs.elog;

import static com.fenvevo.bkrs.DbTestSupport.printed;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Logger, called directly: no job logs a block at level 3 or passes an empty log path. */
public class LoggerTest {

    @Test
    public void blockAtLevelThreeKeepsEveryLine() throws Throwable {
        String out = printed(() -> Logger.logWarning(3, 5003, "detail", new Exception("cause")));
        // Level 3 gives three leading tabs on each line, and each detail line ends in CRLF.
        assertTrue(out, out.startsWith("\t\t\tWARNING-5003: ")
                && out.contains("\r\n\t\t\tMessage detail: detail\r\n\t\t\tException detail: java.lang.Exception : cause\r\n"));
    }

    @Test
    public void emptyLogPathLogsToTheConsoleOnly() throws Throwable {
        Logger.init(false, new String(""), "backup");
        String out = printed(() -> Logger.logLog(0, "x"));
        assertTrue(out, out.equals("[LOG]: x\r\n"));
    }
}

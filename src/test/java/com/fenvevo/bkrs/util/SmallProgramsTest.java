/*
 * Two small programs are checked. ObjectNameProcess.main's printed lines are compared with
 * expected pairs of a name and its quoted form, and its quoting methods are then called directly.
 * For OracleConfigObj.GetOraPara, a tnsnames.ora file is written under a folder, and ReadEntries
 * runs in a child JVM with ORACLE_HOME set to that folder or removed. A child is needed because
 * the lookup takes the home folder from the environment. The child's output lines are the result.
 */
package com.fenvevo.bkrs.util;

import static com.fenvevo.bkrs.DbTestSupport.printed;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.Test;

/** The small mains: ObjectNameProcess's quoting rule and OracleConfigObj's reading of tnsnames.ora. */
public class SmallProgramsTest {

    @Test
    public void namesAreQuotedUnlessPlainUpperCase() throws Throwable {
        String out = printed(() -> ObjectNameProcess.main(new String[0]));
        // Each line is a name, twelve dashes and the quoted form. Upper-case letters and digits
        // not starting with a digit stay bare, as does a name already in double quotes. Lower
        // case, a leading digit or a quote character brings double quotes, with an inner double
        // quote doubled, e.g. E"9 becomes "E""9".
        assertEquals(Arrays.asList("E9------------E9", "\"E9\"------------\"E9\"", "e9------------\"e9\"",
                "9E------------\"9E\"", "9e------------\"9e\"", "E\"9------------\"E\"\"9\"",
                "E'9------------\"E'9\""), Arrays.asList(out.split("\r?\n")));
        // The DDL's other cases: a leading '_', an empty name, SELECT, a '-'.
        assertEquals("_A1", ObjectNameProcess.addDoubleQuoteIfNecessary("_A1"));
        // An empty name becomes a pair of double quotes.
        assertEquals("\"\"", ObjectNameProcess.addDoubleQuoteIfNecessary(""));
        // SELECT is plain upper case and stays bare.
        assertEquals("SELECT", ObjectNameProcess.addDoubleQuoteIfNecessary("SELECT"));
        assertEquals("\"A-B\"", ObjectNameProcess.addDoubleQuoteIfNecessary("A-B"));
        // nameSingleQuote followed by nameDoubleQuote gives the name back unchanged.
        assertEquals("A\"B", ObjectNameProcess.nameDoubleQuote(ObjectNameProcess.nameSingleQuote("A\"B")));
    }

    /** Child JVM start: prints GetOraPara's pairs, or its message, for each entry name given. */
    public static class ReadEntries {
        public static void main(String[] args) throws Exception {
            // The output is UTF-8 with autoflush, so the parent decodes it the same way whatever
            // the child's default charset is.
            PrintStream out = new PrintStream(System.out, true, "UTF-8");
            for (String name : args) {
                Properties p = new Properties();
                try {
                    OracleConfigObj.GetOraPara(name, p);
                    // TreeMap sorts the keys, so the printed map always has the same order.
                    out.println(new TreeMap<Object, Object>(p));
                } catch (Exception e) {
                    // On a failed lookup only the message is printed, and the parent compares it
                    // as one line.
                    out.println(e.getMessage());
                }
            }
        }
    }

    @Test
    public void oracleEntryIsReadFromTnsnamesOra() throws Exception {
        // ORACLE_HOME comes from the environment, so GetOraPara runs in a child JVM that has it set.
        File home = new File("h11-oracle").getAbsoluteFile();
        File admin = new File(home, "NETWORK" + File.separator + "ADMIN");
        admin.mkdirs();
        FileOutputStream f = new FileOutputStream(new File(admin, "tnsnames.ora"));
        // The ORCL entry sits between a commented ORCL line, an OTHER entry before it and ORCL2
        // after it, and has a blank line inside. Only ORCL's own four values may be read.
        f.write(("# ORCL = (HOST = comment)\n"
                + "OTHER = (DESCRIPTION = (ADDRESS = (PROTOCOL = TCP)(HOST = other)(PORT = 1522)))\n"
                + "ORCL =\n"
                + "  (DESCRIPTION =\n"
                + "    (ADDRESS = (PROTOCOL = TCP)(HOST = db1)(PORT = 1521))\n"
                + "\n"
                + "    (CONNECT_DATA = (SERVICE_NAME = orcl))\n"
                + "  )\n"
                + "ORCL2 = (DESCRIPTION = (ADDRESS = (HOST = later)))\n").getBytes("UTF-8"));
        f.close();

        // ORCL is found, while lower-case orcl gives the message in the second string, so entry
        // names are matched with their case.
        assertEquals(Arrays.asList("{HOST=db1, PORT=1521, PROTOCOL=TCP, SERVICE_NAME=orcl}",
                "\u6570\u636e\u5e93\u672a\u5728\u914d\u7f6e\u6587\u4ef6\u4e2d\u914d\u7f6e"),
                runReadEntries(home.getPath(), "ORCL", "orcl"));
        // Without ORACLE_HOME, the lookup gives a different message.
        assertEquals(Arrays.asList("ORACLE\u73af\u5883\u53d8\u91cf\u672a\u8bbe\u7f6e"),
                runReadEntries(null, "ORCL"));
    }

    private static List<String> runReadEntries(String oracleHome, String... names) throws Exception {
        // The classpath joins the location of the test classes with that of the main classes, so
        // the child can load both ReadEntries and OracleConfigObj.
        String cp = new File(ReadEntries.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                + File.pathSeparator
                + new File(OracleConfigObj.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", cp, ReadEntries.class.getName()));
        cmd.addAll(Arrays.asList(names));
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        // Removing ORACLE_HOME first keeps a value set for the test run itself out of the child.
        pb.environment().remove("ORACLE_HOME");
        if (oracleHome != null) {
            pb.environment().put("ORACLE_HOME", oracleHome);
        }
        Process p = pb.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[4096];
        // The loop reads until the end of the stream, so all output is taken before waitFor.
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        p.waitFor();
        // The split accepts CRLF or LF, since println ends lines with the platform's separator.
        return Arrays.asList(out.toString("UTF-8").split("\r?\n"));
    }
}

package com.fenvevo.bkrs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import com.fenvevo.bkrs.ui.BackupMain;
import com.fenvevo.bkrs.ui.RestoreMain;

/**
 * Shared by the tests: the login of the database stand-in that stubs/start-db.sh starts, a
 * PostgreSQL connection to set up and inspect what the tool backs up and restores, and the
 * tool's own starts with that login.
 */
public class DbTestSupport {
    public static final String HOST = System.getProperty("bkrs.test.host", "127.0.0.1");
    public static final String PORT = System.getProperty("bkrs.test.port", "2003");
    public static final String[] LOGIN = { "-USYSDBA/SZOSCAR55", "-h" + HOST, "-p" + PORT, "-dOSRDB" };

    /** The tool's home folder: the tests run in its bin folder (see the pom). */
    public static final File HOME = new File(System.getProperty("user.dir")).getAbsoluteFile().getParentFile();

    public static Connection connect(String db) throws SQLException {
        return DriverManager.getConnection("jdbc:postgresql://" + HOST + ":" + PORT + "/" + db, "sysdba", "SZOSCAR55");
    }

    /** Runs each statement on the stand-in, as a user would in psql. */
    public static void sql(String... statements) throws SQLException {
        sqlIn("osrdb", statements);
    }

    public static void sqlIn(String db, String... statements) throws SQLException {
        try (Connection c = connect(db); Statement st = c.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    /** The rows of a query, each row its columns' text joined with '|'. */
    public static List<String> rows(String query) throws SQLException {
        return rowsIn("osrdb", query);
    }

    public static List<String> rowsIn(String db, String query) throws SQLException {
        List<String> out = new ArrayList<String>();
        try (Connection c = connect(db); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                out.add(row.toString());
            }
        }
        return out;
    }

    public static String[] withLogin(String... args) {
        String[] all = new String[LOGIN.length + args.length];
        System.arraycopy(LOGIN, 0, all, 0, LOGIN.length);
        System.arraycopy(args, 0, all, LOGIN.length, args.length);
        return all;
    }

    public static void backup(String... args) throws Throwable {
        BackupMain.executeBackUp(withLogin(args));
    }

    public static void restore(String... args) {
        RestoreMain.main(withLogin(args));
    }

    public interface Run {
        void run() throws Throwable;
    }

    /** What the run prints (passed on to the console too), with the given text as its standard input. */
    public static String printed(String stdin, Run run) throws Throwable {
        PrintStream out = System.out;
        InputStream in = System.in;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        System.setIn(new ByteArrayInputStream(stdin.getBytes("UTF-8")));
        try {
            run.run();
        } finally {
            System.setOut(out);
            System.setIn(in);
        }
        String s = buf.toString("UTF-8");
        out.print(s);
        return s;
    }

    public static String printed(Run run) throws Throwable {
        return printed("", run);
    }

    /** A new file path under target/home/backup that does not exist yet. */
    public static File newFile(String name) {
        File dir = new File(HOME, "backup");
        dir.mkdirs();
        File f = new File(dir, System.nanoTime() + "-" + name);
        return f;
    }
}

/*
 * Runs the backup and restore command-line entry points against a live database and checks their
 * console output, the files they write and the resulting catalog state. Each test first rebuilds
 * its own schema through sql, so reruns start from the same tables and roles. The login tests
 * append service entries to HOME/etc/tnsnames.aci and then log in through those names, through
 * -h/-p/-d, or through -k. The grants test compares the table and column ACL text before a backup
 * and after a drop and restore.
 */
package com.fenvevo.anywhere;

import static com.fenvevo.bkrs.DbTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.fenvevo.bkrs.ui.BackupMain;

/**
 * Logins (user/password@NAME through etc/tnsnames.aci, the operating-system user with -k, a wrong
 * password) and the GRANT text that parseACL makes for a restore with grants=y. The backup-only
 * tests run first: once a restore has run in this JVM, Args.parseBKPara refuses every further
 * backup (it checks Logger.logType).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {

    @Test
    public void a_tnsNameLoginBacksUpATableAndAWrongPasswordEndsWithItsCode() throws Throwable {
        sql("drop schema if exists h34l cascade", "create schema h34l", "create table h34l.t(id int)",
                "insert into h34l.t values (1), (2)");
        File etc = new File(HOME, "etc");
        etc.mkdirs();
        // The file is opened in append mode so entries from earlier tests stay, and the leading
        // newline keeps this entry on its own line.
        try (FileOutputStream out = new FileOutputStream(new File(etc, "tnsnames.aci"), true)) {
            out.write(("\nH34TNS=" + HOST + ":" + PORT + "/OSRDB\n").getBytes("UTF-8"));
        }
        File f = newFile("tns.osr");

        // The service is written as H34TNS but given here in lower case, so success shows that the
        // name lookup ignores case.
        String ok = printed(() -> BackupMain.executeBackUp(new String[] { "sysdba/SZOSCAR55@h34tns", "level=TABLE", "tables=(H34L.T)", "file=" + f }));
        assertTrue(ok, ok.contains("Table H34L.T backed up.") && ok.contains("Backup completed successfully."));
        assertTrue(f.length() > 0);

        String bad = printed(() -> BackupMain.executeBackUp(new String[] { "SYSDBA/WRONG@H34TNS", "level=TABLE", "tables=(H34L.T)", "file=" + newFile("bad.osr") }));
        // The failure must be reported as the FATAL-3001 line, then CRLF and a tab-indented detail
        // that carries the server's authentication message.
        assertTrue(bad, bad.startsWith("FATAL-3001: Cannot connect to the database\r\n\tMessage detail: ")
                && bad.contains("password authentication failed"));
        // A line starting with a tab and "at " would be a stack-trace frame, so the error must
        // reach the user as a message only.
        assertFalse(bad, bad.contains("\tat "));
    }

    @Test
    public void a_kLogsInAsTheOperatingSystemUserWithNoPassword() throws Throwable {
        sql("drop schema if exists h34k cascade", "create schema h34k", "create table h34k.t(id int)");
        File f = newFile("k.osr");

        // -UX/Y supplies a user and password, yet with -k the backup is still expected to succeed,
        // because the login uses the operating-system user.
        String ok = printed(() -> BackupMain.executeBackUp(new String[] { "-UX/Y", "-k", "-h" + HOST, "-p" + PORT, "-dOSRDB", "level=TABLE", "tables=(H34K.T)", "file=" + f }));
        assertTrue(ok, ok.contains("Table H34K.T backed up.") && ok.contains("Backup completed successfully."));
    }

    @Test
    public void a_userIdKeepsTheCaseOfItsPasswordWithOrWithoutATnsName() throws Throwable {
        // The password mixes upper and lower case, so the login succeeds only if USERID keeps the
        // password exactly as written.
        sql("drop schema if exists h21a cascade", "drop role if exists h21a_u", "create schema h21a",
                "create table h21a.t(id int)", "create role h21a_u login superuser password 'Pw21Mixed'");
        new File(HOME, "etc").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(HOME, "etc/tnsnames.aci"), true)) {
            out.write(("\nH21TNS=" + HOST + ":" + PORT + "/OSRDB\n").getBytes("UTF-8"));
        }
        File f = newFile("userid.osr");

        String ok = printed(() -> BackupMain.executeBackUp(new String[] { "USERID=h21a_u/Pw21Mixed@H21TNS", "level=TABLE", "tables=(H21A.T)", "file=" + f }));
        assertTrue(ok, ok.contains("Table H21A.T backed up.") && ok.contains("Backup completed successfully."));

        // without @NAME, the host, port and database come from -h, -p and -d
        File g = newFile("userid-h.osr");
        String hpd = printed(() -> BackupMain.executeBackUp(new String[] { "USERID=h21a_u/Pw21Mixed", "-h" + HOST, "-p" + PORT, "-dOSRDB", "level=TABLE", "tables=(H21A.T)", "file=" + g }));
        assertTrue(hpd, hpd.contains("Table H21A.T backed up.") && hpd.contains("Backup completed successfully."));

        // a service the file does not hold, once a run has left errors ignored (as in BackupServer):
        // the parse goes on to its own checks
        String none = printed(() -> BackupMain.executeBackUp(new String[] { "USERID=h21a_u/Pw21Mixed@H21NONE", "level=TABLE", "tables=(H21A.T)", "file=" + newFile("none.osr") }));
        // The unknown service has to produce an ERROR-3000 line first, and then the later
        // FATAL-7000 line.
        assertTrue(none, none.startsWith("ERROR-3000: ") && none.contains("FATAL-7000: "));
    }

    @Test
    public void b_grantsComeBackWithATableLevelRestore() throws Throwable {
        sql("drop schema if exists h34g cascade", "drop role if exists h34_r", "create role h34_r",
                "create schema h34g", "create table h34g.t(id int, v varchar(10))", "insert into h34g.t values (1, 'x')",
                "grant select, insert on h34g.t to h34_r", "grant update on h34g.t to h34_r with grant option",
                "grant select (v) on h34g.t to public");
        // The query's second column joins each live column name with its column ACL text, so
        // column-level grants such as the public select on v are compared too.
        String acl = "select relacl::text, (select string_agg(attname || coalesce(attacl::text, ''), ',' order by attnum)"
                + " from pg_attribute where attrelid = c.oid and attnum > 0) from pg_class c where oid = 'h34g.t'::regclass";
        List<String> before = rows(acl);
        // In the ACL text, a, r and w are insert, select and update, and the star marks update
        // WITH GRANT OPTION.
        assertTrue(before.toString(), before.get(0).contains("h34_r=arw*/"));
        File f = newFile("grants.osr");

        backup("level=TABLE", "tables=(H34G.T)", "grants=y", "file=" + f);
        sql("drop table h34g.t");
        restore("level=TABLE", "tables=(H34G.T)", "grants=y", "file=" + f);

        // Both the table ACL and the per-column ACLs must match the values captured before the
        // drop.
        assertEquals(before, rows(acl));
        // The restored row comes back with its columns joined by a bar, so 1 and 'x' give "1|x".
        assertEquals("1|x", rows("select * from h34g.t").get(0));
    }
}

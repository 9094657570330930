package com.fenvevo.bkrs.ctrl;

import static com.fenvevo.bkrs.DbTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.ui.RestoreMain;
import com.fenvevo.bkrs.util.BaseParameter;
import com.fenvevo.bkrs.util.RestoreParameter;

/** Backup and restore at TABLE level, through BackupMain and RestoreMain as a user starts them. */
public class TableLevelTest {

    /**
     * Each command-line run has a JVM of its own; here the runs share one, so the settings that a run
     * leaves in static fields go back to their start values (after a restore, logType "restore"
     * makes Args refuse every backup; fromuser=, touser=, recreatetable=, deletetabledata= would
     * carry over).
     */
    @Before
    public void freshRunSettings() {
        Logger.logType = "";
        BaseParameter.schema = null;
        RestoreParameter.toUser = null;
        // The instance is thrown away; only what its setters leave behind lasts into the next run.
        RestoreParameter rp = new RestoreParameter();
        rp.setRecreateTable(true);
        rp.setDelTableData(true);
    }

    @Test
    public void tablesComeBackWithEveryRow() throws Throwable {
        // Row 1 covers a doubled quote, a fractional second, bytea and a 50,000-character text (10
        // characters times 5000); row 2 is all nulls.
        sql("drop schema if exists tl1 cascade", "create schema tl1",
                "create table tl1.t1(id int primary key, name varchar(20), d date, ts timestamp, n numeric(10,2),"
                        + " b bytea, t text)",
                "insert into tl1.t1 values (1, 'a''b', '2020-01-02', '2020-01-02 03:04:05.5', 1.5, '\\x00ff10',"
                        + " repeat('long text ', 5000)), (2, null, null, null, null, null, null)",
                "create table tl1.t2(id int, x varchar(5))", "insert into tl1.t2 values (1, 'x')");
        // The long text is compared by its md5, so the row strings stay short.
        String q1 = "select id, name, d, ts, n, b, md5(t) from tl1.t1 order by id";
        List<String> before1 = rows(q1);
        List<String> before2 = rows("select * from tl1.t2");
        File f = newFile("t.osr");

        // The names are written in upper case while the tables were made unquoted, so lower case;
        // the tool has to match them anyway.
        backup("level=TABLE", "tables=(TL1.T1,TL1.T2)", "file=" + f);
        // Dropping both tables makes the restore create them again rather than fill existing ones.
        sql("drop table tl1.t1", "drop table tl1.t2");
        restore("level=TABLE", "tables=(TL1.T1,TL1.T2)", "file=" + f);

        assertEquals(before1, rows(q1));
        assertEquals(before2, rows("select * from tl1.t2"));
    }

    /**
     * A % pattern with query= backs up only the matching rows of every matching table, and
     * fromuser=/touser= brings them into another schema; single=y takes % literally, on restore
     * and on backup.
     */
    @Test
    public void patternAndQueryBackupRestoresIntoAnotherSchema() throws Throwable {
        // The third id is the largest bigint, 9223372036854775807. ab2 and the literal "ab%" also
        // match AB%, while xy does not. The long values are 2 × 20000 = 40,000 characters and 3 ×
        // 40000 = 120,000 bytes.
        sql("drop schema if exists h6a cascade", "drop schema if exists h6b cascade",
                "drop schema if exists h6c cascade", "create schema h6a", "create schema h6b", "create schema h6c",
                "create table h6a.ab1(id bigint, ts timestamp(6), tm time, bo boolean, c char(5), f float8,"
                        + " lt text, lb bytea)",
                "insert into h6a.ab1 values (1, '2020-01-01 00:00:00.000001', '00:00:00', false, 'x', 1.5, 'a', '\\x01'),"
                        + " (2, '2021-03-04 05:06:07.123456', '13:14:15.5', true, 'ab', 3.141592653589793,"
                        + " repeat('\u4e2d\u6587', 20000), decode(repeat('00ff7f', 40000), 'hex')),"
                        + " (9223372036854775807, null, null, null, null, null, null, null)",
                "create table h6a.ab2(id int)", "insert into h6a.ab2 values (1), (5)",
                "create table h6a.\"ab%\"(id int)", "insert into h6a.\"ab%\" values (7)",
                "create table h6a.xy(id int)", "insert into h6a.xy values (9)");
        String q = "select id, ts, tm, bo, c, f, md5(lt), length(lt), md5(lb), length(lb) from %s.ab1";
        // Only ids 2 and the largest bigint pass "where id > 1".
        List<String> expected = rows(String.format(q, "h6a") + " where id > 1 order by id");
        File f = newFile("q.osr");
        File g = newFile("s.osr");

        // The query applies to every matching table, so ab2 keeps only 5 and "ab%" keeps 7.
        backup("level=TABLE", "tables=(H6A.AB%)", "query=(where id > 1)", "file=" + f);
        // With single=y the pattern names only the table called "ab%". The listing of g below
        // checks this.
        backup("level=TABLE", "tables=(H6A.AB%)", "single=y", "file=" + g);
        restore("level=TABLE", "tables=(H6A.AB%)", "fromuser=(H6A)", "touser=(H6B)", "file=" + f);
        // xy is in h6a but not in the file, so it never reaches h6b.
        assertEquals(Arrays.asList("ab%", "ab1", "ab2"), tablesOf("h6b"));
        assertEquals(expected, rows(String.format(q, "h6b") + " order by id"));
        assertEquals(Arrays.asList("5"), rows("select * from h6b.ab2"));
        assertEquals(Arrays.asList("7"), rows("select * from h6b.\"ab%\""));

        // The same pattern file, read with single=y, gives back only the literal "ab%".
        restore("level=TABLE", "tables=(H6A.AB%)", "single=y", "fromuser=(H6A)", "touser=(H6C)", "file=" + f);
        assertEquals(Arrays.asList("ab%"), tablesOf("h6c"));

        // The empty input gives the listing no answers to read.
        String listed = printed("", new Run() {
            public void run() {
                RestoreMain.main(new String[] { "-q", "file=" + g });
            }
        });
        assertTrue(listed, listed.contains("Table AB%"));
        assertFalse(listed, listed.contains("Table AB1"));
    }

    /** recreatetable=n keeps the table itself; deletetabledata=n adds the rows, =y replaces them. */
    @Test
    public void existingTableIsKeptAndItsRowsAddedOrReplaced() throws Throwable {
        sql("drop schema if exists h6d cascade", "create schema h6d", "create table h6d.t(id int, v varchar(5))",
                "insert into h6d.t values (1, 'a'), (2, 'b')");
        File f = newFile("k.osr");
        backup("level=TABLE", "tables=(H6D.T)", "file=" + f);
        sql("insert into h6d.t values (3, 'c')");
        // The oid is taken before both restores to show that the same table object survives them.
        List<String> oid = rows("select 'h6d.t'::regclass::oid");
        String q = "select * from h6d.t order by id";

        restore("level=TABLE", "tables=(H6D.T)", "recreatetable=n", "deletetabledata=n", "file=" + f);
        // The file's rows 1 and 2 are added next to the kept rows 1, 2 and 3.
        assertEquals(Arrays.asList("1|a", "1|a", "2|b", "2|b", "3|c"), rows(q));
        restore("level=TABLE", "tables=(H6D.T)", "recreatetable=n", "deletetabledata=y", "file=" + f);
        // Row 3 disappears, since it is not in the file: the existing rows are deleted, not
        // merged.
        assertEquals(Arrays.asList("1|a", "2|b"), rows(q));
        assertEquals(oid, rows("select 'h6d.t'::regclass::oid"));
    }

    /**
     * mode=DEFINEONLY writes no rows and its restore makes the empty table with its key; -q lists a
     * file (also with object kinds switched off), pausing every 100 lines for an answer on standard
     * input (answers given ahead all count).
     */
    @Test
    public void defineOnlyRestoresEmptyTableAndFilesAreListed() throws Throwable {
        sql("drop schema if exists h6e cascade", "create schema h6e", "create table h6e.t(id int primary key)",
                "insert into h6e.t values (1), (2)",
                "drop schema if exists h6g cascade", "create schema h6g",
                "do $$ begin for i in 1..200 loop execute format('create sequence h6g.s%s', i); end loop; end $$");
        File f = newFile("d.osr");
        File g = newFile("g.osr");
        backup("level=TABLE", "tables=(H6E.T)", "mode=DEFINEONLY", "file=" + f);
        backup("level=SCHEMA", "schema=(H6G)", "mode=DEFINEONLY", "file=" + g);

        String listed = printed("", new Run() {
            public void run() {
                RestoreMain.main(new String[] { "-q", "file=" + f });
            }
        });
        assertTrue(listed, listed.contains("Table T"));
        listed = printed(() -> RestoreMain.main(new String[] { "-q", "file=" + f, "view=n", "sequence=n",
                "procedure=n", "synonym=n", "package=n" }));
        assertTrue(listed, listed.contains("Table T") && !listed.contains("PANIC"));
        listed = printed("y\ny\n", new Run() {
            public void run() {
                RestoreMain.main(new String[] { "-q", "file=" + g });
            }
        });
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus 1 is the
        // number of times "Sequence S" appears.
        assertEquals(200, listed.split("Sequence S", -1).length - 1);
        assertFalse(listed, listed.contains("PANIC"));

        sql("drop table h6e.t");
        // The listing runs above are restore runs, so their settings are reset before the real
        // restore.
        freshRunSettings();
        restore("level=TABLE", "tables=(H6E.T)", "file=" + f);
        // The result "0|t" means no rows came back but the primary key did.
        assertEquals(Arrays.asList("0|t"), rows("select count(*), exists(select 1 from pg_constraint"
                + " where conrelid = 'h6e.t'::regclass and contype = 'p') from h6e.t"));
    }

    /** Foreign key rules (SET DEFAULT, DEFERRABLE) and a unique key on a mixed-case column come back. */
    @Test
    public void keysComeBackWithTheirRulesAndColumns() throws Throwable {
        sql("drop schema if exists h23ba cascade", "create schema h23ba",
                "create table h23ba.p(id int primary key, \"MixCol\" int, unique(id, \"MixCol\")) partition by range(id)",
                "create table h23ba.p1 partition of h23ba.p for values from (minvalue) to (maxvalue)",
                "create table h23ba.c(id int primary key, pid int default 0 references h23ba.p(id)"
                        + " on delete set default on update set default deferrable initially immediate)");
        // conparentid = 0 leaves out the copies that the partition p1 inherits, so only the
        // declared keys are compared.
        String q = "select conrelid::regclass, conname, pg_get_constraintdef(oid) from pg_constraint"
                + " where connamespace = 'h23ba'::regnamespace and conparentid = 0 order by 1, 2";
        List<String> before = rows(q);
        File f = newFile("keys.osr");
        backup("level=TABLE", "tables=(H23BA.P,H23BA.C)", "file=" + f);
        // Both tables go in one statement, so the foreign key from c does not block dropping p.
        sql("drop table h23ba.c, h23ba.p");
        restore("level=TABLE", "tables=(H23BA.P,H23BA.C)", "file=" + f);
        assertEquals(before, rows(q));
    }

    /**
     * The checked mistakes: an existing backup file is refused and left as it was, a table that is
     * not there is reported while the others are backed up, a restore level below the file's level
     * is refused with error 2000 before anything changes, and a fromuser= that no table of the list
     * is under is reported.
     */
    @Test
    public void mistakesAreReportedOrRefused() throws Throwable {
        sql("drop schema if exists h6f cascade", "create schema h6f", "create table h6f.t(id int)",
                "insert into h6f.t values (1)");
        File f = newFile("m.osr");
        String out = printed("", new Run() {
            public void run() throws Throwable {
                backup("level=TABLE", "tables=(H6F.T,H6F.NOPE)", "file=" + f);
            }
        });
        assertTrue(out, out.contains("ERROR-1001") && out.contains("H6F.NOPE"));
        assertTrue(out, out.contains("Table H6F.T backed up"));
        // The length is recorded so the refused second backup can be shown to leave the file
        // untouched.
        long length = f.length();

        out = printed("", new Run() {
            public void run() throws Throwable {
                backup("level=TABLE", "tables=(H6F.T)", "file=" + f);
            }
        });
        assertTrue(out, out.contains("HUGEPANIC-1002"));
        assertEquals(length, f.length());

        // Row 2 is not in the file, so any restore that did touch the table would change what
        // comes back.
        sql("insert into h6f.t values (2)");
        out = printed("", new Run() {
            public void run() {
                restore("level=SCHEMA", "schema=(H6F)", "ignore=n", "file=" + f);
            }
        });
        assertTrue(out, out.contains("FATAL-2000"));
        assertEquals(Arrays.asList("1", "2"), rows("select * from h6f.t order by id"));

        // H22F owns no table in the list.
        out = printed(() -> restore("level=TABLE", "tables=(H6F.T)", "fromuser=(H22F)", "file=" + f));
        assertTrue(out, out.contains("ERROR-7006") && !out.contains("Exception"));
        assertEquals(Arrays.asList("1", "2"), rows("select * from h6f.t order by id"));
    }

    /** A list the shell split after its commas, as in tables=(A.T1, A.T2, A.T3), is joined again. */
    @Test
    public void listSplitAfterItsCommasIsJoinedAgain() throws Throwable {
        sql("drop schema if exists h21b cascade", "create schema h21b", "create table h21b.t1(id int)",
                "create table h21b.t2(id int)", "create table h21b.t3(id int)");
        // Each piece is a separate argument ending in a comma, as a shell passes "A.T1, A.T2".
        String out = printed(() -> backup("level=TABLE", "tables=(H21B.T1,", "H21B.T2,", "H21B.T3)",
                "file=" + newFile("split.osr")));
        assertTrue(out, out.contains("Table H21B.T1 backed up.") && out.contains("Table H21B.T2 backed up.")
                && out.contains("Table H21B.T3 backed up."));
    }

    /** On restore, "%" alone takes every table, and a "$" between two % is only itself. */
    @Test
    public void restorePatternsOfAPercentAloneOrADollarPickTheirTables() throws Throwable {
        sql("drop schema if exists h24a cascade", "drop schema if exists h24b cascade",
                "drop schema if exists h24c cascade", "create schema h24a", "create schema h24b", "create schema h24c",
                "create table h24a.\"t$a1\"(id int)", "create table h24a.tba1(id int)", "create table h24a.t1(id int)");
        File f = newFile("p.osr");
        backup("level=SCHEMA", "schema=(H24A)", "file=" + f);

        restore("level=TABLE", "tables=(H24A.%)", "fromuser=(H24A)", "touser=(H24B)", "file=" + f);
        assertEquals(Arrays.asList("t$a1", "t1", "tba1"), tablesOf("h24b"));
        // Only t$a1 has a "$" between a T and a final 1; tba1 and t1 have none.
        restore("level=TABLE", "tables=(H24A.\"T%$%1\")", "fromuser=(H24A)", "touser=(H24C)", "file=" + f);
        assertEquals(Arrays.asList("t$a1"), tablesOf("h24c"));
    }

    private static List<String> tablesOf(String schema) throws Exception {
        return rows("select table_name from information_schema.tables where table_schema = '" + schema
                + "' order by 1");
    }
}

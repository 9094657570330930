package com.fenvevo.bkrs.ctrl;

import static com.fenvevo.bkrs.DbTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.ui.BackupMain;
import com.fenvevo.bkrs.ui.RestoreMain;
import com.fenvevo.bkrs.util.BaseParameter;
import com.fenvevo.bkrs.util.RestoreParameter;

/**
 * Backup and restore at SCHEMA and FULL level, with every kind of object the stand-in holds:
 * tables, rows, defaults, NOT NULL, comments, keys, checks, indexes, triggers, views on views,
 * sequences, procedures, functions, grants, and a schema owned by another user. The FULL round
 * trip runs in a database of its own (H7FULL), so the other tests' schemas are never touched.
 */
public class SchemaFullLevelTest {

    private static final String FULL_DB = "h7full";

    private static final String[] OBJECTS = {
        "create schema h7a", "create schema h7b authorization h7own",
        "comment on schema h7a is 'schema a'",
        "create sequence h7a.emp_seq start 100", "select nextval('h7a.emp_seq'), nextval('h7a.emp_seq')",
        "create table h7a.dept(id int primary key, name varchar(20) not null unique,"
                + " created date default date '2020-01-01')",
        "comment on table h7a.dept is 'departments'", "comment on column h7a.dept.name is 'dept name'",
        "create table h7a.emp(id int default nextval('h7a.emp_seq') primary key, dept_id int references h7a.dept(id),"
                + " salary numeric(10,2) constraint sal_pos check (salary > 0), name varchar(30) not null default 'nobody',"
                + " upd int default 0)",
        "create index emp_name_ix on h7a.emp(name)", "create unique index emp_sal_ux on h7a.emp(salary, id)",
        "create function h7a.emp_trg() returns trigger language plpgsql as"
                + " $f$ begin new.upd := coalesce(new.upd, 0) + 1; return new; end $f$",
        "create trigger emp_bu before update on h7a.emp for each row execute function h7a.emp_trg()",
        "create table h7b.proj(id int primary key, emp_id int references h7a.emp(id), title text)",
        // views: VA (older and first by name) is built on VB and on V2, V2 on V1
        "create view h7a.v1 as select id, name, salary from h7a.emp where salary > 10",
        "create view h7a.v2 as select id, name from h7a.v1 where id > 0",
        "create view h7a.va as select 1 as x", "create view h7a.vb as select 2 as x",
        "create or replace view h7a.va as select x from h7a.vb union all select id from h7a.v2",
        "create view h7a.vt as select 'NO TRIGGER'::text as note",
        "create function h7a.f1(a int) returns int language plpgsql as $f$ begin return a * 2; end $f$",
        "create procedure h7a.p1(a int) language plpgsql as $f$ begin update h7a.emp set salary = salary + a; end $f$",
        "insert into h7a.dept values (1, 'dev', '2021-02-03'), (2, 'ops', default)",
        "insert into h7a.emp(dept_id, salary, name) values (1, 100.5, 'ann'), (2, 20, 'bob'), (null, 5, 'cy')",
        "insert into h7b.proj values (1, 102, 'p one'), (2, 103, null)",
        "grant usage on schema h7a to h7usr", "grant select on h7a.dept to h7usr",
        "grant update(name) on h7a.emp to h7usr", "grant select on h7a.v2 to h7usr",
        "grant usage on sequence h7a.emp_seq to h7usr", "grant execute on function h7a.f1(int) to h7usr",
    };

    private static final String IN_SCHEMAS = "::regnamespace::text in ('h7a', 'h7b')";

    /** What came back, as text. Tables are created by the connected user: their owner is left out. */
    private static final String[] SNAPSHOT = {
        "select nspname, pg_get_userbyid(nspowner), nspacl, obj_description(oid, 'pg_namespace') from pg_namespace"
                + " where nspname in ('h7a', 'h7b') order by 1",
        "select relnamespace::regnamespace, relname, relkind, relacl, obj_description(oid, 'pg_class') from pg_class"
                + " where relnamespace" + IN_SCHEMAS + " order by 1, 2",
        "select c.relname, a.attname, format_type(a.atttypid, a.atttypmod), pg_get_expr(d.adbin, d.adrelid),"
                + " a.attnotnull, a.attacl, col_description(c.oid, a.attnum) from pg_attribute a"
                + " join pg_class c on c.oid = a.attrelid left join pg_attrdef d on d.adrelid = a.attrelid"
                + " and d.adnum = a.attnum where c.relnamespace" + IN_SCHEMAS + " and c.relkind in ('r', 'v')"
                + " and a.attnum > 0 order by 1, a.attnum",
        "select conrelid::regclass, conname, pg_get_constraintdef(oid) from pg_constraint"
                + " where connamespace" + IN_SCHEMAS + " order by 1, 2",
        "select pg_get_indexdef(indexrelid) from pg_index join pg_class c on c.oid = indexrelid"
                + " where c.relnamespace" + IN_SCHEMAS + " order by 1",
        "select pg_get_triggerdef(t.oid) from pg_trigger t join pg_class c on c.oid = t.tgrelid"
                + " where not t.tgisinternal and c.relnamespace" + IN_SCHEMAS + " order by 1",
        "select schemaname, viewname, definition from pg_views where schemaname in ('h7a', 'h7b') order by 2",
        "select last_value, is_called from h7a.emp_seq",
        "select proname, prokind, pg_get_function_arguments(oid), pg_get_function_result(oid), proacl, prosrc"
                + " from pg_proc where pronamespace" + IN_SCHEMAS + " order by 1",
        "select * from h7a.dept order by id", "select * from h7a.emp order by id", "select * from h7b.proj order by id",
    };

    @Before
    public void clean() throws Exception {
        sql("drop database if exists " + FULL_DB + " with (force)", "drop schema if exists h7a cascade",
                "drop schema if exists h7b cascade", "drop schema if exists h7t cascade",
                "drop role if exists h7own", "drop role if exists h7usr",
                "create role h7own login password 'x'", "create role h7usr");
        freshRun();
    }

    /** Each run as in a JVM of its own: the program keeps these in statics. */
    private static void freshRun() throws Exception {
        Logger.init(false, null, "");
        Logger.bkrsHasError = false;
        RestoreParameter.toUser = null;
        new RestoreParameter().setRecreateTable(true);
        BaseParameter.schema = null;
    }

    @Test
    public void schemaLevelRoundTrip() throws Throwable {
        sql(OBJECTS);
        List<String> before = snapshot("osrdb");
        assertTrue(before.toString(), before.toString().contains("h7usr=X/sysdba"));
        File f = newFile("schema.osr");

        backup("level=SCHEMA", "schema=(H7A,H7B)", "grants=y", "file=" + f);
        assertFalse(Logger.bkrsHasError);
        // an emptied database: the schemas and the owner of H7B are gone
        sql("drop schema h7a cascade", "drop schema h7b cascade", "drop role h7own");
        freshRun();
        restore("level=SCHEMA", "schema=(H7A,H7B)", "recreateschema=y", "grants=y", "file=" + f);

        assertEquals(before, snapshot("osrdb"));
        assertFalse(Logger.bkrsHasError);
    }

    @Test
    public void fullLevelRoundTripLeavesSchemasNotInTheFile() throws Throwable {
        sql("create database " + FULL_DB);
        try {
            sqlIn(FULL_DB, catalog());
            sqlIn(FULL_DB, OBJECTS);
            List<String> before = snapshot(FULL_DB);
            File f = newFile("full.osr");

            BackupMain.executeBackUp(login(FULL_DB, "level=FULL", "grants=y", "file=" + f));
            assertFalse(Logger.bkrsHasError);
            sqlIn(FULL_DB, "drop schema h7a cascade", "drop schema h7b cascade", "create schema h7c",
                    "create table h7c.keep(x int)", "insert into h7c.keep values (7)");
            freshRun();
            RestoreMain.main(login(FULL_DB, "level=FULL", "recreateschema=y", "grants=y", "file=" + f));

            assertEquals(before, snapshot(FULL_DB));
            assertEquals(Arrays.asList("7"), rowsIn(FULL_DB, "select * from h7c.keep"));
            assertFalse(Logger.bkrsHasError);
        } finally {
            sql("drop database if exists " + FULL_DB + " with (force)");
        }
    }

    @Test
    public void touserRestoresKeysIntoTheTargetSchema() throws Throwable {
        sql(OBJECTS);
        File f = newFile("touser.osr");
        backup("level=SCHEMA", "schema=(H7A)", "file=" + f);
        freshRun();
        restore("level=SCHEMA", "fromuser=H7A", "touser=H7T", "recreateschema=y", "file=" + f);

        assertEquals(Arrays.asList("dept_name_key|UNIQUE (name)", "dept_pkey|PRIMARY KEY (id)",
                "emp_dept_id_fkey|FOREIGN KEY (dept_id) REFERENCES h7t.dept(id)", "emp_pkey|PRIMARY KEY (id)",
                "sal_pos|CHECK ((salary > (0)::numeric))"),
                rows("select conname, pg_get_constraintdef(oid) from pg_constraint"
                        + " where connamespace = 'h7t'::regnamespace order by 1"));
        assertEquals(rows("select * from h7a.emp order by id"), rows("select * from h7t.emp order by id"));
    }

    @Test
    public void restoreIntoTheSchemaThatIsThereBringsBackViewsGrantsAndComments() throws Throwable {
        sql("drop schema if exists h23aa cascade", "drop role if exists h23ausr", "create role h23ausr",
                "create schema h23aa", "create table h23aa.t(id int primary key, n numeric(10,2))",
                "create view h23aa.v as select id from h23aa.t",
                "create function h23aa.f(a numeric(10,2), b varchar(20) default 'x') returns int language plpgsql"
                        + " as $f$ begin return 1; end $f$",
                "create procedure h23aa.p(a int) language plpgsql as $f$ begin null; end $f$",
                "comment on function h23aa.f is 'f c'", "comment on procedure h23aa.p is 'p c'",
                "grant execute on function h23aa.f to h23ausr");
        String q = "select proname, proacl, obj_description(oid, 'pg_proc') from pg_proc"
                + " where pronamespace = 'h23aa'::regnamespace order by 1";
        List<String> before = rows(q);
        File f = newFile("there.osr");
        backup("level=SCHEMA", "schema=(H23AA)", "grants=y", "file=" + f);
        sql("create or replace view h23aa.v as select id, n from h23aa.t", "revoke execute on function h23aa.f from h23ausr",
                "comment on function h23aa.f is null", "comment on procedure h23aa.p is null");
        freshRun();
        restore("level=SCHEMA", "schema=(H23AA)", "recreatetable=n", "grants=y", "file=" + f);

        assertEquals(Arrays.asList("id"), rows("select attname from pg_attribute where attrelid = 'h23aa.v'::regclass"));
        assertEquals(before, rows(q));
        assertFalse(Logger.bkrsHasError);
    }

    @Test
    public void mistakesTheCodeChecks() throws Throwable {
        sql(OBJECTS);
        // one unknown schema: error, no file; among others it is skipped
        File f = newFile("unknown.osr");
        String out = printed(() -> backup("level=SCHEMA", "schema=(H7NOPE)", "file=" + f));
        assertTrue(out, out.contains("ERROR-1000") && out.contains("H7NOPE"));
        assertFalse(f.exists());
        freshRun();
        backup("level=SCHEMA", "schema=(H7NOPE,H7B)", "file=" + f);
        assertTrue(f.exists());

        // a schema missing from the database at restore, without recreateschema=y
        sql("drop schema h7b cascade");
        freshRun();
        out = printed(() -> restore("level=SCHEMA", "schema=(H7B)", "file=" + f));
        assertTrue(out, out.contains("ERROR-2002"));
        assertEquals(0, rows("select 1 from pg_namespace where nspname = 'h7b'").size());

        // excludetable= only at SCHEMA level
        File t = newFile("exclude.osr");
        freshRun();
        out = printed(() -> backup("level=TABLE", "tables=(H7A.EMP)", "excludetable=(H7A.DEPT)", "file=" + t));
        assertTrue(out, out.contains("FATAL-7004"));
        assertFalse(t.exists());
        freshRun();
        out = printed(() -> restore("level=FULL", "excludetable=(H7A.DEPT)", "file=" + f));
        assertTrue(out, out.contains("FATAL-7004"));

        // a FULL backup only by a superuser
        File u = newFile("user.osr");
        freshRun();
        out = printed(() -> BackupMain.executeBackUp(new String[] {"-UH7OWN/x", "-h" + HOST, "-p" + PORT, "-dOSRDB",
                "level=FULL", "file=" + u}));
        assertTrue(out, out.contains("ERROR-1002"));
        assertFalse(u.exists());
    }

    /**
     * A schema backup with full=y and no bkrttype= is a plain schema backup; one schema restored
     * out of a file whose view order covers the views of two gets all its own views back.
     */
    @Test
    public void oneSchemaComesBackWithItsViewsFromAFullSchemaBackupOfTwo() throws Throwable {
        sql("drop schema if exists h22c cascade", "drop schema if exists h22d cascade", "create schema h22c",
                "create schema h22d", "create table h22c.t(x int)", "create view h22c.v as select x from h22c.t",
                "create table h22d.t(y int)", "create view h22d.w as select y from h22d.t",
                "create view h22d.w2 as select y from h22d.w");
        File f = newFile("views.osr");
        backup("level=SCHEMA", "schema=(H22C,H22D)", "full=y", "file=" + f);
        assertFalse(Logger.bkrsHasError);

        sql("drop schema h22d cascade");
        freshRun();
        restore("level=SCHEMA", "schema=(H22D)", "recreateschema=y", "file=" + f);
        assertEquals(Arrays.asList("h22d|w", "h22d|w2"),
                rows("select schemaname, viewname from pg_views where schemaname = 'h22d' order by 2"));
        assertFalse(Logger.bkrsHasError);
    }

    /**
     * bkrttype=oracle (parfile only): each schema takes only the tables listed under its own name,
     * and a name missing from the list between two partitions of a table leaves both, on backup
     * and on restore.
     */
    @Test
    public void oracleTypeTableListsKeepToTheirSchemas() throws Throwable {
        sql("drop schema if exists h22a cascade", "drop schema if exists h22b cascade", "create schema h22a",
                "create schema h22b", "create table h22a.s(a int)", "insert into h22a.s values (1)",
                "create table h22a.r22a(id int) partition by range(id)",
                "create table h22a.r22a_p1 partition of h22a.r22a for values from (minvalue) to (10)",
                "create table h22a.r22a_p2 partition of h22a.r22a for values from (10) to (maxvalue)",
                "insert into h22a.r22a select generate_series(1, 20)", "create table h22b.s(b int)",
                "insert into h22b.s values (2), (3)");
        File par = newFile("oracle.par");
        Files.write(par.toPath(), ("bkrttype=oracle\nlevel=SCHEMA\n"
                + "tables=(H22A.R22A:R22A_P1,H22A.NOSUCH,H22A.R22A:R22A_P2,H22B.S)\n").getBytes("UTF-8"));
        File f = newFile("oracle.osr");
        File whole = newFile("whole.osr");
        backup("parfile=" + par, "file=" + f);
        freshRun();
        backup("level=SCHEMA", "schema=(H22A,H22B)", "file=" + whole);
        String listed = printed(() -> RestoreMain.main(new String[] { "-q", "file=" + f }));
        assertEquals(1, listed.split("Table S\\b", -1).length - 1);

        sql("insert into h22a.s values (9)", "delete from h22a.r22a", "delete from h22b.s");
        freshRun();
        String out = printed(() -> restore("parfile=" + par, "file=" + whole));
        assertFalse(out, out.contains("Exception"));
        assertEquals(Arrays.asList("1", "9"), rows("select * from h22a.s order by 1"));
        assertEquals(Arrays.asList("20"), rows("select count(*) from h22a.r22a"));
        assertEquals(Arrays.asList("2", "3"), rows("select * from h22b.s order by 1"));

        sql("delete from h22a.r22a");
        freshRun();
        restore("parfile=" + par, "file=" + f);
        assertEquals(Arrays.asList("20"), rows("select count(*) from h22a.r22a"));
    }

    private static String[] login(String db, String... args) {
        String[] all = withLogin(args);
        all[3] = "-d" + db.toUpperCase();
        return all;
    }

    private static List<String> snapshot(String db) throws Exception {
        List<String> out = new ArrayList<String>();
        for (String q : SNAPSHOT) {
            out.add("-- " + q);
            out.addAll(rowsIn(db, q));
        }
        return out;
    }

    /**
     * The stand-in's catalog (stubs/catalog.sql, found above the working folder) for a new
     * database, without its psql commands.
     */
    private static String catalog() throws Exception {
        for (File dir = HOME; dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/catalog.sql");
            if (f.isFile()) {
                return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replaceAll("(?m)^\\\\.*$", "");
            }
        }
        throw new IllegalStateException("stubs/catalog.sql not found above " + HOME);
    }
}

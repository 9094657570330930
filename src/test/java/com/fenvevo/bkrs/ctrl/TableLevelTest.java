package com.fenvevo.bkrs.ctrl;

import static com.fenvevo.bkrs.DbTestSupport.*;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.Test;

/** Backup and restore at TABLE level, through BackupMain and RestoreMain as a user starts them. */
public class TableLevelTest {

    @Test
    public void tablesComeBackWithEveryRow() throws Throwable {
        sql("drop schema if exists tl1 cascade", "create schema tl1",
                "create table tl1.t1(id int primary key, name varchar(20), d date, ts timestamp, n numeric(10,2),"
                        + " b bytea, t text)",
                "insert into tl1.t1 values (1, 'a''b', '2020-01-02', '2020-01-02 03:04:05.5', 1.5, '\\x00ff10',"
                        + " repeat('long text ', 5000)), (2, null, null, null, null, null, null)",
                "create table tl1.t2(id int, x varchar(5))", "insert into tl1.t2 values (1, 'x')");
        String q1 = "select id, name, d, ts, n, b, md5(t) from tl1.t1 order by id";
        List<String> before1 = rows(q1);
        List<String> before2 = rows("select * from tl1.t2");
        File f = newFile("t.osr");

        backup("level=TABLE", "tables=(TL1.T1,TL1.T2)", "file=" + f);
        sql("drop table tl1.t1", "drop table tl1.t2");
        restore("level=TABLE", "tables=(TL1.T1,TL1.T2)", "file=" + f);

        assertEquals(before1, rows(q1));
        assertEquals(before2, rows("select * from tl1.t2"));
    }
}

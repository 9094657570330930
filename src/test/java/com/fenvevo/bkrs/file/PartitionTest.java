package com.fenvevo.bkrs.file;

import static com.fenvevo.bkrs.DbTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.util.RestoreParameter;
import com.fenvevo.bkrs.util.VersionCompare;

/** Partitioned tables (TableDataFileObj): backed up and restored whole and by partition. */
public class PartitionTest {

    /**
     * %1$s fills both the schema and the table suffix: "1" gives h8p1.r1 and h8p1.l1. tableoid
     * shows which partition holds each row.
     */
    private static final String ROWS = "select tableoid::regclass::text, id from h8p%1$s.r%1$s"
            + " union all select tableoid::regclass::text, id from h8p%1$s.l%1$s order by 1, 2";

    /**
     * Schema h8pN with a range table rN (primary key; partitions rN_p1..3) and a list table lN
     * (partitions lN_n and the default lN_o), with rows. The table names differ from test to test:
     * the tool reads a partitioned table's key columns by its name alone.
     */
    private static void makeTables(String n) throws Exception {
        String s = "h8p" + n + ".";
        String r = s + "r" + n;
        String l = s + "l" + n;
        // The series 1, 8, …, 148 gives 22 rows: 2 go to p1 (below 10), 13 to p2 (10 to 99) and 7
        // to p3. In the list table, 'S' and null both fall into the default partition.
        sql("drop schema if exists h8p" + n + " cascade", "create schema h8p" + n,
                "create table " + r + "(id int primary key, name varchar(20)) partition by range(id)",
                "create table " + r + "_p1 partition of " + r + " for values from (minvalue) to (10)",
                "create table " + r + "_p2 partition of " + r + " for values from (10) to (100)",
                "create table " + r + "_p3 partition of " + r + " for values from (100) to (maxvalue)",
                "insert into " + r + " select g, 'n' || g from generate_series(1, 150, 7) g",
                "create table " + l + "(id int, region varchar(10)) partition by list(region)",
                "create table " + l + "_n partition of " + l + " for values in ('N', 'NE')",
                "create table " + l + "_o partition of " + l + " default",
                "insert into " + l + " values (1, 'N'), (2, 'NE'), (3, 'S'), (4, null)");
    }

    /** The runs share one JVM: the settings a run leaves in static fields go back to their start values. */
    @Before
    public void freshRunSettings() {
        Logger.logType = "";
        RestoreParameter rp = new RestoreParameter();
        rp.setRecreateTable(true);
        rp.setDelTableData(true);
        // This clears a redatamode= left over from an earlier test.
        rp.setReDataMode(-1);
    }

    @Test
    public void partitionCountsAreBytesInVersion2FilesOnly() {
        // The flag follows the last version parsed, so parsing 11 after 2 has to clear it.
        VersionCompare.parseBkVersion((byte) 2);
        VersionCompare.parseBkVersion((byte) 11);
        assertFalse(VersionCompare.BACKUP_PARTLIST_BY_BYTE);
    }

    @Test
    public void wholeTablesComeBackWithEveryRowInItsPartition() throws Throwable {
        makeTables("1");
        String rows = String.format(ROWS, "1");
        List<String> before = rows(rows);
        File f = newFile("part.osr");

        // the range table is the first data in the file
        backup("level=TABLE", "tables=(H8P1.R1,H8P1.L1)", "file=" + f);
        sql("drop table h8p1.r1, h8p1.l1");
        restore("level=TABLE", "tables=(H8P1.R1,H8P1.L1)", "file=" + f);

        assertEquals(before, rows(rows));
        // Only the one primary key row is expected, with no duplicate added by the restore.
        assertEquals(Arrays.asList("p"), rows("select contype from pg_constraint where conrelid = 'h8p1.r1'::regclass"));

        // into the tables that are there (recreatetable=n): their rows are replaced by the file's
        sql("delete from h8p1.r1 where id > 50", "insert into h8p1.l1 values (9, 'N')");
        restore("level=TABLE", "tables=(H8P1.R1,H8P1.L1)", "recreatetable=n", "file=" + f);
        assertEquals(before, rows(rows));
    }

    @Test
    public void onePartitionIsBackedUpOrRestoredAlone() throws Throwable {
        makeTables("2");
        File one = newFile("p2.osr");
        File whole = newFile("whole.osr");
        // TABLE:PARTITION names one partition of a partitioned table.
        backup("level=TABLE", "tables=(H8P2.R2:R2_P2)", "file=" + one);
        backup("level=TABLE", "tables=(H8P2.R2,H8P2.L2)", "file=" + whole);
        String count = "select tableoid::regclass::text, count(*) from h8p2.r2 group by 1"
                + " union all select tableoid::regclass::text, count(*) from h8p2.l2 group by 1 order by 1";

        sql("drop table h8p2.r2");
        restore("level=TABLE", "tables=(H8P2.R2:R2_P2)", "file=" + one);
        // Only r2 was dropped, so l2 keeps its 2 + 2 rows while r2 comes back with the 13 rows of
        // p2.
        assertEquals(Arrays.asList("h8p2.l2_n|2", "h8p2.l2_o|2", "h8p2.r2_p2|13"), rows(count));

        // a later partition alone out of a whole backup: its own rows, not the first partition's
        sql("truncate h8p2.r2, h8p2.l2");
        // p3's 7 rows and l2_o's 2 rows are taken out of the middle of the whole file.
        restore("level=TABLE", "tables=(H8P2.R2:R2_P3,H8P2.L2:L2_O)", "file=" + whole);
        assertEquals(Arrays.asList("h8p2.l2_o|2", "h8p2.r2_p3|7"), rows(count));
    }

    /**
     * A table named whole after a partition entry is taken whole, and a missing name between two
     * partitions of a table leaves both, on backup and on restore.
     */
    @Test
    public void eachEntryOfAListTakesItsOwnPartitions() throws Throwable {
        sql("drop schema if exists h22p cascade", "create schema h22p",
                "create table h22p.r22(id int primary key) partition by range(id)",
                "create table h22p.r22_p1 partition of h22p.r22 for values from (minvalue) to (10)",
                "create table h22p.r22_p2 partition of h22p.r22 for values from (10) to (maxvalue)",
                "insert into h22p.r22 select generate_series(1, 20)",
                "create table h22p.l22(id int, g text) partition by list(g)",
                "create table h22p.l22_a partition of h22p.l22 for values in ('a')",
                "create table h22p.l22_o partition of h22p.l22 default",
                "insert into h22p.l22 values (1, 'a'), (2, 'b')");
        String rows = "select tableoid::regclass::text, count(*) from h22p.r22 group by 1"
                + " union all select tableoid::regclass::text, count(*) from h22p.l22 group by 1 order by 1";
        List<String> before = rows(rows);
        // NOSUCH sits between the two partitions of R22, while L22 comes after them whole.
        String list = "tables=(H22P.R22:R22_P1,H22P.NOSUCH,H22P.R22:R22_P2,H22P.L22)";
        File f = newFile("list.osr");
        backup("level=TABLE", list, "file=" + f);

        sql("drop table h22p.r22, h22p.l22");
        restore("level=TABLE", "tables=(H22P.R22,H22P.L22)", "file=" + f);
        assertEquals(before, rows(rows));

        sql("truncate h22p.r22, h22p.l22");
        String out = printed(() -> restore("level=TABLE", list, "recreatetable=n", "file=" + f));
        assertFalse(out, out.contains("Exception"));
        assertEquals(before, rows(rows));
    }

    @Test
    public void aDataModeLoadsEveryPartitionIntoTheTableThatIsThere() throws Throwable {
        makeTables("3");
        File f = newFile("mode.osr");
        backup("level=TABLE", "tables=(H8P3.R3)", "file=" + f);
        String rows = "select tableoid::regclass::text, id, name from h8p3.r3 order by id";
        List<String> after = new ArrayList<String>(rows(rows));
        // The new row 2 sorts right after id 1 and lies in r3_p1, since it is below 10.
        after.add(1, "h8p3.r3_p1|2|new");

        // COVER: the file's rows replace those with their keys in each partition, a row it lacks stays
        sql("update h8p3.r3 set name = 'x'", "insert into h8p3.r3 values (2, 'new')");
        // The names set to 'x' come back from the file, while row 2, which the file lacks, stays.
        restore("level=TABLE", "tables=(H8P3.R3)", "redatamode=COVER", "recreatetable=n", "deletetabledata=n", "file=" + f);
        assertEquals(after, rows(rows));

        // ADD: only the rows whose keys are missing come in
        sql("update h8p3.r3 set name = 'x'", "delete from h8p3.r3 where id > 50");
        restore("level=TABLE", "tables=(H8P3.R3)", "redatamode=ADD", "recreatetable=n", "deletetabledata=n", "file=" + f);
        // 23 rows minus the 14 above 50 leaves 9 rows, all 'x'. ADD brings back the 14 and leaves
        // those 9 unchanged.
        assertEquals(Arrays.asList("9|23"), rows("select count(*) filter (where name = 'x'), count(*) from h8p3.r3"));
    }
}

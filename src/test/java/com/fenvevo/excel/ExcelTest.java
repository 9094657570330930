/*
 * Moves table rows between the database and workbooks written with Apache POI. Backups with excel=
 * and mpe= write .xls or .xlsx files beside the backup, or with onlyExcel=y a single workbook;
 * RestoreMain reads them back. sheet reads a sheet as text lines, book writes a workbook from a
 * value grid, set fills one cell by the value's type, and setCell edits a saved workbook in place.
 * freshRun runs before each test because Logger.logType and the restore data-mode and delete
 * settings carry over within one JVM. Some tests change those settings through redatamode= and
 * deletetabledata=.
 */
package com.fenvevo.excel;

import static com.fenvevo.bkrs.DbTestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;

import com.fenvevo.bkrs.elog.Logger;
import com.fenvevo.bkrs.util.RestoreParameter;
import com.fenvevo.excel.io.XMLEncoder;

/**
 * Table rows to .xls/.xlsx files beside a backup (excel=, mpe=) or alone (onlyExcel=y), and back
 * through RestoreMain (excel=, onlyExcel=y with redatamode=).
 */
public class ExcelTest {

    /** The program runs once per JVM: a backup after a restore is refused, and the data mode stays. */
    @Before
    public void freshRun() {
        Logger.logType = "";
        // The data mode is reset to -1 and table-data deletion is turned back on, undoing
        // redatamode= and deletetabledata=n from an earlier test.
        new RestoreParameter().setReDataMode(-1);
        new RestoreParameter().setDelTableData(true);
    }

    @Test
    public void backupWritesTableRowsToExcel() throws Throwable {
        sql("drop schema if exists h10e cascade", "create schema h10e",
                "create table h10e.t1(id int primary key, name varchar(20), d date)",
                "insert into h10e.t1 values (1, 'one', '2024-01-02'), (2, null, null)",
                "create table h10e.t2(k int)", "insert into h10e.t2 values (5)");
        // The expected text of T1 is the header of column names, then each row; nulls come out as
        // empty cells, so row 2 reads "2||".
        List<String> t1 = asList("ID|NAME|D", "1|one|2024-01-02", "2||");

        File f = newFile("a.osr");
        // excel=2003 with mpe=1 gives one .xls per table, in a folder named after the backup file
        // without .osr and a subfolder per schema.
        backup("level=TABLE", "tables=(H10E.T1,H10E.T2)", "file=" + f, "excel=2003", "mpe=1");
        // For a.osr the folder is a, so T1's sheet is a/H10E/T1.xls.
        String base = f.getPath().replace(".osr", "");
        assertEquals(t1, sheet(new File(base, "H10E/T1.xls"), "sheet1"));
        assertEquals(asList("K", "5"), sheet(new File(base, "H10E/T2.xls"), "sheet1"));

        // a second Excel run in the same JVM, after the first shut its thread pool down; a zip backup
        File g = newFile("b.zip");
        backup("level=TABLE", "tables=(H10E.T1)", "file=" + g, "compress=y", "excel=2007", "mpe=1");
        // excel=2007 gives .xlsx, whose sheet here is named Sheet1 rather than sheet1.
        assertEquals(t1, sheet(new File(g.getPath().replace(".zip", ""), "H10E/T1.xlsx"), "Sheet1"));

        File only = newFile("only.xls");
        // With onlyExcel=y the file named is the workbook itself, with a sheet named after the
        // table.
        backup("onlyExcel=y", "tables=H10E.T2", "file=" + only);
        assertEquals(asList("K", "5"), sheet(only, "H10E.T2"));
    }

    @Test
    public void restoreTakesTableRowsFromExcel() throws Throwable {
        sql("drop schema if exists h10f cascade", "create schema h10f",
                "create table h10f.t(id int primary key, name varchar(20), n numeric(10,2))",
                "insert into h10f.t values (1, 'one', 1.5), (2, null, null)");
        String q = "select * from h10f.t order by id";

        // mpe=2: one workbook, a sheet per table; a cell changed there comes back in the table
        File f = newFile("w.osr");
        backup("level=TABLE", "tables=(H10F.T)", "file=" + f, "excel=true", "mpe=2");
        // mpe=2 writes one workbook named like the backup with .xls in place of .osr, with one
        // sheet per table.
        File xls = new File(f.getPath().replace(".osr", ".xls"));
        // Numbers are written with the column's scale, so 1.5 appears as 1.50.
        assertEquals(asList("ID|NAME|N", "1|one|1.50", "2||"), sheet(xls, "H10F.T"));
        // Row 1 is the first data row, after the header in row 0, and column 1 is NAME.
        setCell(xls, "H10F.T", 1, 1, "fromExcel");
        restore("level=TABLE", "tables=(H10F.T)", "file=" + f, "excel=true", "mpe=2");
        // rows shows SQL NULL as null, unlike the empty cells in the sheet.
        assertEquals(asList("1|fromExcel|1.50", "2|null|null"), rows(q));

        // a sheet made by hand: numbers typed as numbers load into the int column, empty cells are NULL,
        // a formula gives its value and a boolean cell or formula its word
        File user = newFile("user.xlsx");
        // After the header come four rows: 3 and 4 are typed as numbers, =2+3 gives ID 5, true
        // goes into NAME as a boolean, =1/4 gives 0.25, and =1>2 gives false.
        book(user, new Object[][] { { "ID", "NAME", "N" }, { 3.0, "three", 2.25 }, { 4.0, null, 7.0 },
                { "=2+3", true, "=1/4" }, { 6.0, "=1>2", null } });
        // Rows 1 and 2 from the earlier restore are gone afterwards, since freshRun turned
        // table-data deletion back on.
        restore("onlyExcel=y", "tables=H10F.T", "file=" + user);
        List<String> loaded = asList("3|three|2.25", "4|null|7.00", "5|true|0.25", "6|false|null");
        assertEquals(loaded, rows(q));

        // a header that does not match the columns is reported and the table keeps its rows
        for (Object[] header : new Object[][] { { "ID", "NAMEX", "N" }, { "ID", "NAME", "N", "EXTRA" } }) {
            File bad = newFile("bad.xls");
            // The data row has four values to fit the wider header; in neither case may it be
            // loaded.
            book(bad, new Object[][] { header, { "9", "x", "1", "e" } });
            String out = printed(() -> restore("onlyExcel=y", "tables=H10F.T", "file=" + bad));
            assertTrue(out, out.contains("header row does not match"));
            assertEquals(loaded, rows(q));
        }
    }

    @Test
    public void eachRestoreReadsItsOwnWorkbook() throws Throwable {
        sql("drop schema if exists h20a cascade", "create schema h20a",
                "create table h20a.t(id int primary key, name varchar(20), ok boolean)",
                "insert into h20a.t values (1, 'first', true)");
        File a = newFile("a.osr");
        backup("level=TABLE", "tables=(H20A.T)", "file=" + a, "excel=true", "mpe=2");
        sql("update h20a.t set name = 'second'");
        File b = newFile("b.osr");
        backup("level=TABLE", "tables=(H20A.T)", "file=" + b, "excel=true", "mpe=2");
        File bx = new File(b.getPath().replace(".osr", ".xls"));
        // Only b's workbook is edited: ID becomes the formula 1+1, which gives 2, and ok becomes
        // false.
        setCell(bx, "H20A.T", 1, 0, "=1+1");
        setCell(bx, "H20A.T", 1, 2, false);

        // Each restore must read its own backup's workbook: a gives the original row and b the
        // edited one.
        restore("level=TABLE", "tables=(H20A.T)", "file=" + a, "excel=true", "mpe=2");
        // Boolean columns print as t and f.
        assertEquals(asList("1|first|t"), rows("select * from h20a.t"));
        restore("level=TABLE", "tables=(H20A.T)", "file=" + b, "excel=true", "mpe=2");
        assertEquals(asList("2|second|f"), rows("select * from h20a.t"));
    }

    @Test
    public void coverReplacesRowsByKeyAndAddKeepsThem() throws Throwable {
        sql("drop schema if exists h10c cascade", "create schema h10c",
                "create table h10c.t(id int primary key, name varchar(10))");
        File x = newFile("m.xls");
        book(x, new Object[][] { { "ID", "NAME" }, { "2", "x2" }, { "3", "x3" } });

        // Each entry is a mode followed by the three rows expected. The table starts with ids 1
        // and 2 and the sheet brings 2 and 3: COVER takes x2 for id 2, ADD keeps db2, and both add
        // id 3.
        String[][] modes = { { "COVER", "1|db1", "2|x2", "3|x3" }, { "ADD", "1|db1", "2|db2", "3|x3" } };
        for (String[] m : modes) {
            sql("delete from h10c.t", "insert into h10c.t values (1, 'db1'), (2, 'db2')");
            // deletetabledata=n keeps the table's rows, so the mode alone decides what happens to
            // id 2.
            restore("onlyExcel=y", "tables=H10C.T", "file=" + x, "redatamode=" + m[0], "deletetabledata=n");
            assertEquals(m[0], asList(m[1], m[2], m[3]), rows("select * from h10c.t order by id"));
        }
        // the load table is gone
        assertEquals(asList("t"), rows("select tablename from pg_tables where schemaname = 'h10c'"));

        // a row the table refuses: the error is shown and the table keeps its rows
        sql("alter table h10c.t alter name set not null");
        File y = newFile("n.xls");
        // The row for id 2 is valid but row 3 has no NAME; the table must not change, so id 2
        // stays db2 and id 3 keeps x3.
        book(y, new Object[][] { { "ID", "NAME" }, { "2", "x2" }, { "3", null } });
        String out = printed(() -> {
            PrintStream err = System.err;
            // For the run, stderr is sent to stdout so that printed also captures the database's
            // error; the finally block puts it back.
            System.setErr(System.out);
            try {
                restore("onlyExcel=y", "tables=H10C.T", "file=" + y, "redatamode=COVER", "deletetabledata=n");
            } finally {
                System.setErr(err);
            }
        });
        assertTrue(out, out.contains("null value in column"));
        assertEquals(asList("1|db1", "2|db2", "3|x3"), rows("select * from h10c.t order by id"));
    }

    @Test
    public void xmlTextGetsEntities() {
        // All five XML special characters become their entities.
        assertEquals("a &lt;b&gt; &amp; &quot;c&apos;", XMLEncoder.encode("a <b> & \"c'"));
    }

    /** The rows of a sheet, each row its cells' text joined with '|'. */
    private static List<String> sheet(File file, String name) throws Exception {
        List<String> out = new ArrayList<String>();
        DataFormatter text = new DataFormatter();
        // WorkbookFactory opens both .xls and .xlsx.
        try (FileInputStream in = new FileInputStream(file); Workbook wb = WorkbookFactory.create(in)) {
            for (Row r : wb.getSheet(name)) {
                StringBuilder row = new StringBuilder();
                // getLastCellNum is one past the last cell, so a missing cell in the middle is an
                // empty field, while missing trailing cells add none.
                for (int i = 0; i < r.getLastCellNum(); i++) {
                    row.append(i > 0 ? "|" : "").append(text.formatCellValue(r.getCell(i)));
                }
                out.add(row.toString());
            }
        }
        return out;
    }

    /**
     * Writes a one-sheet workbook as a user would make it: a Double is a number cell, a Boolean a
     * boolean cell, "=..." a formula, null no cell.
     */
    private static void book(File file, Object[][] rows) throws Exception {
        // A .xlsx name selects XSSFWorkbook; any other name gets HSSFWorkbook, the .xls form.
        try (Workbook wb = file.getName().endsWith(".xlsx") ? new XSSFWorkbook() : new HSSFWorkbook();
                FileOutputStream out = new FileOutputStream(file)) {
            Sheet s = wb.createSheet("Sheet1");
            for (int i = 0; i < rows.length; i++) {
                Row r = s.createRow(i);
                for (int j = 0; j < rows[i].length; j++) {
                    // A null leaves the cell out, and a restore reads it as NULL.
                    if (rows[i][j] != null) {
                        set(r.createCell(j), rows[i][j]);
                    }
                }
            }
            // The formulas are evaluated so the file stores their results as well as their text.
            wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
            wb.write(out);
        }
    }

    private static void set(Cell cell, Object value) {
        // A Double becomes a number cell and a Boolean a boolean cell; any other value is cast to
        // String.
        if (value instanceof Double) {
            cell.setCellValue((Double) value);
        } else if (value instanceof Boolean) {
            cell.setCellValue((Boolean) value);
        } else if (((String) value).startsWith("=")) {
            // The formula text is stored without its leading '='.
            cell.setCellFormula(((String) value).substring(1));
        } else {
            cell.setCellValue((String) value);
        }
    }

    private static void setCell(File file, String sheet, int row, int col, Object value) throws Exception {
        // The edited workbook goes to memory first, and the file is rewritten only after its input
        // stream is closed.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (FileInputStream in = new FileInputStream(file); Workbook wb = WorkbookFactory.create(in)) {
            set(wb.getSheet(sheet).getRow(row).getCell(col), value);
            wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
            wb.write(bytes);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bytes.writeTo(out);
        }
    }
}

package com.fenvevo.bkrs.db;

import static com.fenvevo.bkrs.DbTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.SQLException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.fenvevo.anywhere.LoginConnection;
import com.fenvevo.anywhere.LoginRegister;
import com.fenvevo.bkrs.db.util.DBAConnection;
import com.fenvevo.bkrs.elog.Logger;

/**
 * The database objects and their connection, called directly where no job reaches them with the
 * stand-in: the schemas of the current database, a table, a type and a package made in the tool.
 */
public class DbObjTest {

    private DBAConnection conn;
    private SchemaDbObj schema;

    @Before
    public void connect() throws Exception {
        sql("drop schema if exists h23bc cascade", "create schema h23bc",
                "create table h23bc.t(n numeric(10,2), v varchar(10))", "create index t_v_ix on h23bc.t(v)");
        Logger.init(false, null, "");
        LoginConnection lc = new LoginConnection(new LoginRegister(HOST, PORT, "OSRDB", "SYSDBA", "SZOSCAR55"));
        assertTrue(LoginConnection.getErrMsg(), lc.connect());
        conn = new DBAConnection(lc);
        // The schema was made unquoted, so it is stored as h23bc, yet it is looked up as H23BC.
        schema = DataBaseObj.getCurrentDB(conn).getSchemaDbObj("H23BC");
    }

    @Test
    public void aFailedQueryIsAnSQLExceptionWithItsMessage() throws Exception {
        try {
            conn.executeQuery("select * from h23bc.nope");
            fail();
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("nope"));
        }
        try {
            conn.getSQLResult("select * from h23bc.nope");
            fail();
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("nope"));
        }
    }

    @Test
    public void aTableReadFromTheCatalog() throws Exception {
        TableDbObj t = schema.getTableDbObj("T");
        // the scale of N is not carried over to V
        List cols = t.getColumnList();
        // A numeric(10,2) column has scale 2; a varchar has none and reports -1.
        assertEquals(2, ((ColData) cols.get(0)).getColPrecise());
        assertEquals(-1, ((ColData) cols.get(1)).getColPrecise());

        // an index found by its name, with the same definition each time
        IndexDbObj ix = t.getIndexDbObj("T_V_IX");
        assertNotNull(ix);
        assertTrue(t.isContainChild(new IndexDbObj(t, "T_V_IX")));
        // Two calls give the same text, so reading the definition does not add to it.
        assertEquals(ix.getBaseDefine(), ix.getBaseDefine());

        // a zero MAX clause is dropped
        t.setStorage(" INIT 64K  MAX 0K ");
        assertFalse(t.getStorage(), t.getStorage().contains("MAX"));
    }

    @Test
    public void aTypeDefinitionQuotesItsName() throws Exception {
        // the stand-in holds no type bodies: the head is empty
        TypeDbObj type = new TypeDbObj(schema, "Point", true);
        type.getOid();
        assertTrue(type.getBaseDefine(), type.getBaseDefine().contains("\"H23BC\".\"Point\" AS "));
    }

    @Test
    public void aSchemaNamedInMixedCaseIsFoundByTheNameItsObjectCarries() throws Exception {
        // Quoting keeps the mixed case in the catalog, while the lookup uses H23AB.
        sql("drop schema if exists \"H23ab\" cascade", "create schema \"H23ab\"");
        DataBaseObj db = DataBaseObj.getCurrentDB(conn);
        SchemaDbObj mixed = db.getSchemaDbObj("H23AB");

        assertEquals("H23AB", mixed.getName());
        assertTrue(db.isContainChild(mixed));
    }

    @Test
    public void aNewPackageWithoutSourceHasAnEmptyDefinition() throws Exception {
        PackageDbObj pkg = new PackageDbObj(schema, "P");

        // The text ends in "AS " with nothing after it.
        assertEquals("CREATE OR REPLACE PACKAGE \"H23BC\".\"P\" AS ", pkg.getBaseDefine());
    }
}

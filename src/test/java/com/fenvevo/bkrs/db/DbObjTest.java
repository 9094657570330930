package com.fenvevo.bkrs.db;

import static com.fenvevo.bkrs.DbTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenvevo.anywhere.LoginConnection;
import com.fenvevo.anywhere.LoginRegister;
import com.fenvevo.bkrs.db.util.DBAConnection;

/**
 * The database objects called directly, where no job reaches them with the stand-in: the schemas
 * of the current database and a package made in the tool.
 */
public class DbObjTest {

    private static DataBaseObj currentDB() throws Exception {
        LoginConnection lc = new LoginConnection(new LoginRegister(HOST, PORT, "OSRDB", "SYSDBA", "SZOSCAR55"));
        assertTrue(LoginConnection.getErrMsg(), lc.connect());
        return DataBaseObj.getCurrentDB(new DBAConnection(lc));
    }

    @Test
    public void aSchemaNamedInMixedCaseIsFoundByTheNameItsObjectCarries() throws Exception {
        sql("drop schema if exists \"H23ab\" cascade", "create schema \"H23ab\"");
        DataBaseObj db = currentDB();
        SchemaDbObj schema = db.getSchemaDbObj("H23AB");

        assertEquals("H23AB", schema.getName());
        assertTrue(db.isContainChild(schema));
    }

    @Test
    public void aNewPackageWithoutSourceHasAnEmptyDefinition() throws Exception {
        sql("drop schema if exists h23ac cascade", "create schema h23ac");
        PackageDbObj pkg = new PackageDbObj(currentDB().getSchemaDbObj("H23AC"), "P");

        assertEquals("CREATE OR REPLACE PACKAGE \"H23AC\".\"P\" AS ", pkg.getBaseDefine());
    }
}

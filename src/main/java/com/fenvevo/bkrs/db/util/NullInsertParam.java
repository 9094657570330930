/*
 * Writes the literal null into the SQL text and binds nothing.
 */
package com.fenvevo.bkrs.db.util;

import java.sql.PreparedStatement;

public class NullInsertParam implements BaseInsertParam {
    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static NullInsertParam instance = new NullInsertParam();

    public static NullInsertParam getInstance() {
        return instance;
    }

    private NullInsertParam() {
    }

    public String getSqlValue() {
        return "null";
    }

    public void setParam(PreparedStatement ppstmt) {
    }
}

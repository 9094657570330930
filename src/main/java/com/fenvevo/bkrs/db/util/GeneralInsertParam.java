/*
 * Puts the given value straight into the SQL text rather than as a placeholder.
 */
package com.fenvevo.bkrs.db.util;

import java.sql.PreparedStatement;

public class GeneralInsertParam implements BaseInsertParam {
    private String value = null;

    public GeneralInsertParam(String value) {
        this.value = value;
    }

    public String getSqlValue() {
        return value;
    }

    /**
     * Binds nothing, since getSqlValue emits no placeholder.
     */
    public void setParam(PreparedStatement ppstmt) {
    }
}

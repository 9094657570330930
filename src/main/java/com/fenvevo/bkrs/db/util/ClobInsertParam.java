/*
 * Supplies a character column value as a "?" placeholder and binds it as an ASCII stream.
 */
package com.fenvevo.bkrs.db.util;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ClobInsertParam implements BaseInsertParam {
    private InputStream is = null;
    private long len;
    private int i;
    public ClobInsertParam(int i,InputStream ins,long len) {
        this.is=ins;
        this.len=len;
        this.i = i;
    }

    public String getSqlValue() {
        return "?";
    }

    public void setParam(PreparedStatement ppstmt) throws SQLException {
        // Same binding pattern as the blob case, but through setAsciiStream; the length is
        // narrowed to int.
        ppstmt.setAsciiStream(i,is,(int)len);
    }
}

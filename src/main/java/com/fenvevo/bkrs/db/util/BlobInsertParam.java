/*
 * Supplies a binary column value as a "?" placeholder and later binds the stream to it.
 */
package com.fenvevo.bkrs.db.util;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class BlobInsertParam implements BaseInsertParam {
    private InputStream is = null;
    private long len;
    private int i;
    public BlobInsertParam(int i,InputStream is, long len) {
        this.is = is;
        this.len=len;
        this.i = i;
    }

    public String getSqlValue() {
        return "?";
    }

    public void setParam(PreparedStatement ppstmt) throws SQLException {
        // i is the placeholder's 1-based index; the long length is narrowed to int for this
        // overload.
        ppstmt.setBinaryStream(i,is,(int)len);
    }
}

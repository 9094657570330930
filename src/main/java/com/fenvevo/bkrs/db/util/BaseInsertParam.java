/*
 * Contract for one insert column value: SQL text for the statement, plus any placeholder binding.
 */
package com.fenvevo.bkrs.db.util;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface BaseInsertParam {

    public String getSqlValue();

    public void setParam(PreparedStatement ppstmt) throws SQLException;
}

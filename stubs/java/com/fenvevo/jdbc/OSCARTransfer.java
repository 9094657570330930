// Stand-in for the vendor's JDBC driver, handing the work on to the PostgreSQL JDBC driver.
package com.fenvevo.jdbc;

/**
 * The vendor's data-migration channel of a connection. PostgreSQL has none, and the tool calls no
 * member of it; OscarJdbc2Connection.getTransfer() returns null.
 */
public class OSCARTransfer {
}

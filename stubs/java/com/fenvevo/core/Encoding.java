// Stand-in for the vendor's JDBC driver, handing the work on to the PostgreSQL JDBC driver.
package com.fenvevo.core;

import java.nio.charset.Charset;
import java.sql.SQLException;

/**
 * A client character encoding of the driver.
 */
public class Encoding {
    private final Charset charset;

    private Encoding(Charset charset) {
        this.charset = charset;
    }

    /**
     * The driver's default client encoding: the JVM's default charset.
     */
    public static Encoding defaultEncoding() {
        return new Encoding(Charset.defaultCharset());
    }

    public byte[] encode(String s) throws SQLException {
        if (s == null) {
            return null;
        }
        return s.getBytes(charset);
    }
}

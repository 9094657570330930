package com.fenvevo.util;

import java.net.InetAddress;
import java.sql.SQLException;

/**
 * The operating-system user of this session and his domain (on Windows the logon domain, on
 * other systems the host name).
 */
public class SystemInformation {
    private static SystemInformation instance;

    private String user;
    private String userDomain;

    private SystemInformation() throws SQLException {
        user = System.getProperty("user.name");
        userDomain = System.getenv("USERDOMAIN");
        if (userDomain == null || userDomain.length() == 0) {
            userDomain = System.getenv("HOSTNAME");
        }
        if (userDomain == null || userDomain.length() == 0) {
            try {
                userDomain = InetAddress.getLocalHost().getHostName();
            } catch (Exception e) {
                throw new SQLException("cannot read the host name: " + e);
            }
        }
        // a host name counts up to its first dot, as a Windows domain name would
        int dot = userDomain.indexOf('.');
        if (dot > 0) {
            userDomain = userDomain.substring(0, dot);
        }
        if (user == null || user.length() == 0) {
            throw new SQLException("cannot read the operating-system user");
        }
    }

    /**
     * @param refresh true reads the information anew
     */
    public static synchronized SystemInformation getInstance(boolean refresh) throws SQLException {
        if (instance == null || refresh) {
            instance = new SystemInformation();
        }
        return instance;
    }

    public String getUser() {
        return user;
    }

    public String getUserDomain() {
        return userDomain;
    }
}

package com.fenvevo.anywhere;

/**
 * Login parameters of one database connection: host, port, database, user, password, the
 * connection character set and whether the operating-system user logs in.
 */
public class LoginRegister {
    private String host;
    private String port;
    private String database;
    private String username;
    private String password;
    private boolean osUser;
    private String dbcharset;

    public LoginRegister(String host, String port, String database, String username, String password) {
        this(host, port, database, username, password, false);
    }

    /**
     * @param osUser true when the operating-system user logs in; the password is then null.
     */
    public LoginRegister(String host, String port, String database, String username, String password,
            boolean osUser) {
        this.host = host;
        this.port = port;
        this.database = database;
        this.username = username;
        this.password = password;
        this.osUser = osUser;
    }

    public void setDbcharset(String dbcharset) {
        this.dbcharset = dbcharset;
    }

    public String getDbcharset() {
        return dbcharset;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getDatabase() {
        return database;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean isOsUser() {
        return osUser;
    }
}

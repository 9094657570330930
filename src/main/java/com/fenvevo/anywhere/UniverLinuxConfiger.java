package com.fenvevo.anywhere;

/**
 * Settings of the running Linux/Unix system.
 */
public class UniverLinuxConfiger {

    /**
     * The value of an environment variable. A variable that is not set throws: the caller
     * (OracleConfigObj) reports any exception here as the variable not being set.
     */
    public static String getEnvVarValue(String name) throws Exception {
        String value = System.getenv(name);
        if (value == null) {
            throw new Exception(name + " is not set");
        }
        return value;
    }
}

package com.fenvevo.anywhere;

/**
 * Settings of the running Linux/Unix system.
 */
public class UniverLinuxConfiger {

    /**
     * The value of an environment variable, or null when it is not set.
     */
    public static String getEnvVarValue(String name) {
        return System.getenv(name);
    }
}

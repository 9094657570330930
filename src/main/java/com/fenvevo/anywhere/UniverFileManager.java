package com.fenvevo.anywhere;

/**
 * File-system facts of the running machine.
 */
public class UniverFileManager {
    /** 1 on Windows, 2 on other systems. */
    public static int osType = System.getProperty("os.name", "").toLowerCase().startsWith("windows") ? 1 : 2;
}

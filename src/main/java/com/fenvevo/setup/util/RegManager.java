package com.fenvevo.setup.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads values from the Windows registry with the reg command. On other systems the command
 * does not exist and the read fails with an IOException.
 */
public class RegManager {

    /**
     * @param keyPath   key below the hive, e.g. SYSTEM\CurrentControlSet\...
     * @param valueName name of the value
     * @param currentUser true reads HKEY_CURRENT_USER, false HKEY_LOCAL_MACHINE
     * @return the value's data, or null when the value does not exist
     */
    public static String getKeyValueData(String keyPath, String valueName, boolean currentUser)
            throws IOException {
        String hive = currentUser ? "HKCU" : "HKLM";
        Process proc = new ProcessBuilder("reg", "query", hive + "\\" + keyPath, "/v", valueName)
                .redirectErrorStream(true).start();
        String data = null;
        BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
        try {
            String line;
            // A value line reads: <name>    REG_<type>    <data>
            while ((line = in.readLine()) != null) {
                String t = line.trim();
                int reg = t.indexOf("REG_");
                if (reg > 0 && t.substring(0, reg).trim().equalsIgnoreCase(valueName)) {
                    String rest = t.substring(reg);
                    int sp = rest.indexOf(' ');
                    data = sp < 0 ? "" : rest.substring(sp).trim();
                }
            }
        } finally {
            in.close();
        }
        try {
            proc.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return data;
    }
}

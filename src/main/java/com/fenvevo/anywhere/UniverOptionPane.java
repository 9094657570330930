package com.fenvevo.anywhere;

import com.fenvevo.bkrs.util.VersionConfig;

/**
 * Console output of the client; println is a debug line, printed in the debug version only.
 */
public class UniverOptionPane {

    public static void println(String message) {
        if (VersionConfig.isDebugVersion()) {
            System.out.println(message);
        }
    }
}

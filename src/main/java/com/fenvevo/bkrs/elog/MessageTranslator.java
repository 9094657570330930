package com.fenvevo.bkrs.elog;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gives the text of a numeric message code. The texts are kept under the keys OSCAR-BKRS-&lt;code&gt;
 * in the message bundle that UniverLanguage reads.
 */
public class MessageTranslator {

    private static final String BUNDLE_NAME = "com.fenvevo.anywhere.messages";

    private static final String KEY_PREFIX = "OSCAR-BKRS-";

    /**
     * An unknown code, or a missing bundle, throws MissingResourceException, which Logger catches
     * to fall back to the text of 9001.
     */
    public static String translate(int code) {
        return ResourceBundle.getBundle(BUNDLE_NAME).getString(KEY_PREFIX + code);
    }
}

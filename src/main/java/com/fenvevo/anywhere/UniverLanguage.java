package com.fenvevo.anywhere;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message texts by key, from the bundle com/fenvevo/anywhere/messages.properties. The bundle is
 * loaded once, when the class is first used, and needs nothing else to be initialised.
 */
public class UniverLanguage {

    private static final String BUNDLE_NAME = "com.fenvevo.anywhere.messages";

    private static final ResourceBundle RESOURCE_BUNDLE = loadBundle();

    private static ResourceBundle loadBundle() {
        try {
            return ResourceBundle.getBundle(BUNDLE_NAME);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /**
     * Never null: an unknown key (or a missing bundle) gives '!' + key + '!'.
     */
    public static String getString(String key) {
        if (RESOURCE_BUNDLE == null) {
            return '!' + key + '!';
        }
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

    /**
     * Keys of the Anywhere client (LoginDialog.*). This tool ships them in the same bundle.
     */
    public static String getStringInAnywhere(String key) {
        return getString(key);
    }
}

package com.ibm.rmi.ras;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The ORB's message catalog (com/ibm/rmi/ras/messages.properties).
 */
public class Utility {

    private static ResourceBundle messages = null;

    /**
     * The text for key, or the key itself when the catalog lacks it.
     */
    public static String getMessage(String key) {
        try {
            // Loaded on the first call; if the bundle is missing, each call retries and returns
            // the key.
            if (messages == null) {
                messages = ResourceBundle.getBundle("com.ibm.rmi.ras.messages");
            }
            return messages.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}

package com.github.kevinsawicki.timeago;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * TimeAgo's words, read from messages.properties beside this class.
 */
public class Messages {

    private static final String BUNDLE_NAME = "com.github.kevinsawicki.timeago.messages";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * A missing key gives the key between exclamation marks, so it shows instead of failing.
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}

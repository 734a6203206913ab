package com.cymelia.docushare;

/**
 * The user levels a user account can have, from the lowest to the highest.
 */
public class DSUserLevels {

    private static final String[] USER_LEVELS = {
        "anonymous", "minimum", "dsLimited", "imageManager", "dsFull", "cpx"
    };

    /**
     * Holds only static data and has no instances.
     */
    private DSUserLevels() {
    }

    /**
     * Returns the names of all user levels, lowest first. The array is a
     * copy that callers may change.
     */
    public static String[] getUserLevels() {
        // The copy protects the shared table, whose order ranks the levels.
        return USER_LEVELS.clone();
    }
}

/*
 * Returns null as the log tag for every class passed in, whatever the class is.
 */
package com.pelvalia.util;

public class ClassTags {
    public static String getLogTag(final Class cls) {
        return null;
    }
}

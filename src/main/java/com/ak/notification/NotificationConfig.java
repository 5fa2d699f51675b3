/*
 * Holds the source name embedded in download action strings and the offset added to notification
 * ids; setSourceName switches the offset from 0 to 10000 and sets the name.
 */
package com.ak.notification;

public final class NotificationConfig {
    protected static int baseId = 0;
    protected static String sourceName = "ad";

    public static void setSourceName(String name) {
        try {
            baseId = 10000;
            sourceName = name;
        } catch (Throwable e) {
        }

    }
}

// Stands in for com.jacky.log.AppLogger (jacky library, not served by any registry): joins its arguments with
// spaces and writes them to android.util.Log under the tag "AppLogger"; a Throwable argument is logged with its
// stack trace.
package com.jacky.log;

import android.util.Log;

import java.util.Arrays;

public final class AppLogger {
    private static final String TAG = "AppLogger";

    private AppLogger() {
    }

    public static void verbose(Object... args) {
        log(Log.VERBOSE, args);
    }

    public static void d(Object... args) {
        log(Log.DEBUG, args);
    }

    public static void debug(Object... args) {
        log(Log.DEBUG, args);
    }

    public static void log(Object... args) {
        log(Log.DEBUG, args);
    }

    public static void info(Object... args) {
        log(Log.INFO, args);
    }

    public static void warn(Object... args) {
        log(Log.WARN, args);
    }

    public static void e(Object... args) {
        log(Log.ERROR, args);
    }

    public static void error(Object... args) {
        log(Log.ERROR, args);
    }

    /** Logs the evidence filter the user chose. */
    public static void logFilter(String groupId, int[] typeIds, int[] statusIds, long startTime, long endTime,
                                 String keyword) {
        log(Log.DEBUG, new Object[]{"filter group:", groupId, "types:", Arrays.toString(typeIds),
                "status:", Arrays.toString(statusIds), "time:", startTime, "-", endTime, "keyword:", keyword});
    }

    private static void log(int priority, Object[] args) {
        StringBuilder sb = new StringBuilder();
        Throwable throwable = null;
        if (args != null) {
            for (Object arg : args) {
                if (arg instanceof Throwable) {
                    throwable = (Throwable) arg;
                }
                if (sb.length() > 0) sb.append(' ');
                sb.append(arg);
            }
        }
        if (throwable != null) sb.append('\n').append(Log.getStackTraceString(throwable));
        Log.println(priority, TAG, sb.toString());
    }
}

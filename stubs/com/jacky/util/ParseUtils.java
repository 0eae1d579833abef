// Stands in for com.jacky.util.ParseUtils (jacky library, not served by any registry): lenient number parsing.
package com.jacky.util;

public final class ParseUtils {
    private ParseUtils() {
    }

    /** The number in s, or 0 when s is null or not a number. */
    public static double parseDoublePrimitive(String s) {
        if (s == null) return 0;
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

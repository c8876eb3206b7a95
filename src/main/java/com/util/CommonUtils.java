/*
 * String checks: whether text is null or empty, and whether it parses as an int.
 */
package com.util;

public class CommonUtils {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True only for text that Integer.parseInt accepts.
     */
    public static boolean isNumber(String str) {
        // For example, "12" gives true, while "1.5" or "3000000000" give false because parseInt
        // rejects them.
        if (isNullOrEmpty(str)) {
            return false;
        }
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}

package com.tg.net.cmutil.utils;

/**
 * Stand-in for the maker's network library (com.tg.net, not served): string helper.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}

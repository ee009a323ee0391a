/*
 * Compile-time constants: the log debug switch, off here, and the CDN base URL.
 */
package net.fenrelix.luckycalendar.app;

/**
 * App-wide constants.
 */
public class AppDefine {
    public static final boolean isLogDebugMode = false;
    public static final String CDN_BASE_URL = "https://cdn.apphost.example";
}

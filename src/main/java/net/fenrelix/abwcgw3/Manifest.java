/*
 * Holds the app's custom permission names as string constants under a nested permission class.
 */
package net.fenrelix.abwcgw3;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "net.fenrelix.abwcgw3.permission.JPUSH_MESSAGE";
        public static final String TT_PANGOLIN = "net.fenrelix.abwcgw3.openadsdk.permission.TT_PANGOLIN";
    }
}

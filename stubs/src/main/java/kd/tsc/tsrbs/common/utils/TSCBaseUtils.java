// Replacement for the sibling recruitment service app's base helpers.
package kd.tsc.tsrbs.common.utils;

public class TSCBaseUtils {
    public static String getString(String value) { return value == null ? "" : value; }
}

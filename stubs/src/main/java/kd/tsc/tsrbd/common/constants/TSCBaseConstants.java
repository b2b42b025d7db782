// Replacement for the sibling recruitment base app's constants: how long a success notification shows, in milliseconds.
package kd.tsc.tsrbd.common.constants;

public class TSCBaseConstants {
    public static final int SUCCESS_NOTIFICATION_DEFAULT_TIME = 2000;
}

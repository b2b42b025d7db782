package kd.tsc.tspr.common.constants.appfile;

/**
 * 候选人档案常量
 */
public class AppFileConstants {

    /**
     * 档案状态：进行中
     */
    public static final String APP_FILE_STATUS_IN = "A";
}

package kd.tsc.tspr.common.constants.appfile;

/**
 * 候选人列表常量
 */
public class AppFileListConstants {

    /**
     * 列表参数：值为 unShowLabel 时不显示简历画像
     */
    public static final String KEY_UN_SHOW_LABEL = "unShowLabel";
}

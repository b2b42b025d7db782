/*
 * Holds only string constants: the names of custom parameters that a candidate list can be opened
 * with. They cover hiding the resume portrait, presetting the filter panel, and the home-page
 * query, and hold parameter keys rather than the values passed.
 */
package kd.tsc.tspr.common.constants.appfile;

/**
 * 候选人列表常量
 */
public class AppFileListConstants {

    /**
     * 列表参数：值为 unShowLabel 时不显示简历画像
     */
    public static final String KEY_UN_SHOW_LABEL = "unShowLabel";

    /**
     * 列表参数：过滤面板的默认职位、组织、阶段（ID 字符串）
     */
    public static final String DEFAULT_FILTER_POSITION_ID = "defaultPositionId";
    public static final String DEFAULT_FILTER_ORG_ID = "defaultOrgId";
    public static final String DEFAULT_FILTER_RECRUSTG_ID = "defaultRecruStgId";

    /**
     * 列表参数：首页打开的查询类型（1-12）、招聘流程ID、时间范围类型、是否只看我负责的职位
     */
    public static final String CUSTOM_FILTER_QUERY_TYPE = "queryType";
    public static final String CUSTOM_FILTER_RECRUIT_PROC_ID = "recruitProcId";
    public static final String CUSTOM_FILTER_TIME_RANG_TYPE = "timeRangeType";
    public static final String CUSTOM_FILTER_IS_OWNER = "isOwner";
}

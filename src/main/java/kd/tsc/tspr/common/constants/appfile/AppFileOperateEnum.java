/*
 * Maps each candidate-list action between its toolbar button key and its operation key, with the
 * form to open and whether the action asks for confirmation first. Callers resolve a constant from
 * a clicked item with getByCtrlKey or from an operation with getByOpKey, then read the other
 * attributes through the getters.
 */
package kd.tsc.tspr.common.constants.appfile;

/**
 * 候选人列表上的操作：工具栏按钮、操作标识、打开的页面（不打开页面的操作为 null）、执行前是否确认
 */
public enum AppFileOperateEnum {
    OPENFILLRESADD("baropenfillresadd", "openfillresadd", null, false),
    ANALYSISRESADD("baranalysisresadd", "analysisresadd", null, false),
    ADDTAG("baraddtag", "addtag", null, false),
    /**
     * The only action flagged to confirm before it runs.
     */
    REMOVETAG("barremovetag", "removetag", null, true),
    TRANSFERPOS("bartransferpos", "transferposright", "tspr_appfiletransferpos", false),
    SAVETALENT("barsavetalent", "savetalent", null, false),
    HIRERECOMEND("barhirerecomend", "hirerecomend", null, false),
    HIREJOBRANK("barhirejobrank", "hirejobrank", null, false),
    HIRESALARY("barhiresalary", "hiresalary", null, false),
    ELIMINATE("bareliminate", "eliminateright", "tspr_appfileeliminate", false),
    CHANGESTAGE("barchangestage", "changestageright", "tspr_appfilechangestage", false);

    private final String ctrlKey;
    private final String opKey;
    /**
     * Only TRANSFERPOS, ELIMINATE and CHANGESTAGE carry a form id; every other action leaves it
     * null.
     */
    private final String pageFormId;
    private final boolean confirm;

    AppFileOperateEnum(String ctrlKey, String opKey, String pageFormId, boolean confirm) {
        this.ctrlKey = ctrlKey;
        this.opKey = opKey;
        this.pageFormId = pageFormId;
        this.confirm = confirm;
    }

    public String getCtrlKey() {
        return ctrlKey;
    }

    public String getOpKey() {
        return opKey;
    }

    public String getPageFormId() {
        return pageFormId;
    }

    public boolean isConfirm() {
        return confirm;
    }

    // 工具栏按钮对应的操作，以 1 结尾的按钮与原按钮相同
    public static AppFileOperateEnum getByCtrlKey(String itemKey) {
        for (AppFileOperateEnum op : values()) {
            // A key matches either the exact ctrlKey or ctrlKey plus "1", so "bareliminate1"
            // resolves to ELIMINATE; the first match in declaration order wins.
            if (op.ctrlKey.equals(itemKey) || (op.ctrlKey + "1").equals(itemKey)) {
                return op;
            }
        }
        // Unknown keys give null, and so does a null itemKey, because equals is called on the
        // constant's key and not on the argument.
        return null;
    }

    public static AppFileOperateEnum getByOpKey(String opKey) {
        for (AppFileOperateEnum op : values()) {
            // Exact match only, so "transferpos" does not resolve to TRANSFERPOS, whose operation
            // key is "transferposright".
            if (op.opKey.equals(opKey)) {
                return op;
            }
        }
        return null;
    }
}

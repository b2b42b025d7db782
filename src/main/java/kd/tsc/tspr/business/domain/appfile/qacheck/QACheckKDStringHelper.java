/*
 * Supplies the texts of the QA check pages and reminder messages; each is loaded by resource key
 * from the tsc-tspr-business project, with the Chinese text as default. Two of them hold a %s for
 * the caller to fill.
 */
package kd.tsc.tspr.business.domain.appfile.qacheck;

import kd.bos.dataentity.resource.ResManager;

/**
 * The texts the QA check forms show.
 */
public class QACheckKDStringHelper {
    private static final String PROJECT = "tsc-tspr-business";

    public static String qaCheckStartDesc() {
        // Resolved anew on each call rather than cached in a field, so the text follows the
        // language at call time.
        return ResManager.loadKDString("已发起质检任务。", "QACheckKDStringHelper_0", PROJECT);
    }

    // %s: 候选人姓名
    public static String qaCheckCaption() {
        return ResManager.loadKDString("面试质检-%s", "QACheckKDStringHelper_1", PROJECT);
    }

    public static String notHaveRight() {
        return ResManager.loadKDString("您没有该应聘档案的质检权限。", "QACheckKDStringHelper_2", PROJECT);
    }

    public static String statusCheck() {
        return ResManager.loadKDString("质检单已处理，不能催办。", "QACheckKDStringHelper_3", PROJECT);
    }

    public static String pressQACheck() {
        return ResManager.loadKDString("已催办", "QACheckKDStringHelper_4", PROJECT);
    }

    // %s: 发起人姓名
    public static String petitioner() {
        return ResManager.loadKDString("发起人：%s", "QACheckKDStringHelper_5", PROJECT);
    }

    public static String messageContent() {
        return ResManager.loadKDString("您有一个面试质检任务待处理，请尽快处理。", "QACheckKDStringHelper_6", PROJECT);
    }

    public static String title() {
        return ResManager.loadKDString("面试质检催办", "QACheckKDStringHelper_7", PROJECT);
    }

    public static String tag() {
        return ResManager.loadKDString("催办人：", "QACheckKDStringHelper_8", PROJECT);
    }
}

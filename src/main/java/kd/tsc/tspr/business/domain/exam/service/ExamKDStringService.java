/*
 * Returns the localized texts of the exam forms: prompts, success and failure messages, titles and
 * the delete confirmation. Each getter loads its text through ResManager under a fixed key in one
 * resource project, with the Chinese literal as the default. Changing a key makes the getter look
 * up a different resource entry.
 */
package kd.tsc.tspr.business.domain.exam.service;

import kd.bos.dataentity.resource.ResManager;

/**
 * The texts the exam forms show.
 */
public class ExamKDStringService {

    /**
     * The resource project in which every key here is looked up.
     */
    private static final String PROJECT = "tsc-tspr-business";

    public static String getPleaseInputMsg() {
        return ResManager.loadKDString("请输入", "ExamKDStringService_0", PROJECT, new Object[0]);
    }

    public static String getSaveSuccessMsg() {
        return ResManager.loadKDString("保存成功", "ExamKDStringService_1", PROJECT, new Object[0]);
    }

    public static String getEditSuccessMsg() {
        return ResManager.loadKDString("修改成功", "ExamKDStringService_2", PROJECT, new Object[0]);
    }

    public static String getNewExamination() {
        return ResManager.loadKDString("新增测评", "ExamKDStringService_3", PROJECT, new Object[0]);
    }

    public static String getSaveExamination() {
        return ResManager.loadKDString("保存测评", "ExamKDStringService_4", PROJECT, new Object[0]);
    }

    public static String getDeleteConfirmMsg() {
        return ResManager.loadKDString("删除后将无法恢复，确定要删除吗？", "ExamKDStringService_5", PROJECT, new Object[0]);
    }

    public static String getDeleteSuccessMsg() {
        return ResManager.loadKDString("删除成功", "ExamKDStringService_6", PROJECT, new Object[0]);
    }

    public static String getDeleteFailMsg() {
        return ResManager.loadKDString("删除失败", "ExamKDStringService_7", PROJECT, new Object[0]);
    }
}

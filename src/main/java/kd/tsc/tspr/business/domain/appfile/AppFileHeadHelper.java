/*
 * Fills the candidate-file header form: name and position labels, the resume photo or a default
 * portrait, and the image for the QA check result. Each setter returns at once on a null row, and
 * otherwise needs the fields it reads already loaded on the row. Clicks on the name label open the
 * file's application resume in a new main tab, and a position can be opened the same way.
 */
package kd.tsc.tspr.business.domain.appfile;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.common.constants.appfile.qacheck.AppFileQACheckConstants;

/**
 * 应聘档案头部：候选人信息、头像、质检结果
 */
public class AppFileHeadHelper {
    /**
     * Shown when the resume has no photo path.
     */
    private static final String IMAGES_PERSON = "/images/pc/emotion/default_person_82_82.png";
    private static final String KEY_NAME = "lblname";
    private static final String KEY_POS_NAME = "lblposname";
    private static final String KEY_POS_NUMBER = "lblposnumber";
    private static final String KEY_HEAD_PIC = "headpic";
    private static final String KEY_QA_PASS_PIC = "qapasspic";
    private static final String KEY_QA_NOT_PASS_PIC = "qanotpasspic";
    private static final String KEY_QA_PENDING_PIC = "qapendingpic";

    public static void bindEvent(AbstractFormPlugin plugin) {
        // Both labels are registered, but bindClickEvent acts only on the name label.
        plugin.addClickListeners(KEY_NAME, KEY_POS_NAME);
    }

    public static void setHeadInfo(DynamicObject appFile, AbstractFormPlugin plugin) {
        if (appFile == null) {
            return;
        }
        // Needs name and the position reference loaded, as AppFileDataHelper.queryAppFileById
        // does; name and number are read through that reference.
        plugin.<Label>getControl(KEY_NAME).setText(appFile.getString("name"));
        plugin.<Label>getControl(KEY_POS_NAME).setText(appFile.getString("position.name"));
        plugin.<Label>getControl(KEY_POS_NUMBER).setText(appFile.getString("position.number"));
    }

    /**
     * 显示简历头像，没有头像时显示默认人像
     */
    public static void setPicVisible(AbstractFormPlugin plugin, DynamicObject appFile) {
        if (appFile == null) {
            return;
        }
        // Needs appres.photo loaded, as AppFileDataHelper.getAppFileNameAndPhotoMap provides; a
        // null or empty path falls back to the default image.
        String photo = appFile.getString("appres.photo");
        plugin.<Image>getControl(KEY_HEAD_PIC).setUrl(HRStringUtils.isNotEmpty(photo) ? photo : IMAGES_PERSON);
        plugin.getView().setVisible(Boolean.TRUE, KEY_HEAD_PIC);
    }

    /**
     * 只显示与档案质检结果对应的图片
     */
    public static void setQACheckStatusPicVisible(AbstractFormPlugin plugin, DynamicObject appFile) {
        if (appFile == null) {
            return;
        }
        // Each image is visible only when qacheckresult equals its status string, so a null or
        // unmatched result hides all three.
        String result = appFile.getString("qacheckresult");
        IFormView view = plugin.getView();
        view.setVisible(HRStringUtils.equals(AppFileQACheckConstants.Status.PASS.getStatus(), result), KEY_QA_PASS_PIC);
        view.setVisible(HRStringUtils.equals(AppFileQACheckConstants.Status.NOT_PASS.getStatus(), result), KEY_QA_NOT_PASS_PIC);
        view.setVisible(HRStringUtils.equals(AppFileQACheckConstants.Status.PENDING.getStatus(), result), KEY_QA_PENDING_PIC);
    }

    /**
     * 头部公共点击：点击候选人姓名查看应聘简历
     */
    public static void bindClickEvent(AbstractFormPlugin plugin, EventObject evt, DynamicObject appFile) {
        if (appFile == null) {
            return;
        }
        // The event source is cast to Control; any key other than the name label is ignored here.
        if (KEY_NAME.equals(((Control) evt.getSource()).getKey())) {
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId("tstpm_rsm");
            // Opens the resume by appres.id, so the row must have that reference loaded.
            showParameter.setPkId(appFile.getLong("appres.id"));
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            plugin.getView().showForm(showParameter);
        }
    }

    /**
     * 新页签查看职位
     */
    public static void openInterviewerPositionForm(IFormView view, Long positionId, String positionName) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("tspr_position");
        showParameter.setPkId(positionId);
        // The caption is the name the caller passes, not one read from the position record.
        showParameter.setCaption(positionName);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(showParameter);
    }
}

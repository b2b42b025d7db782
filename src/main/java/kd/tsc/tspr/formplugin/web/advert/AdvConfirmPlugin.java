/*
 * Drives a confirmation pop-up for advert operations. The caller passes three custom parameters: a
 * header text, the key of the one confirm button to show, and a message. The dialog then returns
 * Yes or Cancel to its parent as a string and closes. Listeners are registered for all four
 * buttons because which confirm button is visible is decided only later, in afterCreateNewData.
 */
package kd.tsc.tspr.formplugin.web.advert;

import java.util.EventObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 招聘广告操作确认弹框
 */
public class AdvConfirmPlugin extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // "btncanel" is the key that click() matches for cancel, so both places must change
        // together.
        addClickListeners("btnpub", "btncanel", "btnaudit", "btnok");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        // 设置弹窗无标题
        evt.getFormShowParameter().setShowTitle(false);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        // 获取页面参数
        String headStr = (String) getView().getFormShowParameter().getCustomParam("head");
        // btn_content must be a control key; for example, "btnaudit" shows only the audit button.
        // An empty value leaves all three confirm buttons hidden.
        String btnStr = (String) getView().getFormShowParameter().getCustomParam("btn_content");
        String message = (String) getView().getFormShowParameter().getCustomParam("message");
        // 先隐藏所有确认按钮
        getView().setVisible(false, "btnaudit", "btnpub", "btnok");
        // 动态设置头部
        if (HRStringUtils.isNotEmpty(headStr)) {
            Label head = this.getControl("head");
            head.setText(headStr);
        }
        // 动态设置发布操作按钮
        if (HRStringUtils.isNotEmpty(btnStr)) {
            getView().setVisible(true, btnStr);
        }
        // 动态明文提示文字
        if (HRStringUtils.isNotEmpty(message)) {
            Label messageLabel = this.getControl("message");
            messageLabel.setText(message);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        /*
         * 业务逻辑
         * 如果确认：返回yes给父页面，做后续业务操作
         * 如果取消：则返回cancel值，并关闭弹出框
         */
        if (StringUtils.equals(source.getKey(), "btnpub") || StringUtils.equals(source.getKey(), "btnaudit") || StringUtils.equals(source.getKey(), "btnok")) {
            // All three confirm buttons return the same Yes string, so the parent cannot tell from
            // the result which one was pressed.
            getView().returnDataToParent(String.valueOf(MessageBoxResult.Yes));
            getView().close();
        } else if (StringUtils.equals(source.getKey(), "btncanel")) {
            getView().returnDataToParent(String.valueOf(MessageBoxResult.Cancel));
            getView().close();
        }
    }
}

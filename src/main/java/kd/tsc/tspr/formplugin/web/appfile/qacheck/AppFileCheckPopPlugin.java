/*
 * Lets the user choose how a QA check on an application file should start, then starts it. A click
 * on either button reads the "appFileId" custom param and checks QA rights against the parent
 * view's entity. It then asks AppFileQACheckHelper whether a QA check already exists: if none
 * does, excute runs at once; if one does, nothing runs here, and confirmCallBack runs excute with
 * desertOld true only on a Yes answer. Radio value "2" starts a task for the chosen QA user and
 * notifies and refreshes the parent, while value "1" opens the tspr_qacheck bill in a new main
 * tab; both close the popup.
 */
package kd.tsc.tspr.formplugin.web.appfile.qacheck;

import java.util.EventObject;
import java.util.Locale;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.business.domain.appfile.qacheck.QACheckKDStringHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFileQACheckHelper;

/**
 * 起评方式弹窗：
 * 需要他人起评：启动评估任务并通知父页面。
 * 自己直接评估：打开评估单页面。
 */
public class AppFileCheckPopPlugin extends AbstractFormPlugin {

    private final static Log LOG = LogFactory.getLog(AppFileCheckPopPlugin.class);

    private static final String KEY_BTNOK         = "btnok";
    private static final String KEY_BTNQA  = "btnownqa";
    private static final String KEY_QAUSER   = "qauser";
    private static final String KEY_CHECK_MODE = "radiogroupfield";

    @Override
    public void registerListener(EventObject eventObject) {
        // Both buttons share one click handler with no key branch, so the button key only matters
        // inside validateIsExistQa.
        addClickListeners(KEY_BTNOK, KEY_BTNQA);
        BasedataEdit basedataEdit = getControl(KEY_QAUSER);
        if (basedataEdit != null) {
            basedataEdit.addBeforeF7SelectListener(evt -> {
                // The F7 picker for the QA user offers only the ids returned by getAllHRPersonIds.
                evt.getCustomQFilters().add(new QFilter("id", "in", AppFileQACheckHelper.getAllHRPersonIds()));
            });
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control control = (Control) evt.getSource();
        String idStr = (String) getView().getFormShowParameter().getCustomParam("appFileId");
        LOG.info("AppFileCheckPopPlugin.click:{},{}", control.getKey(), idStr);

        // Long.valueOf throws NumberFormatException when the param is absent or not numeric, so
        // the popup must be opened with a numeric appFileId.
        Long appFileId = Long.valueOf(idStr);
        OperationResult operationResult = AppFileQACheckHelper.validateAppFileQARight(getView().getParentView().getEntityId(), appFileId);
        if(operationResult.isSuccess()) {
            // A false result means no earlier check exists, so the flow proceeds without deserting
            // anything.
            boolean isExistQa = AppFileQACheckHelper.validateIsExistQa(appFileId, control.getKey(), this);
            if (!isExistQa) {
                excute(idStr, false);
            }
        } else {
            getView().showOperationResult(operationResult);
        }

    }

    /**
     * Any result other than Yes leaves the existing check and the popup unchanged.
     */
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String idStr = (String) getView().getFormShowParameter().getCustomParam("appFileId");

        if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            excute(idStr, true);
        }
    }

    private void excute(String idStr, boolean desertOld){
        // Only "2" and "1" are handled; any other value, including empty, does nothing and the
        // popup stays open.
        String checkMode = this.getModel().getDataEntity().getString(KEY_CHECK_MODE);

        if ("2".equals(checkMode)) {
            if (HRStringUtils.isNotEmpty(idStr)) {
                if (desertOld) {
                    // The old check is deserted before the new task starts, and only on the
                    // confirmed path.
                    AppFileQACheckHelper.desertQACheck(Long.valueOf(idStr));
                }
                DynamicObject qaUser = this.getModel().getDataEntity().getDynamicObject(KEY_QAUSER);
                // The selected QA user is passed as it stands, even if the field was left blank.
                AppFileQACheckHelper.startTask(Long.valueOf(idStr), qaUser);
                // 需要他人起评
                getView().getParentView().showSuccessNotification(QACheckKDStringHelper.qaCheckStartDesc());
                // 刷新父页面
                getView().sendFormAction(getView().getParentView());
                getView().close();
            }
        } else if ("1".equals(checkMode)) {
            //直接进行评估
            openQaCheckBillPage(idStr);
            getView().close();
        }
    }

    private void openQaCheckBillPage(String appFileIdStr){
        // The file is loaded only to put its name into the localized caption format.
        DynamicObject appFile = AppFileHelper.queryOne(Long.parseLong(appFileIdStr));
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("tspr_qacheck");
        billShowParameter.setCaption(String.format(Locale.ROOT, QACheckKDStringHelper.qaCheckCaption(), appFile.getString("name")));
        // The id is passed on under the same "appFileId" key so the bill page can find its file.
        billShowParameter.setCustomParam("appFileId", appFileIdStr);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().getParentView().showForm(billShowParameter);
        // 刷新父页面
        getView().sendFormAction(getView().getParentView());
    }

}

/*
 * Renders the header of an applicant file form. afterCreateNewData loads the file by the appFileId
 * custom parameter and stores it serialized in the page cache. On later requests registerListener
 * restores appFile from that cache. beforeBindData fills the header info and label tabs, and
 * afterBindData sets picture visibility. Clicks go to the helper, and the position label also
 * opens a position form.
 */
package kd.tsc.tspr.formplugin.web.appfile;

import com.google.common.collect.Lists;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dtx.util.DynamicObjectSerializeUtil;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileHeadHelper;
import kd.tsc.tspr.business.domain.appfile.form.AppFileTabHelper;

public class AppFileHeadPlugin extends AbstractFormPlugin {
    private static final Log logger = LogFactory.getLog(AppFileHeadPlugin.class);

    private boolean isShowButton = false;
    /**
     * Null until afterCreateNewData loads it or registerListener restores it; without appFileId it
     * stays null and is still passed to the helpers.
     */
    private DynamicObject appFile = null;

    @Override
    public void registerListener(EventObject eventObject) {
        // 页面缓存获取appfile
        String appFileJson = this.getView().getPageCache().get("appfile");
        if (HRStringUtils.isNotEmpty(appFileJson)) {
            // The cache holds a one-element array, so element 0 is the file written by
            // afterCreateNewData.
            appFile = (DynamicObject) DynamicObjectSerializeUtil.deserialize(appFileJson, EntityMetadataCache.getDataEntityType("tspr_appfile"))[0];
        }

        // 绑定事件
        AppFileHeadHelper.bindEvent(this);
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        // 通过页面入口参数获取appfile
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object pkId = formShowParameter.getCustomParam("appFileId");
        if (pkId != null) {
            appFile = new HRBaseServiceHelper("tspr_appfile").queryOne(pkId);
            // Caching the serialized record lets registerListener rebuild appFile on this page's
            // later requests without another query.
            this.getView().getPageCache().put("appfile", DynamicObjectSerializeUtil.serialize(new DynamicObject[]{appFile}, appFile.getDynamicObjectType()));
        }

    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        logger.debug("init appfile headtab");
        logger.debug("init appfile headtab");
        // 设置页面
        AppFileHeadHelper.setHeadInfo(appFile, this);
        // 显示标签页
        this.showLabelPage();
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        // 显示头像
        AppFileHeadHelper.setPicVisible(this, appFile);
        // 隐藏 企业标准简历头像
        this.getView().setVisible(false, "stdresentrypic");
        // The quality-check status picture is handled only when the parent form's entity is
        // tspr_qacheck; a form with no parent skips this.
        if (this.getView().getParentView() != null) {
            String parentEntityId = this.getView().getParentView().getEntityId();
            if (HRStringUtils.equals("tspr_qacheck", parentEntityId)) {
                AppFileHeadHelper.setQACheckStatusPicVisible(this, appFile);
            }
        }
    }

    /**
     * 显示标签页
     */
    protected void showLabelPage() {
        AppFileTabHelper.showAppFileLabelPage(this.getView(),
                appFile,
                isShowButton,
                false,
                Lists.newArrayList("A"));
    }

    @Override
    public void click(EventObject evt) {
        // The helper sees every click first; the position label then also opens the position form.
        AppFileHeadHelper.bindClickEvent(this, evt, appFile);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("lblposname".equals(key)) {
            this.showPositionDetail(appFile);
        }
    }

    private void showPositionDetail(DynamicObject appFile) {
        // Uses the id and name of the file's position, so the loaded file must have a position
        // set.
        DynamicObject position = appFile.getDynamicObject("position");
        AppFileHeadHelper.openInterviewerPositionForm(this.getView(), position.getLong("id"), position.getString("name"));
    }

}

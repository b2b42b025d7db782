/*
 * Edit plugin for applicant file flow locks. Its toolbar item "baritemap" converts lock details
 * from old data into the new data and then shows a success notification.
 */
package kd.tsc.tspr.formplugin.web.appfile.flowlock;

import java.util.EventObject;

import kd.bos.form.control.events.ItemClickEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tspr.business.domain.appfile.AppFileFlowLockHelper;

public class AppFileFlowLockEdit extends HRDataBaseEdit {
    @Override
    public void registerListener(EventObject eventObject) {
        addItemClickListeners("toolbarap");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // 将旧数据中的锁定详情转换为新数据
        if ("baritemap".equals(evt.getItemKey())) {
            AppFileFlowLockHelper.oldDataBase2NewDataBase();
            this.getView().showSuccessNotification("convert yes");
        }
    }
}

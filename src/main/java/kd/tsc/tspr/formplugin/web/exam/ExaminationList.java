/*
 * Lists the examination records of one application file, newest exam first, and shows in a
 * showstatus column the status this list view was opened in. setFilter limits the rows, and
 * beforeCreateListDataProvider captures the status that packageData later writes.
 */
package kd.tsc.tspr.formplugin.web.exam;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tspr.common.enums.exam.ExamTypeEnum;

public class ExaminationList extends HRDataBaseList {

    /**
     * Name of the view's operation status. It is null until beforeCreateListDataProvider runs, and
     * after that it is the same for every row.
     */
    private String showStatus;


    @Override
    public void setFilter(SetFilterEvent evt) {
        // A missing appFileId is passed into the equals filter as null.
        Long appFileId = (Long) this.getView().getFormShowParameter().getCustomParam("appFileId");
        evt.addCustomQFilter(new QFilter("appfile", QCP.equals, appFileId));
        evt.addCustomQFilter(new QFilter("examtype", QCP.equals, ExamTypeEnum.DIC_EXAMTYPE_EXAMINATION.getCode()));
        evt.addCustomQFilter(new QFilter("isdeleted", QCP.equals, false));
        // 按测评时间降序，再按创建时间降序
        evt.setOrderBy("examtime DESC,createtime DESC");
        super.setFilter(evt);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        showStatus = this.getView().getFormShowParameter().getStatus().name();
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
        String fieldKey = columnDesc.getFieldKey();
        // Every row gets the same text, and other columns keep their default formatting.
        if ("showstatus".equals(fieldKey)) {
            evt.setFormatValue(showStatus);
        }
    }
}

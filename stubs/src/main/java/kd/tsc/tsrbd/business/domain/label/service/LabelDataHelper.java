// Replacement for the sibling recruitment base app's label data service: labels (tsrbd_label: name, labelcategory, objtype) and a resume's portrait page.
package kd.tsc.tsrbd.business.domain.label.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class LabelDataHelper {
    public static void showAppRsmPortraitPage(IFormView view, long rsmId, Long objTypeId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tspr_rsmportrait");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("objId", rsmId);
        parameter.setCustomParam("objType", objTypeId);
        view.showForm(parameter);
    }

    public static QFilter getLabelQfilter(List<Long> objTypeIds) { return new QFilter("objtype", "in", objTypeIds); }
    public static DynamicObject[] getLabelsByObjType(List<Long> objTypeIds) { return new HRBaseServiceHelper("tsrbd_label").query("id,name,labelcategory", new QFilter[]{getLabelQfilter(objTypeIds)}); }
}

// Replacement for the sibling recruitment base app's label data service: opens a resume's portrait page.
package kd.tsc.tsrbd.business.domain.label.service;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class LabelDataHelper {
    public static void showAppRsmPortraitPage(IFormView view, long rsmId, Long objTypeId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tspr_rsmportrait");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("objId", rsmId);
        parameter.setCustomParam("objType", objTypeId);
        view.showForm(parameter);
    }
}

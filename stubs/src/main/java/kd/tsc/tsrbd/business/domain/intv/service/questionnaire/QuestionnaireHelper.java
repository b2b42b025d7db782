// Replacement for the sibling recruitment base app's questionnaire helper; reads tsrbd_intvevlqunr rows and their tsrbd_inspectdim rows (questionnaire, index, name, description, questionentry with optionsubentry).
package kd.tsc.tsrbd.business.domain.intv.service.questionnaire;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class QuestionnaireHelper {
    public static DynamicObject findQuestionnaireById(String id) { return new HRBaseServiceHelper("tsrbd_intvevlqunr").queryOne(id); }

    public static DynamicObject[] findInspectDimOpByQuestionnaireId(String id) {
        return new HRBaseServiceHelper("tsrbd_inspectdim").query("id,index,name,description,questionentry", new QFilter[]{new QFilter("questionnaire", "=", Long.valueOf(id))}, "index");
    }
}

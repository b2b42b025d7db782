/*
 * The option is parsed once, before the loop, and the same parsed questionnaire is applied to
 * every evaluation in the batch. saveAnswers deletes and then rewrites the answers, so a payload
 * in which no question is answered still removes every stored answer on that questionnaire.
 */
package kd.tsc.tspr.opplugin.web.intv;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.entity.evalform.InspectDimensGroup;
import kd.tsc.tsrbd.common.entity.evalform.OptionGroup;
import kd.tsc.tsrbd.common.entity.evalform.SubjectGroup;

/**
 * Save and submit of an interview evaluation (tspr_intvevl). The form hands the custom control's payload on
 * as the option "customlabeldata": the questionnaire under "evlData", answered, beside isTestPass and
 * notFillDimens. Its answers replace the evaluation's stored answers on that questionnaire, one
 * tspr_intvevlans row per answered question; a submit also stamps the evaluation time.
 */
public class IntvEvlSaveOp extends AbstractOperationServicePlugIn {
    private static final HRBaseServiceHelper INTV_EVL_ANS_HELPER = new HRBaseServiceHelper("tspr_intvevlans");

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        String customlabeldata = this.getOption().getVariableValue("customlabeldata");
        // A missing or empty option leaves dimens null, so no answers are deleted or written and
        // only the submit time may change.
        JsonElement evlData = HRStringUtils.isEmpty(customlabeldata) ? null : JsonParser.parseString(customlabeldata).getAsJsonObject().get("evlData");
        // Gson maps the evlData array onto InspectDimensGroup objects by field name; a missing key
        // or a JSON null also ends as null.
        List<InspectDimensGroup> dimens = evlData == null ? null : new Gson().fromJson(evlData, new TypeToken<List<InspectDimensGroup>>() { }.getType());
        for (DynamicObject intvEvl : e.getDataEntities()) {
            // Only the submit operation stamps the evaluation time; a plain save leaves it as it
            // was.
            if (HRStringUtils.equals(e.getOperationKey(), "submit")) {
                intvEvl.set("interviewevaluationtime", new Date());
            }
            if (dimens != null) {
                this.saveAnswers(intvEvl, dimens);
            }
        }
    }

    private void saveAnswers(DynamicObject intvEvl, List<InspectDimensGroup> dimens) {
        long evlId = intvEvl.getLong("id");
        long evlFormId = intvEvl.getLong("intvevlqunrid");
        // The delete is scoped to this evaluation and questionnaire pair, so answers the same
        // evaluation holds on another questionnaire survive.
        INTV_EVL_ANS_HELPER.deleteByFilter(new QFilter[]{new QFilter("intvevl", "=", evlId), new QFilter("intvevlqunr", "=", evlFormId)});
        for (InspectDimensGroup dimen : dimens) {
            for (SubjectGroup subject : dimen.getContent()) {
                // If several options are checked, only the first in list order is stored; a
                // subject whose items are null can still be saved through its text answer.
                OptionGroup checked = subject.getItems() == null ? null
                        : subject.getItems().stream().filter(OptionGroup::isChecked).findFirst().orElse(null);
                // A question with no checked option and an empty subAnswer writes no row: five
                // questions with three answered give three rows.
                if (checked == null && HRStringUtils.isEmpty(subject.getSubAnswer())) {
                    continue;
                }
                DynamicObject answer = INTV_EVL_ANS_HELPER.generateEmptyDynamicObject();
                answer.set("intvevl", evlId);
                answer.set("intvevlqunr", evlFormId);
                answer.set("inspectdim", Long.valueOf(dimen.getId()));
                answer.set("inspectqu", Long.valueOf(subject.getqId()));
                answer.set("subanswer", subject.getSubAnswer());
                answer.set("comment", subject.getSubComment());
                // suboption stays null for a text-only answer.
                answer.set("suboption", checked == null ? null : Long.valueOf(checked.getsId()));
                INTV_EVL_ANS_HELPER.saveOne(answer);
            }
        }
    }
}

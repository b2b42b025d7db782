/*
 * Runs in the submit's beginOperationTransaction. For each submitted QA check it loads the
 * referenced candidate file, copies the check's result onto it and saves it, making one query and
 * one save per check.
 */
package kd.tsc.tspr.opplugin.web.appfile.qacheck;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Submit of a QA check (tspr_qacheck): its result becomes the candidate file's QA result (qacheckresult).
 */
public class QACheckSubmitOp extends AbstractOperationServicePlugIn {
    private static final HRBaseServiceHelper APP_FILE_HELPER = new HRBaseServiceHelper("tspr_appfile");

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        for (DynamicObject qaCheck : e.getDataEntities()) {
            DynamicObject appFile = APP_FILE_HELPER.queryOne(qaCheck.getLong("appfile.id"));
            // The result string is copied unchanged; no code mapping happens here.
            appFile.set("qacheckresult", qaCheck.getString("result"));
            APP_FILE_HELPER.saveOne(appFile);
        }
    }
}

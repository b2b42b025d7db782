// Replacement for the sibling recruitment base app's permission helper: a permission item of the signed-in user on a form for a candidate file's create org.
package kd.tsc.tsrbd.business.domain.perm;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PermissionHelper {
    public static boolean hasOpPerm(String formId, String permItemId, Long appFileId) {
        long createOrg = new HRBaseServiceHelper("tspr_appfile").queryOne(appFileId).getLong("createorg");
        HasPermOrgResult orgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "01", "tspr", formId, permItemId);
        return orgs.hasAllOrgPerm() || orgs.getHasPermOrgs().contains(createOrg);
    }
}

package kd.tsc.tspr.business.domain.appfile.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Rights of a user on candidate files and positions: permitted create orgs and security levels.
 */
public class AppFileRightHelper {
    private static final String APP_NUMBER = "tssrm";
    // 全部候选人、我的候选人列表的表单标识
    private static final String MANAGE_ENTITY = "tssrm_appfile_viewm";
    private static final String MY_CHARGE_ENTITY = "tssrm_appfile_viewc";

    /**
     * The orgs the user holds the permission item for on the entity; every org of the view when
     * the user holds it for all orgs.
     */
    public static List<Long> getAllPermOrg(String appNumber, String entity, long userId, String permItem) {
        String orgViewType = PermCommonUtil.getPermOrgViewSchemeByOrgField(EntityMetadataCache.getDataEntityType(entity), "createorg");
        HasPermOrgResult result = getPermOrgResult(appNumber, entity, userId, permItem);
        return result.hasAllOrgPerm() ? OrgUnitServiceHelper.getAllOrg(orgViewType) : result.getHasPermOrgs();
    }

    public static HasPermOrgResult getManagePermResult(String permItem, long userId) {
        return getPermOrgResult(APP_NUMBER, MANAGE_ENTITY, userId, permItem);
    }

    public static HasPermOrgResult getMyChargePermResult(String permItem, long userId) {
        return getPermOrgResult(APP_NUMBER, MY_CHARGE_ENTITY, userId, permItem);
    }

    private static HasPermOrgResult getPermOrgResult(String appNumber, String entity, long userId, String permItem) {
        String orgViewType = PermCommonUtil.getPermOrgViewSchemeByOrgField(EntityMetadataCache.getDataEntityType(entity), "createorg");
        String appId = AppMetadataCache.getAppInfo(appNumber).getId();
        return PermissionServiceHelper.getAllPermOrgs(userId, orgViewType, appId, entity, permItem);
    }

    /**
     * The user's security level (bos_user.seclevel), or null when the user has none.
     */
    public static Long getUserSecLevelId(long userId) {
        DynamicObject user = new HRBaseServiceHelper("bos_user").queryOne(userId);
        return user == null || user.getLong("seclevel") == 0L ? null : user.getLong("seclevel");
    }

    /**
     * Candidate files whose security level is not above the user's; null (no restriction) when
     * the user has no security level.
     */
    public static QFilter getSecLevelQFilter(Long secLevelId, long userId) {
        return getNotAboveQFilter(secLevelId);
    }

    /**
     * Positions whose security level is not above the user's.
     */
    public static QFilter getPostionSecLevelQFilter(Long secLevelId, long userId) {
        return getNotAboveQFilter(secLevelId);
    }

    private static QFilter getNotAboveQFilter(Long secLevelId) {
        HRBaseServiceHelper secLevelHelper = new HRBaseServiceHelper("tspr_seclevel");
        DynamicObject secLevel = secLevelHelper.queryOne(secLevelId);
        if (secLevel == null) {
            return null;
        }
        DynamicObject[] levels = secLevelHelper.query("id", new QFilter[]{new QFilter("rank", "<=", secLevel.getInt("rank"))});
        List<Long> levelIds = Arrays.stream(levels).map(level -> level.getLong("id")).collect(Collectors.toList());
        // A row without a security level is not above any level.
        return new QFilter("seclevel", "in", levelIds).or(new QFilter("seclevel", "is null", null));
    }

    /**
     * Whether the user holds the permission item for the create org of the candidate file.
     */
    public static boolean hasRight(Long appFileId, String appNumber, long userId, String permItem) {
        DynamicObject appFile = new HRBaseServiceHelper("tspr_appfile").queryOne(appFileId);
        return appFile != null && getAllPermOrg(appNumber, "tspr_appfile", userId, permItem).contains(appFile.getLong("createorg"));
    }
}

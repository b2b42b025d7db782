/*
 * Limits an applicant file list to data the current user may see. When the list is opened as a
 * lookup, setFilter keeps only rows from creating orgs the user has permission for. For non-super
 * users it also adds an admin-org filter and a security-level filter. filterColumnSetFilter and
 * beforeF7Select apply the admin-org filter to column filter choices and to admin-org pickers in
 * the filter container. The admin-org filter and the creating-org id list are kept in the page
 * cache, so later events reuse them.
 */
package kd.tsc.tspr.formplugin.web.appfile.list;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.filter.FilterContainer;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseList;
import kd.tsc.tspr.business.domain.appfile.service.AppFileRightHelper;
import kd.tsc.tsrbd.business.application.external.auth.TSCBizDataPermService;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 【人才招聘】人才档案列表
 */
public class AppFileBuAndAdminOrgList extends HRCoreBaseList implements BeforeFilterF7SelectListener {
    private static final Log LOG = LogFactory.getLog(AppFileBuAndAdminOrgList.class);
    private static final String BU_FIELD = "createorg";

    private static final String ADMINORG_FIELD = "adminorg";

    @Override
    public void registerListener(EventObject eventObject) {
        // The listener is attached only when the form has the filter container control.
        FilterContainer fc = this.getControl("filtercontainerap");
        if (fc != null) {
            fc.addBeforeF7SelectListener(this);
        }
    }

    public void filterColumnSetFilter(SetFilterEvent args) {
        String fieldName = args.getFieldName();
        // Only the adminorg.name and adminorg.number columns are narrowed, and super users are
        // never filtered; a null filter adds nothing.
        if (checkAdminOrg(fieldName) && !PermissionServiceHelper.isSuperUser(TSCRequestContext.getUserId())) {
            QFilter userAdminOrgFilter = this.getAdminOrgsQFilter(ADMINORG_FIELD);
            if (userAdminOrgFilter != null) {
                args.getQFilters().add(userAdminOrgFilter);
            }
        }
    }

    /**
     * 校验字段是否为行政组织:1.行政组织名称 2.行政组织编码
     *
     * @param fieldName 字段名称
     * @return true:是 false:否
     */
    private boolean checkAdminOrg(String fieldName) {
        // An exact match is required, so a column such as adminorg.id returns false.
        return HRStringUtils.equals("adminorg.name", fieldName) || HRStringUtils.equals("adminorg.number", fieldName);
    }

    @Override
    public void beforeF7Select(BeforeFilterF7SelectEvent evt) {
        // 数据权限过滤
        setAdminOrgBeforeF7Select(evt);
    }

    public void setFilter(SetFilterEvent eventObject) {
        // 增加过滤
        setF7BUFilter(eventObject);
        // Super-user status is read once and used for both the admin-org and the security-level
        // filters.
        boolean isSuperUser = PermissionServiceHelper.isSuperUser(TSCRequestContext.getUserId());
        if (!isSuperUser) {
            QFilter userAdminOrgFilter = this.getAdminOrgsQFilter(ADMINORG_FIELD);
            if (userAdminOrgFilter != null) {
                eventObject.getQFilters().add(userAdminOrgFilter);
            }
        }

        QFilter secLevelQFilter = getSecLevelQFilter();
        // A null security-level filter means no restriction is added.
        if (!isSuperUser && secLevelQFilter != null) {
            LOG.info("appfile.setFilter.secLevelQFilter:{}", secLevelQFilter);
            eventObject.getQFilters().add(secLevelQFilter);
        }
    }

    private void setF7BUFilter(SetFilterEvent eventObject) {
        ListShowParameter listParameter = (ListShowParameter) this.getView().getFormShowParameter();
        // Rows are limited to permitted creating orgs only when the list is opened as a lookup; a
        // normal list view is not filtered here.
        if (listParameter.isLookUp()) {
            eventObject.getQFilters().add(new QFilter("createorg", "in", this.getPermHROrgs(listParameter)));
        }
    }

    private QFilter getSecLevelQFilter() {
        long userId = TSCRequestContext.getUserId();
        // The user's security level id is found first and then passed with the user id to build
        // the filter.
        Long secLevelId = AppFileRightHelper.getUserSecLevelId(userId);
        return AppFileRightHelper.getSecLevelQFilter(secLevelId, userId);
    }

    private void setAdminOrgBeforeF7Select(BeforeFilterF7SelectEvent evt) {
        if (HRStringUtils.isEmpty(ADMINORG_FIELD)) {
            return;
        }
        boolean checkResult = this.checkAdmin(evt.getFieldName(), evt);
        if (checkResult && !PermissionServiceHelper.isSuperUser(TSCRequestContext.getUserId())) {
            // The filter is built on "id" here because the picker lists admin-org records
            // themselves, whereas the list filter targets each file's adminorg field.
            QFilter userAdminOrgFilter = this.getAdminOrgsQFilter("id");
            if (userAdminOrgFilter != null) {
                evt.getQfilters().add(userAdminOrgFilter);
            }
        }
    }

    /**
     * 判断字段是否为行政组织
     *
     * @param fieldName 字段名称
     * @param evt       F7过滤事件
     * @return true:是 false:否
     */
    private boolean checkAdmin(String fieldName, BeforeFilterF7SelectEvent evt) {
        // The check uses contains, so adminorg, adminorg.name and similar fields qualify, but only
        // when the picker's entity is haos_adminorghr.
        return fieldName.contains(ADMINORG_FIELD) && "haos_adminorghr".equals(evt.getRefEntityId());
    }

    /**
     * 获取当前用户有权限的行政组织Qfilter 缓存到当前视图的cache中
     *
     * @return 行政组织过滤条件
     */
    private QFilter getAdminOrgsQFilter(String qFilterField) {
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        // Cached in the page under the key adminorg (adminorg.id for the filter on id), so the permission
        // service is queried once per page. A null result is not cached and is looked up again on each call.
        String cacheKey = ADMINORG_FIELD.equals(qFilterField) ? ADMINORG_FIELD : ADMINORG_FIELD + "." + qFilterField;
        String adminOrgStr = this.getPageCache().get(cacheKey);
        if (HRStringUtils.isNotEmpty(adminOrgStr)) {
            return QFilter.fromSerializedString(adminOrgStr);
        } else {
            // The service receives the user, app and form ids, the same constant id string used in
            // getPermHROrgs, the adminorg property and no extra parameters, and builds the filter
            // on qFilterField.
            QFilter userAdminOrgFilter = TSCBizDataPermService.getUserAdminOrgsQFilter(TSCRequestContext.getUserId(), listShowParameter.getAppId(),
                    listShowParameter.getBillFormId(), "47150e89000000ac", "adminorg", Collections.emptyMap(), qFilterField);
            if (userAdminOrgFilter != null) {
                this.getPageCache().put(cacheKey, userAdminOrgFilter.toSerializedString());
            }
            return userAdminOrgFilter;
        }
    }

    private List<Long> getPermHROrgs(ListShowParameter listParameter) {
        // The ids are cached as a JSON list under "createorg"; an empty cache value causes a fresh
        // permission query.
        String createOrgIdsStr = this.getView().getPageCache().get("createorg");
        if (HRStringUtils.isNotEmpty(createOrgIdsStr)) {
            return SerializationUtils.fromJsonStringToList(createOrgIdsStr, Long.class);
        }
        String entityName = listParameter.getBillFormId();
        String appId = listParameter.getAppId();
        if (HRStringUtils.isEmpty(appId)) {
            String appNumber = listParameter.getAppId();
            if (HRStringUtils.isNotEmpty(appNumber)) {
                AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
                if (appInfo != null) {
                    appId = appInfo.getId();
                }
            }
        }
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityName);
        // The org view scheme comes from the permission settings of the entity's createorg field
        // and is used for both the permission query and the full org list.
        String orgViewType = PermCommonUtil.getPermOrgViewSchemeByOrgField(dataEntityType, "createorg");
        long userId = TSCRequestContext.getUserId();
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userId, orgViewType, appId, entityName, "47150e89000000ac");
        // A user with permission on all orgs gets every org in that view scheme; otherwise only
        // the granted orgs are used.
        List<Long> createOrgIds = result.hasAllOrgPerm() ? OrgUnitServiceHelper.getAllOrg(orgViewType) : result.getHasPermOrgs();
        // The result is cached every time it is computed, so the list stays fixed for the life of
        // the page.
        this.getView().getPageCache().put("createorg", SerializationUtils.toJsonString(createOrgIds));
        return createOrgIds;
    }
}

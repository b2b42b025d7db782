/*
 * Builds the filter panel and query filters for an application-file list, and narrows the
 * position, stage and status choices offered in it. At filter-container init it adds a position
 * combo column and a multi-select label column, sets column defaults from form custom params, and
 * seeds filterDataMap. It may also turn a query-type param into a one-shot id filter kept in the
 * page cache under defaultQFilter. filterDataMap is otherwise filled lazily by handleFilterValues
 * from the container's cached values, which clears dependent values against the previous snapshot
 * and then derives positionId and stgId. setFilter, filterColumnSetFilter and beforeF7Select all
 * read that shared state. So each of them first calls handleFilterValues while the map is empty.
 */
package kd.tsc.tspr.formplugin.web.appfile.list;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterKeyValue;
import kd.bos.entity.filter.FilterKeyValueCollection;
import kd.bos.entity.filter.FilterKeyValueCollections;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseList;
import kd.tsc.tspr.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFileHomePageHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFilePositionHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFileRightHelper;
import kd.tsc.tspr.common.constants.appfile.AppFileConstants;
import kd.tsc.tspr.common.constants.appfile.AppFileListConstants;
import kd.tsc.tsrbd.business.application.external.auth.TSCBizDataPermService;
import kd.tsc.tsrbd.business.domain.label.service.LabelDataHelper;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.utils.ListViewUtils;
import kd.tsc.tsrbs.common.utils.TSCBaseUtils;

/**
 * Acts both as the list plugin and as the F7 listener of the filter container, so filter-panel
 * lookups and list queries read the same filterDataMap.
 */
public class AppFileSearchList extends HRCoreBaseList implements BeforeFilterF7SelectListener {

    private static final Log LOG = LogFactory.getLog(AppFileSearchList.class);
    /**
     * Page cache key of the filter values used last time.
     */
    public static final String KEY_LASTFILTERDATA = "lastFilterData";
    /**
     * Used three ways: as the field name of the added position column, as the key of its values in
     * filterDataMap, and as the list property that setFilter matches against positionId.
     */
    private static final String KEY_POSITION_ID = "position.id";
    /**
     * Zero means no position is loaded. loadPositionIdAndStgId sets it only from a non-empty first
     * value of the position filter.
     */
    private long positionId = 0L;
    /**
     * Zero means no stage is loaded. It is taken from the first value under recrustg.id, and
     * status lookups need it to be non-zero together with positionId.
     */
    private long stgId = 0L;
    /**
     * Maps a filter field name to its selected values. The isEmpty checks in the event handlers
     * rely on it being empty only until the first load.
     */
    private final Map<String, List<Object>> filterDataMap = new HashMap<>(16);
    /**
     * Snapshot read back from KEY_LASTFILTERDATA. clearFilterData compares it with filterDataMap
     * to find which parent filters changed.
     */
    private Map<String, List<Object>> lastFilterDataMap;
    /**
     * Stage ids of the process of the currently filtered position.
     */
    private List<Long> currFilterStgIds;
    /**
     * Status ids of the currently filtered position and stage.
     */
    private List<Long> currFilterStatusIds;
    /**
     * Suffix appended to a label caption, keyed by the label's labelcategory value; for example,
     * category B turns Java into Java(PL).
     */
    private static final HashMap<Object, Object> LABEL_CATEGORY_MAP = Maps.newHashMapWithExpectedSize(3);

    static {
        LABEL_CATEGORY_MAP.put("A", "(IL)");
        LABEL_CATEGORY_MAP.put("B", "(PL)");
        LABEL_CATEGORY_MAP.put("C", "(AI)");
    }


    /**
     * Maps the query-type custom param to the helper that returns the matching app file ids. Only
     * keys 1 to 12 are present, and any other type gets an empty id set in
     * generateQFilterByParams.
     */
    private static final Map<Integer,QueryAppFileIdsFunction> GEN_DEF_QUERY_MAP = Maps.newHashMap();

    static {
        GEN_DEF_QUERY_MAP.put(1, AppFileHomePageHelper::queryTobeFilterWaitedAppFileIdSet);
        GEN_DEF_QUERY_MAP.put(2, AppFileHomePageHelper::queryFilterSentAppFileIdSet);
        GEN_DEF_QUERY_MAP.put(3, AppFileHomePageHelper::queryFilterFinishedAppFileIdSet);
        GEN_DEF_QUERY_MAP.put(4, AppFileHomePageHelper::queryTobeArrangedAppFileIdList);
        GEN_DEF_QUERY_MAP.put(5, AppFileHomePageHelper::queryTobeInterviewedAppFileIdList);
        GEN_DEF_QUERY_MAP.put(6, AppFileHomePageHelper::queryToBeAdvancedAppFileIdList);
        GEN_DEF_QUERY_MAP.put(7, AppFileHomePageHelper::getWaitedHireAppFileIdSet);
        GEN_DEF_QUERY_MAP.put(8, AppFileHomePageHelper::getHireAuditingAppFileIdSet);
        GEN_DEF_QUERY_MAP.put(9, AppFileHomePageHelper::getHireAuditedAppFileIdSet);
        GEN_DEF_QUERY_MAP.put(10, AppFileHomePageHelper::getOfferWaitedIds);
        GEN_DEF_QUERY_MAP.put(11, AppFileHomePageHelper::getOfferInIds);
        GEN_DEF_QUERY_MAP.put(12, AppFileHomePageHelper::getOfferDoneIds);
    }


    /**
     * Registers this plugin for the container's F7 events so that beforeF7Select runs. If the page
     * has no filtercontainerap control, nothing is registered.
     */
    @Override
    public void registerListener(EventObject evt) {
        FilterContainer fc = this.getControl("filtercontainerap");
        if (fc != null) {
            fc.addBeforeF7SelectListener(this);
        }
    }

    /**
     * These three operations drop the one-shot defaultQFilter, so the next query is no longer
     * restricted to the ids from the query type.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        if ("refresh".equals(operate.getOperateKey()) || "openfillresadd".equals(operate.getOperateKey())
                || "analysisresadd".equals(operate.getOperateKey())) {
            getView().getPageCache().remove("defaultQFilter");
        }
    }

    /**
     * Loads filter data first because limitStageFilter and limitStatusFilter depend on positionId
     * and stgId. Stage and status lists then only offer entries of the chosen position's process.
     */
    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        if (filterDataMap.isEmpty()) {
            handleFilterValues();
        }
        switch (args.getFieldName()) {
            case "recrustg.name":
                limitStageFilter(args);
                break;
            case "recrustat.name":
                limitStatusFilter(args);
                break;
            case "offerstatus.name":
                args.getQFilters().add(getOfferStatusQFilter());
                // Offer statuses are listed by their index, and getOfferStatusQFilter has already
                // left out index 0.
                args.setOrderBy("index");
                break;
            default:
                break;
        }

    }

    /**
     * Order matters here. The position column must exist before setCommonFilterColumnsDefaultValue
     * gives it a default, and those defaults must be set before setDefaultValueToFilterValueMap
     * copies them into filterDataMap.
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        addPositionFilterColumn(args);
        addLabelFilterColumn(args);
        setCommonFilterColumnsDefaultValue(args);
        setDefaultValueToFilterValueMap(args);
        // Stage items are sorted only when stage ids are already loaded. They are loaded by
        // limitStageFilter or beforeF7Select.
        setCommonStgFilterItems(args);
    }

    /**
     * Makes sure positionId and stgId are loaded before the process info for them is put into the
     * cache.
     */
    @Override
    public void beforeBindData(EventObject evt) {
        if (filterDataMap.isEmpty()) {
            handleFilterValues();
        }
        AppFileListHelper.putProcInfoToCache(this, positionId, stgId);
    }

    /**
     * Filters are applied in order: sort, position, removal of synthetic filters, label scheme,
     * charge range and labels, the one-shot defaultQFilter, and finally the my-charge restriction.
     */
    @Override
    public void setFilter(SetFilterEvent evt) {
        evt.setOrderBy("enterlinktime DESC,createtime DESC");
        if (positionId != 0L) {
            QFilter positionQFilter = new QFilter(KEY_POSITION_ID, "=", positionId);
            evt.getQFilters().add(positionQFilter);
        }

        // chanrgrange and candidatelabel.id come from columns built with setEntityField(false), so
        // their raw filters are removed. handleCommonFilter then re-adds them in translated form
        // from filterDataMap.
        evt.getQFilters().removeIf(qFilter -> qFilter == null || "chanrgrange".equals(qFilter.getProperty()) || "candidatelabel.id".equals(qFilter.getProperty()));

        handleSchemeFilter(evt);
        handleCommonFilter(evt);
        // filter passed in by the caller through the form parameters
        String defaultQFilterStr = getView().getPageCache().get("defaultQFilter");
        if (HRStringUtils.isNotEmpty(defaultQFilterStr)) {
            QFilter defaultQFilter = QFilter.fromSerializedString(defaultQFilterStr);
            evt.getQFilters().add(defaultQFilter);
        }
        handleMyHandFilter(evt);
        LOG.info("appfileList.setFilter.Qfilters {}", evt.getQFilters());
    }


    /**
     * Seeds filterDataMap from the column defaults only when it is still empty, then saves the
     * snapshot so the next handleFilterValues call can compare against it. A query type, if
     * passed, is turned into a serialized id filter. This expects the recruit proc id and org id
     * as numeric strings and the owner flag as a Boolean.
     */
    private void setDefaultValueToFilterValueMap(FilterContainerInitArgs args) {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        if (filterDataMap.isEmpty()) {
            for (FilterColumn commonFilterColumn : args.getCommonFilterColumns()) {
                filterDataMap.put(commonFilterColumn.getFilterField().getFieldName(), commonFilterColumn.getDefaultValues());
            }
            loadPositionIdAndStgId();
            this.getPageCache().put(KEY_LASTFILTERDATA, SerializationUtils.toJsonString(filterDataMap));
        }
        Integer queryType = (Integer) formShowParameter.getCustomParam(AppFileListConstants.CUSTOM_FILTER_QUERY_TYPE);
        if (queryType != null) {
            Long recruitProcId = Long.parseLong((String) formShowParameter.getCustomParam(AppFileListConstants.CUSTOM_FILTER_RECRUIT_PROC_ID));
            String timeRangeType = (String) formShowParameter.getCustomParam(AppFileListConstants.CUSTOM_FILTER_TIME_RANG_TYPE);
            boolean isOwner = (boolean) formShowParameter.getCustomParam(AppFileListConstants.CUSTOM_FILTER_IS_OWNER);
            Long orgId = Long.parseLong((String) formShowParameter.getCustomParam(AppFileListConstants.DEFAULT_FILTER_ORG_ID));
            QFilter queryQFilter = generateQFilterByParams(isOwner, recruitProcId, timeRangeType, orgId, queryType);
            getView().getPageCache().put("defaultQFilter", queryQFilter.toSerializedString());
            // the query type is only applied once
            formShowParameter.getCustomParams().remove(AppFileListConstants.CUSTOM_FILTER_QUERY_TYPE);
            getView().cacheFormShowParameter();
        }
    }

    /**
     * Looks up the helper for the query type and wraps its ids in an id-in filter. For example,
     * type 4 runs queryTobeArrangedAppFileIdList, while type 13 has no entry and yields an in
     * filter over an empty set.
     */
    private static QFilter generateQFilterByParams(boolean isOwner, Long recruitProcId, String timeRangeType, Long orgId,
                                                   Integer queryType) {
        QueryAppFileIdsFunction queryAppFileIdsFunction = GEN_DEF_QUERY_MAP.get(queryType);
        Collection<Long> appFileIds;
        if (queryAppFileIdsFunction != null) {
            appFileIds = queryAppFileIdsFunction.queryAppFileIds(isOwner, recruitProcId, timeRangeType, orgId);
        } else {
            appFileIds = Sets.newHashSet();
        }
        return new QFilter("id", "in", appFileIds);
    }


    /**
     * Adds a non-entity enum column whose items are the positions the user may see, built with
     * getPositionQFilter.
     */
    private void addPositionFilterColumn(FilterContainerInitArgs args) {
        List<FilterColumn> commonFilterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
        CommonBaseDataFilterColumn positionColumn = new CommonBaseDataFilterColumn();
        positionColumn.setCaption(new LocaleString(ResManager.loadKDString("\u5e94\u8058\u804c\u4f4d", "AppFileSearchList_0", "tsc-tspr-formplugin", new Object[0])));
        positionColumn.setFieldName(KEY_POSITION_ID);
        positionColumn.setEntityField(false);
        positionColumn.setDefaultValue("");
        positionColumn.setEntityType(EntityMetadataCache.getDataEntityType("tssrm_appfile_view"));

        List<ComboItem> combos = new ArrayList<>(16);
        setPositionFilterColItems(combos);
        positionColumn.setComboItems(combos);
        positionColumn.setType("enum");
        // insert right after the position status column
        int pos = 0;
        for (FilterColumn commonFilterColumn : commonFilterColumns) {
            pos++;
            if ("position.positionstatus".equals(commonFilterColumn.getFieldName())) {
                break;
            }
        }
        commonFilterColumns.add(pos, positionColumn);
    }

    /**
     * Builds one combo item per permitted position, using the position id as value and a caption
     * built from the number and the name.
     */
    private void setPositionFilterColItems(List<ComboItem> combos) {
        QFilter positionQFilter = getPositionQFilter();
        DynamicObject[] positions = AppFilePositionHelper.queryPositions(positionQFilter);
        for (DynamicObject position : positions) {
            ComboItem item = new ComboItem();
            String posNumber = position.getString("number");
            String fullPosName = "";
            // A position with an empty number gets an empty caption. Otherwise, number ABCDE123
            // with name Dev gives 123-Dev.
            if (!HRStringUtils.isEmpty(posNumber)) {
                // the first five characters of the number are dropped
                fullPosName = posNumber.substring(5) + "-" + position.getString("name");
            }
            item.setCaption(new LocaleString(fullPosName));
            item.setValue(position.getString("id"));
            combos.add(item);
        }
    }


    /**
     * Appends a multi-select label column whose items are the labels of the app-file and
     * outside-resume object types. Its selections reach the query only through handleCommonFilter.
     */
    private static void addLabelFilterColumn(FilterContainerInitArgs args) {
        List<FilterColumn> commonFilterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
        CommonBaseDataFilterColumn labelColumn = new CommonBaseDataFilterColumn();
        labelColumn.setCaption(new LocaleString(ResManager.loadKDString("\u6807\u7b7e", "AppFileSearchList_1", "tsc-tspr-formplugin", new Object[0])));
        labelColumn.setFieldName("candidatelabel.id");
        labelColumn.setEntityField(false);
        labelColumn.setMulti(true);
        labelColumn.setDefaultValue("");
        labelColumn.setEntityType(EntityMetadataCache.getDataEntityType("tssrm_appfile_view"));
        List<ComboItem> combos = new ArrayList<>(16);
        List<Long> tagObjTypeIds = Lists.newArrayList(LabelTagObjTypeEnum.APPFILE.getId(), LabelTagObjTypeEnum.OUT_RESUME.getId());
        DynamicObject[] labels = LabelDataHelper.getLabelsByObjType(tagObjTypeIds);
        for (DynamicObject label : labels) {
            ComboItem item = new ComboItem();
            // Caption is the label name plus the category suffix; for example, Java with category
            // A becomes Java(IL).
            item.setCaption(new LocaleString(label.getString("name") + LABEL_CATEGORY_MAP.get(label.getString("labelcategory"))));
            item.setValue(label.getString("id"));
            combos.add(item);
        }
        labelColumn.setComboItems(combos);
        labelColumn.setType("enum");
        commonFilterColumns.add(labelColumn);

    }


    /**
     * Takes default org, position and stage from custom params. Every other column without a
     * default gets an empty string, which isNotEmptyList and handleCommonFilter treat as no
     * selection.
     */
    private void setCommonFilterColumnsDefaultValue(FilterContainerInitArgs args) {
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String positionIdStr = TSCBaseUtils.getString((String) formShowParameter.getCustomParam(AppFileListConstants.DEFAULT_FILTER_POSITION_ID));
        String orgIdStr = TSCBaseUtils.getString((String) formShowParameter.getCustomParam(AppFileListConstants.DEFAULT_FILTER_ORG_ID));
        String stgIdStr = TSCBaseUtils.getString((String) formShowParameter.getCustomParam(AppFileListConstants.DEFAULT_FILTER_RECRUSTG_ID));
        for (FilterColumn commonFilterColumn : commonFilterColumns) {
            switch (commonFilterColumn.getFieldName()) {
                case "createorg.name":
                    commonFilterColumn.setDefaultValue(orgIdStr);
                    break;
                case KEY_POSITION_ID:
                    commonFilterColumn.setDefaultValue(positionIdStr);
                    break;
                case "recrustg.name":
                    commonFilterColumn.setDefaultValue(stgIdStr);
                    break;
                case "filestatus":
                    // The in-progress file status is the default only when the list is opened
                    // without a position, org or stage. A caller passing any of them sees files of
                    // every status.
                    if (HRStringUtils.isEmpty(positionIdStr) && HRStringUtils.isEmpty(orgIdStr) && HRStringUtils.isEmpty(stgIdStr)) {
                        commonFilterColumn.setDefaultValue(AppFileConstants.APP_FILE_STATUS_IN);
                    }
                    break;
                default:
                    if (commonFilterColumn.getDefaultValues() == null || commonFilterColumn.getDefaultValues().isEmpty()) {
                        commonFilterColumn.setDefaultValue("");
                    }
            }
        }
    }

    /**
     * Restricts to positions the current user is in charge of.
     */
    private void handleMyHandFilter(SetFilterEvent evt) {
        if (getIsMyCharge()) {
            Long userId = TSCRequestContext.getUserId();
            // Locale.ROOT with %d keeps the user id in plain ASCII digits inside the SQL subquery.
            String myHandFilterSql = String.format(Locale.ROOT, "select fid from t_tspr_posprin where fbasedataid = %d", userId);
            evt.getQFilters().add(QFilter.sqlExpress("position.manageinfo", "in", myHandFilterSql));
        }
    }

    /**
     * Replaces the label name filter of the scheme with a label filter.
     */
    private static void handleSchemeFilter(SetFilterEvent evt) {
        // Only the first candidatelabel.name filter is replaced, and it is set at the same index
        // so the order of the other filters is unchanged.
        for (int i = 0; i < evt.getQFilters().size(); i++) {
            QFilter qFilter = evt.getQFilters().get(i);
            if ("candidatelabel.name".equals(qFilter.getProperty())) {
                QFilter newCandidateSchameQfilter = AppFileListHelper.getLabelSchemaFilter(qFilter);
                evt.getQFilters().set(i, newCandidateSchameQfilter);
                break;
            }
        }
    }


    /**
     * A charge range of 1 limits files to positions whose principal is the current user. Selected
     * label ids are joined with empty ones dropped, so ["101","","205"] becomes 101,205. Labels
     * are skipped when the first value is empty.
     */
    private void handleCommonFilter(SetFilterEvent evt) {
        List<Object> chargeRanges = filterDataMap.get("chanrgrange");
        if (chargeRanges != null && !chargeRanges.isEmpty() && "1".equals(chargeRanges.get(0))) {
            Long userId = TSCRequestContext.getUserId();
            LOG.debug("change filter");
            QFilter chargeQFilter = new QFilter("position.manageinfo.posprin.fbasedataid", "=", userId);
            evt.getQFilters().add(chargeQFilter);
        }
        List<Object> candidateLabels = filterDataMap.get("candidatelabel.id");
        if (candidateLabels != null && !candidateLabels.isEmpty() && !candidateLabels.get(0).toString().isEmpty()) {
            String labelIdStr = candidateLabels.stream().map(Object::toString).filter(HRStringUtils::isNotEmpty).collect(Collectors.joining(","));
            AppFileListHelper.setCommonLabelQFilter(evt, labelIdStr);
        }
    }


    /**
     * Narrows each F7 lookup to valid choices. Stage and status lookups also store the ids they
     * found so setCommonStgFilterItems can sort by them.
     */
    @Override
    public void beforeF7Select(BeforeFilterF7SelectEvent f7SelectEvent) {
        if (filterDataMap.isEmpty()) {
            handleFilterValues();
        }
        if (KEY_POSITION_ID.equals(f7SelectEvent.getFieldName())) {
            f7SelectEvent.getQfilters().add(getPositionQFilter());
        } else if ("offerstatus.name".equals(f7SelectEvent.getFieldName())) {
            f7SelectEvent.getQfilters().add(getOfferStatusQFilter());
            f7SelectEvent.addCustomParam("notShowOfferValidateStatus", "1");
        } else if (f7SelectEvent.getFieldName().startsWith("candidatelabel")) {
            f7SelectEvent.getQfilters().add(LabelDataHelper.getLabelQfilter(Lists.newArrayList(LabelTagObjTypeEnum.APPFILE.getId(),
                    LabelTagObjTypeEnum.OUT_RESUME.getId())));
        } else if ("recrustg.id".equals(f7SelectEvent.getFieldName())) {
            try {
                LOG.info("AppFileSearchList.beforeF7Select.recrustg.id");
                if (positionId != 0L) {
                    currFilterStgIds = AppFilePositionHelper.queryPosProcStageIdList(positionId);
                    f7SelectEvent.getQfilters().add(new QFilter("id", "in", currFilterStgIds));
                } else {
                    // The always-false condition 1 != 1 makes the stage lookup empty until a
                    // position is chosen.
                    f7SelectEvent.getQfilters().add(new QFilter("1", "!=", 1));
                }
            } catch (Exception e) {
                LOG.info(e.getMessage());
            }
        } else if ("recrustat.id".equals(f7SelectEvent.getFieldName())) {
            try {
                LOG.info("AppFileSearchList.beforeF7Select.recrustat.id");
                // Statuses belong to a position's process stage, so both ids are needed; otherwise
                // the lookup is forced empty.
                if (positionId != 0L && stgId != 0L) {
                    currFilterStatusIds = AppFilePositionHelper.queryPosProcStageStatusIdList(positionId, stgId);
                    f7SelectEvent.getQfilters().add(new QFilter("id", "in", currFilterStatusIds));
                } else {
                    f7SelectEvent.getQfilters().add(new QFilter("1", "!=", 1));
                }
            } catch (Exception e) {
                LOG.info(e.getMessage());
            }
        }
    }


    /**
     * Starts from positions whose status is not B, then narrows by create org, by admin org, and
     * by the charge range or security level. The same filter serves the position combo items and
     * the position F7.
     */
    private QFilter getPositionQFilter() {
        QFilter positionQfilter = new QFilter("positionstatus", "!=", "B");

        positionOrgFilter(positionQfilter, "createorg.id", "createorg", getView().getPageCache(), "position.createorg");

        positionOrgFilter(positionQfilter, "adminorgs", "adminorgs.fbasedataid", getPageCache(), "adminorg");

        positionChargeFilter(positionQfilter);
        return positionQfilter;
    }

    /**
     * In my-charge mode only positions where the user is principal are kept. Otherwise a non-super
     * user with a security level is limited by it, and that level id is cached under
     * positionSecLevel.
     */
    private void positionChargeFilter(QFilter positionQfilter) {
        Long currUserId = TSCRequestContext.getUserId();
        if (getIsMyCharge()) {
            positionQfilter.and(new QFilter("manageinfo.posprin.fbasedataid", "=", currUserId));
        } else {
            // non-administrators only see positions allowed by their security level
            if (!PermissionServiceHelper.isSuperUser(currUserId)) {
                Long secLevelId = AppFileRightHelper.getUserSecLevelId(currUserId);
                if (secLevelId != null) {
                    positionQfilter.and(AppFileRightHelper.getPostionSecLevelQFilter(secLevelId, currUserId));
                    this.getPageCache().put("positionSecLevel", Long.toString(secLevelId));
                }
            }
        }
    }


    /**
     * A page-cache value of 1 takes precedence. Otherwise the first charge-range value in
     * filterDataMap decides.
     */
    private boolean getIsMyCharge() {
        String chargeRange = this.getPageCache().get("chanrgrange");
        if ("1".equals(chargeRange)) {
            return true;
        }
        List<Object> chargeRanges = filterDataMap.get("chanrgrange");
        return isNotEmptyList(chargeRanges) && "1".equals(chargeRanges.get(0));
    }

    /**
     * filterKey names the filterDataMap entry, orgProperty the position property to match, and
     * cacheKey both the page-cache key and the kind of permission lookup.
     */
    private void positionOrgFilter(QFilter positionQFilter, String filterKey, String orgProperty, IPageCache pageCache, String cacheKey) {
        List<Object> createOrgs = filterDataMap.get(filterKey);
        if (isNotEmptyList(createOrgs)) {
            // Org values picked in the filter take precedence and must be numeric strings.
            // Otherwise the authorized org ids are read from the page cache, or computed once and
            // cached under cacheKey.
            positionQFilter.and(new QFilter(orgProperty, "in", createOrgs.stream().map(org -> Long.parseLong((String) org)).collect(Collectors.toList())));
        } else {
            String createOrgIdsStr = pageCache.get(cacheKey);
            List<Long> positionRightOrgIds = null;
            if (HRStringUtils.isNotEmpty(createOrgIdsStr)) {
                // Authorized organization ID
                positionRightOrgIds = SerializationUtils.fromJsonStringToList(createOrgIdsStr, Long.class);
            } else {
                if ("position.createorg".equals(cacheKey)) {
                    positionRightOrgIds = AppFileRightHelper.getAllPermOrg("tssrm", "tssrm_position_add", TSCRequestContext.getUserId(), "47150e89000000ac");
                } else if ("adminorg".equals(cacheKey)) {
                    // Super users get no admin-org restriction, and nothing is cached for them.
                    if (PermissionServiceHelper.isSuperUser(TSCRequestContext.getUserId())) {
                        // administrators are not restricted by admin org
                        return;
                    }
                    positionRightOrgIds = TSCBizDataPermService.getUserAdminOrgList(TSCRequestContext.getUserId(), "tssrm", "tssrm_position_add", "47150e89000000ac", "adminorg", Collections.emptyMap());
                }
            }
            positionQFilter.and(new QFilter(orgProperty, "in", positionRightOrgIds));
            // Caching the org ids lets later calls in the same page skip the permission service;
            // an existing cached value is written back unchanged.
            pageCache.put(cacheKey, SerializationUtils.toJsonString(positionRightOrgIds));
        }
    }

    /**
     * Stage choices are the stages of the chosen position's process, ordered by creation time. The
     * ids are kept for combo sorting, and with no position the list is forced empty.
     */
    private void limitStageFilter(SetFilterEvent args) {
        if (positionId != 0L) {
            currFilterStgIds = AppFilePositionHelper.queryPosProcStageIdList(positionId);
            args.getQFilters().add(new QFilter("id", "in", currFilterStgIds));
            args.setOrderBy("createtime");
        } else {
            args.getQFilters().add(new QFilter("1", "!=", 1));
        }
    }

    /**
     * Status choices need both a position and a stage, with the ids kept for sorting as for
     * stages.
     */
    private void limitStatusFilter(SetFilterEvent args) {
        if (positionId != 0L && stgId != 0L) {
            currFilterStatusIds = AppFilePositionHelper.queryPosProcStageStatusIdList(positionId, stgId);
            args.getQFilters().add(new QFilter("id", "in", currFilterStatusIds));
            args.setOrderBy("createtime");
        } else {
            args.getQFilters().add(new QFilter("1", "!=", 1));
        }
    }

    private static QFilter getOfferStatusQFilter() {
        // Keeps only offer statuses whose index is not 0, for both the column list and the F7.
        return new QFilter("index", "<>", 0);
    }

    /**
     * Rebuilds filterDataMap from the container's cached values of its other filters. When those
     * hold as many collections as the saved snapshot has entries, the current values are used;
     * otherwise the snapshot is copied. Dependent values are then cleared, the ids derived, and
     * the snapshot refreshed for the next call.
     */
    private void handleFilterValues() {
        FilterContainer fc = this.getControl("filtercontainerap");
        FilterKeyValueCollections otherFilterValues = fc.getCachedFilterValues().getOtherFilterValues();
        if (otherFilterValues != null) {
            String lastFilterDataJsonStr = this.getPageCache().get(KEY_LASTFILTERDATA);
            if (HRStringUtils.isNotEmpty(lastFilterDataJsonStr)) {
                lastFilterDataMap = SerializationUtils.fromJsonString(lastFilterDataJsonStr, Map.class);
            }
            if (lastFilterDataMap.size() == otherFilterValues.getFilterValueCollection().size()) {
                for (FilterKeyValueCollection filterKeyValueCollection : otherFilterValues.getFilterValueCollection()) {
                    List<FilterKeyValue> filterKeyValues = filterKeyValueCollection.getFilterKeyValues();
                    ListViewUtils.handleFilterKeyValue(filterKeyValues, filterDataMap);
                }
            } else {
                filterDataMap.putAll(lastFilterDataMap);
            }
            clearFilterData();
            loadPositionIdAndStgId();
            this.getPageCache().put(KEY_LASTFILTERDATA, SerializationUtils.toJsonString(filterDataMap));
        }
    }

    /**
     * Sorts the stage and status combo items in process order.
     */
    private void setCommonStgFilterItems(FilterContainerInitArgs args) {
        // Sorting only happens when stage ids were loaded earlier by limitStageFilter or
        // beforeF7Select. The stage column is expected at index 4 and the status column at index
        // 5, and each is checked by type and field prefix before sorting.
        if (currFilterStgIds != null && !currFilterStgIds.isEmpty()) {
            FilterColumn stgFilterColumn = args.getCommonFilterColumns().get(4);
            if (stgFilterColumn instanceof CommonBaseDataFilterColumn && stgFilterColumn.getFieldName()
                    .startsWith("recrustg")) {
                CommonBaseDataFilterColumn filterCol = (CommonBaseDataFilterColumn) stgFilterColumn;
                filterComboItemSort(filterCol.getComboItems(), currFilterStgIds);
            }
            if (currFilterStatusIds != null && !currFilterStatusIds.isEmpty()) {
                FilterColumn statFilterColumn = args.getCommonFilterColumns().get(5);
                if (statFilterColumn instanceof CommonBaseDataFilterColumn && statFilterColumn.getFieldName()
                        .startsWith("recrustat")) {
                    CommonBaseDataFilterColumn filterCol = (CommonBaseDataFilterColumn) statFilterColumn;
                    filterComboItemSort(filterCol.getComboItems(), currFilterStatusIds);
                }
            }
        }
    }

    /**
     * For each sort id in turn, any later item with that value is swapped into slot i. For
     * example, items [c,a,b] sorted by [a,b,c] become [a,c,b] after i=0 and [a,b,c] after i=1.
     * Items whose id is absent stay where the swaps leave them.
     */
    private void filterComboItemSort(List<ComboItem> items, List<Long> sortValues) {
        for (int i = 0; i < sortValues.size(); i++) {
            for (int j = i + 1; j < items.size(); j++) {
                if (sortValues.get(i).toString().equals(items.get(j).getValue())) {
                    Collections.swap(items, i, j);
                }
            }
        }
    }


    /**
     * Only the first value of each filter is used, and an empty string leaves the current id
     * unchanged. Values must be numeric strings.
     */
    private void loadPositionIdAndStgId() {
        List<Object> posObjects = filterDataMap.get(KEY_POSITION_ID);
        if (posObjects != null && !posObjects.isEmpty()) {
            String value = (String) posObjects.get(0);
            if (HRStringUtils.isNotEmpty(value)) {
                positionId = Long.parseLong(value);
            }
        }
        List<Object> stgObjects = filterDataMap.get("recrustg.id");
        if (stgObjects != null && !stgObjects.isEmpty()) {
            String value = (String) stgObjects.get(0);
            if (HRStringUtils.isNotEmpty(value)) {
                stgId = Long.parseLong(value);
            }
        }

    }


    /**
     * Clears dependent filter values when the filter they depend on has changed.
     */
    private void clearFilterData() {
        if (lastFilterDataMap != null && !lastFilterDataMap.isEmpty()) {
            // Changing the charge range, create org or admin org clears the position filter. The
            // lists are cleared in place, so a cleared position then differs from the snapshot and
            // clears the stage, which in turn clears the status.
            if (!HRObjectUtils.equals(lastFilterDataMap.get("chanrgrange"), filterDataMap.get("chanrgrange"))
                    || !HRObjectUtils.equals(lastFilterDataMap.get("createorg.id"), filterDataMap.get("createorg.id"))
                    || !HRObjectUtils.equals(lastFilterDataMap.get("adminorg.id"), filterDataMap.get("adminorg.id"))) {
                List<Object> positionFilters = filterDataMap.get("position.id");
                clearList(positionFilters);
            }
            if (!HRObjectUtils.equals(lastFilterDataMap.get("position.id"), filterDataMap.get("position.id"))) {
                List<Object> stgFilters = filterDataMap.get("recrustg.id");
                clearList(stgFilters);
            }
            if (!HRObjectUtils.equals(lastFilterDataMap.get("recrustg.id"), filterDataMap.get("recrustg.id"))) {
                List<Object> stsFilters = filterDataMap.get("recrustat.id");
                clearList(stsFilters);
            }
        }

    }

    /**
     * Clears in place, so the map keeps its key with an empty list rather than losing the entry.
     */
    private static void clearList(List<Object> list) {
        if (list != null) {
            list.clear();
        }
    }

    /**
     * A list whose first value is an empty string counts as empty, matching the empty defaults set
     * on filter columns.
     */
    private static boolean isNotEmptyList(List<Object> list) {
        return list != null && !list.isEmpty() && !"".equals(list.get(0));
    }

    /**
     * Shape shared by the helper methods in GEN_DEF_QUERY_MAP: the owner flag, recruit process,
     * time range and org in, app file ids out.
     */
    interface QueryAppFileIdsFunction {

        Collection<Long> queryAppFileIds(boolean isOwner, Long recruitProcId, String timeRangeType, Long orgId);
    }
}

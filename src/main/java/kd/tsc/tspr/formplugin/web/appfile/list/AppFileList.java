/*
 * List plugin for application files that turns five per-row filter-feedback counts and extra
 * lookups into display values for special columns, and opens detail pages when those columns are
 * clicked. The custom data provider's getData first fills colMap and operationVisibleTuple from
 * the current process and stage and adds hidden source fields. beforePackageData then builds the
 * feedback icon data, flow lock data and suspect-duplicate data for the page, and packageData
 * formats each cell from them. Flow lock and suspect maps are also written to the page cache as
 * JSON, and the click handlers read them from there. afterBindData applies the button visibility
 * collected in operationVisibleTuple.
 */
package kd.tsc.tspr.formplugin.web.appfile.list;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseList;
import kd.tsc.tspr.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFileSRHelper;
import kd.tsc.tspr.common.constants.appfile.AppFileListConstants;
import kd.tsc.tspr.common.constants.appfile.AppFileOperateEnum;
import kd.tsc.tsrbd.business.domain.label.service.LabelDataHelper;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 申请简历的列表插件
 */
public class AppFileList extends HRCoreBaseList {
    private static final Log logger = LogFactory.getLog(AppFileList.class);

    /**
     * Feedback types 1 to 5; a type's value minus one is its index in FILTER_FEEDBACK_KEYS and
     * FILTER_FIELDS.
     */
    private static final Integer[] FILTER_FEEDBACK_VALUES = new Integer[]{1, 2, 3, 4, 5};

    /**
     * Display keys for feedback counts, index-aligned with FILTER_FIELDS and
     * FILTER_FEEDBACK_PIC_KEYS.
     */
    private static final String[] FILTER_FEEDBACK_KEYS = new String[]{
            "fifbnum1", "fifbnum2", "fifbnum3", "fifbnum4", "fifbnum5"};

    /**
     * Display keys for feedback icons; getRowMap stores a feedback type value under these rather
     * than a count.
     */
    private static final String[] FILTER_FEEDBACK_PIC_KEYS = new String[]{
            "fifbpic1", "fifbpic2", "fifbpic3", "fifbpic4", "fifbpic5"};

    // 职位名称和职位编号组合列名（非实际字段名）
    private static final String POSITION_NUMBER_NAME = "positionnumbername";
    // 职位名称实际字段名
    private static final String FIELD_POSITION_NAME = "position.name";
    // 职位编号实际字段名
    private static final String FIELD_POSITION_NUMBER = "position.number";

    // 疑似相同简历特殊列名
    private static final String COL_SIMILARRES = "similarres";
    //简历画像列名
    private static final String COL_PORTRAIT = "portrait";

    /**
     * Any column whose key starts with this prefix, counts and icons alike, is served from
     * packData.
     */
    private static final String COL_FIFB = "fifb";

    /**
     * Source count fields read from each row, index-aligned with FILTER_FEEDBACK_KEYS, so
     * nofkfilterfknum feeds fifbnum1 and tfposfilterfknum feeds fifbnum5.
     */
    private static final String[] FILTER_FIELDS = new String[]{
            "nofkfilterfknum", "suitfilterfknum", "nosuitfilterfknum", "pendfilterfknum", "tfposfilterfknum"};
    private static final String KEY_STDRSM_DATASTATUS = "stdrsm.datastatus";

    // 行ID，反馈图形数据
    private final Map<Long, Map<String, String>> packData = new HashMap<>(30);

    // 候选人库简历ID，是否疑似相同简历
    private Map<Long, Boolean> suspectData;

    // 申请简历ID，流程锁定信息
    private Map<Long, String> flowLockData;

    // 候选人列表操作栏可见字段，候选人按钮可见操作项
    private final Map<String, Integer> colMap = Maps.newHashMap();
    /**
     * Left holds control keys to show and right holds keys to hide; handleOpBtnsAndFields fills
     * both and setOperationBtnVisible applies them.
     */
    private final Pair<Collection<String>, Collection<String>> operationVisibleTuple =
            Pair.of(Sets.newHashSet(), Sets.newHashSet());

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BillList billList = this.getControl("billlistap");
        // 批量设置列字段
        // Column visibility is rebuilt into a fresh map from the current process and stage each
        // time the listener fires.
        billList.addListFieldsControlListeners(evt -> {
            // Index 0 is the process id and index 1 the stage id, as handleOpBtnsAndFields also
            // reads them.
            long[] procInfoArr = AppFileListHelper.getProcIdAndStgId(this);
            Map<String, Integer> tplAllColMap = Maps.newHashMapWithExpectedSize(128);
            // handle field
            AppFileListHelper.handleFieldVisible(procInfoArr[0], procInfoArr[1], tplAllColMap);
            // 批量操作列表列
            AppFileListHelper.setListFieldVisible(billList, tplAllColMap);
        });
    }

    @Override
    public void beforePackageData(BeforePackageDataEvent evt) {
        logger.debug("start get listdata");
        ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
        DynamicObjectCollection pageData = evt.getPageData();
        // Per row id, maps each fifbnumN key to the count in the matching FILTER_FIELDS column.
        Map<Long, Map<String, Integer>> dataMap = Maps.newHashMapWithExpectedSize(pageData.size());
        for (DynamicObject pageDatum : pageData) {
            Map<String, Integer> map =
                    Maps.newHashMapWithExpectedSize(FILTER_FIELDS.length);
            long rowId = pageDatum.getLong("id");
            for (int i = 0; i < FILTER_FIELDS.length; i++) {
                map.put(FILTER_FEEDBACK_KEYS[i], pageDatum.getInt(FILTER_FIELDS[i]));
            }
            dataMap.put(rowId, map);
        }

        // 构造图形
        for (Map.Entry<Long, Map<String, Integer>> rowDataEntry : dataMap.entrySet()) {
            // Rows are keyed by id, so a row that appears again replaces its earlier icon data.
            packData.put(rowDataEntry.getKey(), getRowMap(rowDataEntry.getValue()));
        }
        // 流程状态
        flowLockData = AppFileFlowLockHelper.getFlowLockData(pageData);
        // 疑似相同简历
        suspectData = Maps.newHashMap();
        // In lookup mode no suspect query is made, so the map stays empty and every similarres
        // cell shows "0".
        if (!listShowParameter.isLookUp()) {
            List<Long> stdRsmIds = pageData.stream().map(row -> row.getLong("stdrsm.id")).collect(Collectors.toList());
            suspectData.putAll(AppFileSRHelper.getSuspectData(stdRsmIds));
        }

        // JSON object keys are strings, so the click handlers look up ids with String.valueOf.
        getPageCache().put(COL_SIMILARRES, SerializationUtils.toJsonString(suspectData));
        getPageCache().put("flowlockstatus", SerializationUtils.toJsonString(flowLockData));
        // The flag is cached only when passed as a String; packageData later compares it with
        // "unShowLabel".
        Object unShowLabel = listShowParameter.getCustomParam(AppFileListConstants.KEY_UN_SHOW_LABEL);
        if (unShowLabel instanceof String) {
            getPageCache().put(AppFileListConstants.KEY_UN_SHOW_LABEL, String.valueOf(unShowLabel));
        }
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        DynamicObject rowData = evt.getRowData();
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
        String fieldKey = columnDesc.getFieldKey();
        // A row id missing from packData leaves the cell unformatted.
        if (fieldKey.startsWith(COL_FIFB)) {
            Long id = rowData.getLong("id");
            Map<String, String> rowMap = packData.get(id);
            if (rowMap != null) {
                evt.setFormatValue(rowMap.get(fieldKey));
            }
        } else if (POSITION_NUMBER_NAME.equals(fieldKey)) {
            // Example: number "ABCDE0012" with name "Dev" gives "0012-Dev"; a null number or one
            // of five characters or fewer gives "-Dev".
            String posNumber = rowData.getString(FIELD_POSITION_NUMBER);
            String noPrefixNumber;
            // 去掉职位编号的前5位前缀
            if (posNumber != null && posNumber.length() > 5) {
                noPrefixNumber = posNumber.substring(5);
            } else {
                noPrefixNumber = "";
            }
            evt.setFormatValue(noPrefixNumber + "-" + rowData.getString(FIELD_POSITION_NAME));
        } else if (COL_SIMILARRES.equals(fieldKey)) {
            Long stdRsmId = rowData.getLong("stdrsm.id");
            // A null or false entry, including every row in lookup mode, shows "0".
            if (Boolean.TRUE.equals(suspectData.get(stdRsmId))) {
                evt.setFormatValue("1");
            } else {
                evt.setFormatValue("0");
            }
        } else if ("filterstatus".equals(fieldKey)) {
            evt.setFormatValue("");
        } else if ("flowlockstatus".equals(fieldKey)) {
            // 流程结果
            Long appFileId = rowData.getLong("id");
            // Rows without lock info get null from the map.
            evt.setFormatValue(flowLockData.get(appFileId));
        } else if ("blackliststatus".equals(fieldKey)) {
            // Only blacklisted rows get "1"; any other status leaves the cell untouched.
            if (ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(rowData.getString(KEY_STDRSM_DATASTATUS))) {
                evt.setFormatValue("1");
            }
        } else if (COL_PORTRAIT.equals(fieldKey)) {
            String showLabel = getPageCache().get(AppFileListConstants.KEY_UN_SHOW_LABEL);
            // 不显示标签时画像列置为0
            if ("unShowLabel".equals(showLabel)) {
                evt.setFormatValue("0");
            } else {
                evt.setFormatValue("1");
            }
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The clicked row's primary key is the application file id used by every branch below.
        BillList list = (BillList) args.getHyperLinkClickEvent().getSource();
        ListSelectedRow selectedRow = list.getCurrentSelectedRowInfo();
        Long appFileId = (Long) selectedRow.getPrimaryKeyValue();
        String fieldName = args.getFieldName();
        // Each matched column cancels the default hyperlink action before running its own
        // handling.
        if ("qacheckresult".equals(fieldName)) {
            args.setCancel(true);
            showQACheckDetailPage(appFileId);
        } else if ("blackliststatus".equals(fieldName)) {
            args.setCancel(true);
            AppFileHelper.queryOne(appFileId);
        } else if (COL_SIMILARRES.equals(fieldName)) {
            // 相同简历列表
            args.setCancel(true);
            clickSimilarColumn(appFileId);
        } else if ("flowlockstatus".equals(fieldName)) {
            // 点击了流程列
            args.setCancel(true);
            clickFlowColumn(appFileId);
        } else if (COL_PORTRAIT.equals(fieldName)) {
            // 点击了简历画像列
            args.setCancel(true);
            // The portrait page is keyed by the file's appres id, so the file is loaded first.
            DynamicObject appFile = AppFileHelper.queryOne(appFileId);
            long rsmId = appFile.getLong("appres.id");
            LabelDataHelper.showAppRsmPortraitPage(this.getView(), rsmId, LabelTagObjTypeEnum.OUT_RESUME.getId());
        } else if (fieldName.startsWith("fifb")) {
            // 点击了反馈图标
            args.setCancel(true);
            clickRowHandle(fieldName, appFileId);
        }
    }

    // 创建筛选后的候选人反馈图形
    private static Map<String, String> getRowMap(Map<String, Integer> rowData) {
        // Works on the five fifbnumN counts; for example counts 0, 3, 0, 1, 0 give fifbvals [2,
        // 4], so fifbpic1="2", fifbnum1="3", fifbpic2="4", fifbnum2="1" and positions 3 to 5 are
        // empty strings.
        Map<String, String> rowMap = new HashMap<>(16);
        List<Integer> fifbvals = new ArrayList<>(FILTER_FEEDBACK_VALUES.length);
        Collections.addAll(fifbvals, FILTER_FEEDBACK_VALUES);
        // Walks backwards so removing by index never shifts the positions of entries still to be
        // checked; i is an int, so remove(int) removes by index, not by value.
        for (int i = FILTER_FEEDBACK_KEYS.length - 1; i >= 0; i--) {
            Integer filterNum = rowData.get(FILTER_FEEDBACK_KEYS[i]);
            // A zero or missing count means that feedback type is dropped and later types move
            // left to fill its slot.
            if ((filterNum == null) || (filterNum == 0)) {
                fifbvals.remove(i);
            }
        }
        for (int i = 0; i < FILTER_FEEDBACK_KEYS.length; i++) {
            if (i < fifbvals.size()) {
                rowMap.put(FILTER_FEEDBACK_PIC_KEYS[i], String.valueOf(fifbvals.get(i)));
                // The count comes from the original key of that type, since fifbvals.get(i) minus
                // one is its original index.
                rowMap.put(FILTER_FEEDBACK_KEYS[i],
                        String.valueOf(rowData.get(FILTER_FEEDBACK_KEYS[fifbvals.get(i) - 1])));
            } else {
                //将没有的反馈信息置为空字符串
                rowMap.put(FILTER_FEEDBACK_PIC_KEYS[i], "");
                rowMap.put(FILTER_FEEDBACK_KEYS[i], "");
            }
        }
        return rowMap;
    }

    // 点击了反馈图形
    private void clickRowHandle(String focusField, Long clickId) {
        // Reloads the file and rebuilds the same compacted icon layout as getRowMap gave the list,
        // so the clicked position maps to the same feedback type.
        DynamicObject appFile = AppFileHelper.queryOne(clickId);
        Map<String, Integer> rowData = Maps.newHashMapWithExpectedSize(FILTER_FIELDS.length);
        for (int i = 0; i < FILTER_FIELDS.length; i++) {
            rowData.put(FILTER_FEEDBACK_KEYS[i], appFile.getInt(FILTER_FIELDS[i]));
        }
        // fifbnumN 与 fifbpicN 同一位置，图形的值为反馈类型
        String feedbackType = getRowMap(rowData).get("fifbpic" + focusField.substring(focusField.length() - 1));
        // An empty slot has no feedback behind it, so nothing opens.
        if (HRStringUtils.isNotEmpty(feedbackType)) {
            ListShowParameter showParameter = new ListShowParameter();
            showParameter.setFormId("tspr_filterfeedbacklist");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCustomParam("appFileId", clickId);
            // The type is passed as an Integer parsed from the stored string.
            showParameter.setCustomParam("feedbackType", Integer.valueOf(feedbackType));
            getView().showForm(showParameter);
        }
    }

    // 点击流程结果列
    private void clickFlowColumn(Long clickId) {
        // Reads the copy cached by beforePackageData, not the flowLockData field.
        String flowLockDataStr = getPageCache().get("flowlockstatus");
        if (HRStringUtils.isNotEmpty(flowLockDataStr)) {
            Map<String, String> currFlowLockDataMap =
                    SerializationUtils.fromJsonString(flowLockDataStr, Map.class);
            // Opens the lock info page only for files that have non-empty lock text.
            if (HRStringUtils.isNotEmpty(currFlowLockDataMap.get(String.valueOf(clickId)))) {
                AppFileFlowLockHelper.showFlowLockInfoPage(clickId, getView());
            }
        }
    }

    // 点击疑似相同简历列
    private void clickSimilarColumn(Long appFileId) {
        // The cached map is keyed by candidate-pool resume id, so the file is queried to get its
        // stdrsm id.
        String suspectDataStr = getPageCache().get(COL_SIMILARRES);
        if (HRStringUtils.isNotEmpty(suspectDataStr)) {
            Map<String, Boolean> currSuspectDataMap =
                    SerializationUtils.fromJsonString(suspectDataStr, Map.class);
            DynamicObject appFile = AppFileHelper.queryOne(appFileId);
            long stdRsmId = appFile.getLong("stdrsm.id");
            if (Boolean.TRUE.equals(currSuspectDataMap.get(String.valueOf(stdRsmId)))) {
                AppFileSRHelper.showSimilarPage(appFileId, getView());
            }
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        BillList billList = this.getControl("billlistap");
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        // Replaces the list's data provider so each page fetch first refreshes visibility state
        // and the fields packageData depends on.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                logger.debug("start get listData");
                // Runs before super.getData so colMap and operationVisibleTuple reflect the
                // current process and stage.
                handleOpBtnsAndFields();
                // Adds these fields before the query so the rows carry the values packageData and
                // beforePackageData read even when no such column is shown.
                loadOtherMustFields();
                setColumnVisible();
                return super.getData(start, limit);
            }

            private void setColumnVisible() {
                // 被选择不用控制
                if (!listShowParameter.isLookUp() && !colMap.isEmpty()) {
                    List<Map<String, Object>> listFieldsControlColumns = billList.getListFieldsControlColumns();
                    // When the list already has list-field control columns, colMap is not applied
                    // here.
                    if (listFieldsControlColumns == null || listFieldsControlColumns.isEmpty()) {
                        AppFileListHelper.setListFieldVisible(billList, colMap);
                    }
                }
            }

            private void loadOtherMustFields() {
                // Needed by the combined positionnumbername column.
                ListField posName = new ListField(FIELD_POSITION_NAME);
                posName.setFieldName(FIELD_POSITION_NAME);
                this.getListFields().add(posName);
                ListField posNumber = new ListField(FIELD_POSITION_NUMBER);
                posNumber.setFieldName(FIELD_POSITION_NUMBER);
                this.getListFields().add(posNumber);
                // Read by the blackliststatus column.
                ListField stdRsmDataStatus = new ListField(KEY_STDRSM_DATASTATUS);
                stdRsmDataStatus.setFieldName(KEY_STDRSM_DATASTATUS);
                this.getListFields().add(stdRsmDataStatus);
                // 反馈字段
                for (String field : FILTER_FIELDS) {
                    ListField listField = new ListField(field);
                    listField.setFieldName(field);
                    this.getListFields().add(listField);
                }
            }
        });
    }

    @Override
    public void afterBindData(EventObject evt) {
        // Runs after binding so the visibility collected during getData is applied to the toolbar.
        setOperationBtnVisible();
    }

    private void setOperationBtnVisible() {
        // Hides first and then shows, so a key in both sets ends up visible.
        getView().setVisible(Boolean.FALSE, operationVisibleTuple.getRight().toArray(new String[0]));
        getView().setVisible(Boolean.TRUE, operationVisibleTuple.getLeft().toArray(new String[0]));
        boolean hasAddRsm = operationVisibleTuple.getRight().contains(AppFileOperateEnum.OPENFILLRESADD.getCtrlKey());
        boolean showAnalysisRsm = operationVisibleTuple.getLeft().contains(AppFileOperateEnum.ANALYSISRESADD.getCtrlKey());
        // The fallback analysis button shows only when the fill-in add button is hidden and the
        // analysis add button is allowed.
        getView().setVisible(hasAddRsm && showAnalysisRsm, "baranalysisresadd1");

        Boolean hasAddTag = operationVisibleTuple.getRight().contains(AppFileOperateEnum.ADDTAG.getCtrlKey());
        Boolean showRmTag = operationVisibleTuple.getLeft().contains(AppFileOperateEnum.REMOVETAG.getCtrlKey());
        // Likewise barremovetag1 needs add-tag hidden and remove-tag allowed.
        getView().setVisible(hasAddTag && showRmTag, "barremovetag1");

        Boolean hasTpTag = operationVisibleTuple.getRight().contains(AppFileOperateEnum.TRANSFERPOS.getCtrlKey());
        Boolean showSaveTalentTag = operationVisibleTuple.getLeft().contains(AppFileOperateEnum.SAVETALENT.getCtrlKey());
        // Likewise barsavetalent1 needs transfer-position hidden and save-talent allowed.
        getView().setVisible(hasTpTag && showSaveTalentTag, "barsavetalent1");

        boolean hasHireOkTag = operationVisibleTuple.getRight().contains(AppFileOperateEnum.HIRERECOMEND.getCtrlKey());
        boolean hasHireJobRankTag = operationVisibleTuple.getRight().contains(AppFileOperateEnum.HIREJOBRANK.getCtrlKey());
        boolean hasHireSalaryTag = operationVisibleTuple.getRight().contains(AppFileOperateEnum.HIRESALARY.getCtrlKey());
        // The hire buttons step down in order: with recommend hidden, job rank shows unless it too
        // is hidden, and salary shows only when recommend and job rank are both hidden.
        getView().setVisible(hasHireOkTag && !hasHireJobRankTag, "barhirejobrank1");
        getView().setVisible(hasHireOkTag && hasHireJobRankTag && !hasHireSalaryTag, "barhiresalary1");
    }

    private void handleOpBtnsAndFields() {
        // 当前节点
        long[] procInfoArr = AppFileListHelper.getProcIdAndStgId(this);
        long procId = procInfoArr[0];
        long stgId = procInfoArr[1];
        // The helper writes its results into colMap and operationVisibleTuple, which
        // setColumnVisible and setOperationBtnVisible read later.
        AppFileListHelper.handleOperateBtnAndField(procId, stgId, colMap, operationVisibleTuple);
    }

    private void showQACheckDetailPage(Long appFileId) {
        // Opens the QA check detail form as a modal for the clicked file.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tspr_qacheckdetail");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        //传递申请简历ID标识
        showParameter.setCustomParam("appFileId", appFileId);
        this.getView().showForm(showParameter);
    }


}

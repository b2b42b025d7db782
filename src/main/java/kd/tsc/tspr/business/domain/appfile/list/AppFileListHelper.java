/*
 * Adapts the candidate list to the recruitment stage of the chosen position. putProcInfoToCache
 * stores the position's process id and the stage id in the page cache; later calls read them back
 * and look up that stage's field and operation settings, which decide which columns show and which
 * operation buttons are shown, hidden or refused on click. It also refreshes operation pages
 * opened from the list, caps the selection size and turns label conditions into filters on
 * candidate ids.
 */
package kd.tsc.tspr.business.domain.appfile.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.business.domain.appfile.operation.AppFileOperateService;
import kd.tsc.tspr.common.constants.appfile.AppFileOperateEnum;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 候选人列表：当前职位的招聘流程和阶段，阶段配置的列表字段和操作。
 * 阶段未配置的字段和操作不隐藏，未选职位或阶段时不隐藏任何字段和操作。
 */
public class AppFileListHelper {
    private static final String KEY_PROC_INFO = "procinfo";
    private static final String ENTITY_STG_LIST_FIELD = "tspr_stglistfield";
    private static final String ENTITY_STG_OPERATION = "tspr_stgoperation";

    // 职位的招聘流程和阶段放入页面缓存
    public static void putProcInfoToCache(AbstractListPlugin plugin, long positionId, long stgId) {
        DynamicObject position = new HRBaseServiceHelper("tspr_position").queryOne(positionId);
        // A position that is not found stores process id 0.
        long procId = position == null ? 0L : position.getLong("recruproc.id");
        // Stored as a JSON array so getProcIdAndStgId reads both ids back; a later call replaces
        // the pair.
        plugin.getPageCache().put(KEY_PROC_INFO, SerializationUtils.toJsonString(new long[]{procId, stgId}));
    }

    // [招聘流程ID, 阶段ID]，没有时为 0
    public static long[] getProcIdAndStgId(AbstractListPlugin plugin) {
        String procInfo = plugin.getPageCache().get(KEY_PROC_INFO);
        return procInfo == null ? new long[]{0L, 0L} : SerializationUtils.fromJsonString(procInfo, long[].class);
    }

    // 阶段配置的列表字段：字段 -> 1 显示，0 隐藏
    public static void handleFieldVisible(long procId, long stgId, Map<String, Integer> colMap) {
        // Only fields configured for the stage are written; other colMap entries keep the caller's
        // values.
        queryStgVisible(ENTITY_STG_LIST_FIELD, "fieldkey", procId, stgId).forEach((key, visible) -> colMap.put(key, visible ? 1 : 0));
    }

    public static void setListFieldVisible(BillList billList, Map<String, Integer> colMap) {
        List<Map<String, Object>> columns = new ArrayList<>(colMap.size());
        // Each entry becomes a column setting, visible only for the value 1.
        colMap.forEach((key, visible) -> columns.add(Map.of("key", key, "visible", visible == 1)));
        billList.setListFieldsControlColumns(columns);
    }

    // 列表字段，以及阶段允许的操作按钮（左）和不允许的操作按钮（右）
    public static void handleOperateBtnAndField(long procId, long stgId, Map<String, Integer> colMap,
            Pair<Collection<String>, Collection<String>> operationVisibleTuple) {
        handleFieldVisible(procId, stgId, colMap);
        Map<String, Boolean> opVisible = queryStgVisible(ENTITY_STG_OPERATION, "operation", procId, stgId);
        for (AppFileOperateEnum op : AppFileOperateEnum.values()) {
            // An operation with no setting for the stage counts as allowed; only an explicit false
            // puts its control key on the right. Example: settings {opA: false} put opA right and
            // every other operation left.
            boolean allowed = !Boolean.FALSE.equals(opVisible.get(op.getOpKey()));
            (allowed ? operationVisibleTuple.getLeft() : operationVisibleTuple.getRight()).add(op.getCtrlKey());
        }
    }

    // 当前阶段不允许的操作不执行
    public static void validateCurrOpIsExist(AbstractListPlugin plugin, BeforeItemClickEvent evt) {
        // Clicks on items that are no candidate operation pass through.
        AppFileOperateEnum op = AppFileOperateEnum.getByCtrlKey(evt.getItemKey());
        if (op == null) {
            return;
        }
        long[] procInfo = getProcIdAndStgId(plugin);
        // Re-reads the settings at click time with the cached ids; only an explicit false cancels.
        Map<String, Boolean> opVisible = queryStgVisible(ENTITY_STG_OPERATION, "operation", procInfo[0], procInfo[1]);
        if (Boolean.FALSE.equals(opVisible.get(op.getOpKey()))) {
            evt.setCancel(true);
            plugin.getView().showTipNotification(ResManager.loadKDString("当前阶段不支持该操作。", "AppFileListHelper_0", "tsc-tspr-business", new Object[0]));
        }
    }

    // 刷新列表打开的操作页面
    public static void refreshChildViews(AbstractListPlugin plugin) {
        IFormView view = plugin.getView();
        for (AppFileOperateEnum op : AppFileOperateEnum.values()) {
            // Operations without a page form have no child page; the others are looked up by the
            // page id AppFileOperateService.getPageId gave the page it opened.
            IFormView childView = op.getPageFormId() == null ? null : view.getView(AppFileOperateService.getPageId(op, view));
            if (childView != null) {
                childView.invokeOperation("refresh");
                view.sendFormAction(childView);
            }
        }
    }

    // 选中行数超过上限时提示，返回true
    public static boolean handleOutMaxSelectNum(AbstractListPlugin plugin, int maxSelectNum) {
        ListView listView = (ListView) plugin.getView();
        // Selections up to and including the limit pass.
        if (listView.getSelectedRows().size() <= maxSelectNum) {
            return false;
        }
        listView.showTipNotification(ResManager.loadKDString("最多只能选择%s条数据", "AppFileListHelper_1", "tsc-tspr-business", maxSelectNum));
        return true;
    }

    // 只保留打了其中任一标签（ID 以逗号分隔）的候选人
    public static void setCommonLabelQFilter(SetFilterEvent evt, String labelIds) {
        // Each comma-separated part must parse as a long, or Long.valueOf throws
        // NumberFormatException. Example: "11,12" keeps candidates with label 11 or 12.
        List<Long> ids = Arrays.stream(labelIds.split(",")).map(Long::valueOf).collect(Collectors.toList());
        evt.getQFilters().add(getLabelledAppFileQFilter(new QFilter("label", "in", ids)));
    }

    // 方案的标签名称条件转为打了这些标签的候选人条件
    public static QFilter getLabelSchemaFilter(QFilter qFilter) {
        // The scheme condition's operator and value are kept but applied to the label name; the
        // result matches candidate ids.
        return getLabelledAppFileQFilter(new QFilter("label.name", qFilter.getCP(), qFilter.getValue()));
    }

    // 标签关系 tsrbd_labelobj（label, objtype, objid）中满足条件的候选人
    private static QFilter getLabelledAppFileQFilter(QFilter labelFilter) {
        // The objtype condition keeps label links of other object types out of the id set.
        QFilter[] filters = {labelFilter, new QFilter("objtype", "=", LabelTagObjTypeEnum.APPFILE.getId())};
        DynamicObject[] labelObjs = new HRBaseServiceHelper("tsrbd_labelobj").query("objid", filters);
        // Collected as a set, so a candidate linked to several matching labels appears once.
        return new QFilter("id", "in", Arrays.stream(labelObjs).map(labelObj -> labelObj.getLong("objid")).collect(Collectors.toSet()));
    }

    private static Map<String, Boolean> queryStgVisible(String entity, String keyField, long procId, long stgId) {
        QFilter[] filters = {new QFilter("recruproc", "=", procId), new QFilter("recrustg", "=", stgId)};
        Map<String, Boolean> visibleMap = new HashMap<>(16);
        for (DynamicObject row : new HRBaseServiceHelper(entity).query(keyField + ",visible", filters)) {
            // If several rows share a key, the last one read wins.
            visibleMap.put(row.getString(keyField), row.getBoolean("visible"));
        }
        return visibleMap;
    }
}

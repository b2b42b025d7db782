/*
 * Backs a multi-select candidate picker list. Before the form opens, it checks two permission
 * results for the current user and builds the list types the user may switch between;
 * afterCreateNewData turns these into the listtype combo and picks a default. The chosen type
 * decides which bill form the list shows in beforeBindData, and changing it swaps the saved
 * selection and refreshes the list. The selection is kept in the page cache under billlistap_lsrc,
 * either as one serialized string or split into numbered parts. addItems, the row-click handler
 * and the custom-event handler keep the selected-items custom control in step with that cache. The
 * OK button is cancelled when a maxSelectNumber limit is passed in and exceeded.
 */
package kd.tsc.tspr.formplugin.web.appfile.list;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.list.BillList;
import kd.bos.list.ListGridView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tspr.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFileRightHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * @Description 候选人多选F7
 */
public class AppFileListF7Plugin extends AbstractListPlugin{
    private static final Log logger = LogFactory.getLog(AppFileListF7Plugin.class);
    //默认图片
    private static final String IMAGES_PERSON = "/images/pc/emotion/default_person_82_82.png";
    //表格类型(避免硬编码，当前即对应参数名)
    private static final String KEY_LISTTYPE = "listtype";
    //方法名称(避免硬编码，当前即对应参数名)
    private static final String KEY_METHODNAME = "methodname";
    /**
     * 表格多选分片缓存的key
     */
    private static final String KEY_SELECTED_ROWS = "billlistap_lsrc";
    /**
     * 打开页面前按权限判断是否可打开，并设置可切换的表格类型
     * chanrgrange：0-全部候选人，1-我的候选人
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        // The same user id feeds both permission lookups; the manage result governs the
        // all-candidates type and the my-charge result governs the my-delivered type.
        Long userId = TSCRequestContext.getUserId();
        //权限引擎数据权限
        HasPermOrgResult managePermResult = AppFileRightHelper.getManagePermResult("47150e89000000ac", userId);
        HasPermOrgResult myChargePermResult = AppFileRightHelper.getMyChargePermResult("47150e89000000ac", userId);

        //判断是否有候选人列表的查看权限
        Object isMyCharge = evt.getFormShowParameter().getCustomParam("chanrgrange");
        // Access rule: chanrgrange "1" needs my-charge rights, "0" needs manage rights, and
        // all-org rights or a non-empty org list both count as having the right.
        boolean hasRight;
        if("1".equals(isMyCharge)) {
            //我的候选人
            hasRight = myChargePermResult.hasAllOrgPerm() || !myChargePermResult.getHasPermOrgs().isEmpty();
        } else if("0".equals(isMyCharge)) {
            //全部候选人
            hasRight = managePermResult.hasAllOrgPerm() || !managePermResult.getHasPermOrgs().isEmpty();
        } else {
            // With no chanrgrange, or any other value, either kind of right is enough to open the
            // list.
            hasRight = managePermResult.hasAllOrgPerm() || !managePermResult.getHasPermOrgs().isEmpty()
                    || myChargePermResult.hasAllOrgPerm() || !myChargePermResult.getHasPermOrgs().isEmpty();
        }
        if (!hasRight) {
            // Cancelling here stops the form from opening and shows the message instead.
            evt.setCancel(true);
            evt.setCancelMessage(ResManager.loadKDString("您暂无候选人列表的菜单权限", "AppFileListF7Plugin_0", "tsc-tspr-formplugin", new Object[0]));
            return;
        }

        // A linked map keeps insertion order, so "0" always comes before "1". afterCreateNewData
        // uses the first key as the default when no chanrgrange is passed.
        HashMap<String, String> listTypeMap = Maps.newLinkedHashMap();
        if (managePermResult.hasAllOrgPerm() || !managePermResult.getHasPermOrgs().isEmpty()) {
            listTypeMap.put("0", ResManager.loadKDString("全部候选人", "AppFileListF7Plugin_1", "tsc-tspr-formplugin", new Object[0]));
        }
        if (myChargePermResult.hasAllOrgPerm() || !myChargePermResult.getHasPermOrgs().isEmpty()) {
            listTypeMap.put("1", ResManager.loadKDString("我交付的候选人", "AppFileListF7Plugin_2", "tsc-tspr-formplugin", new Object[0]));
        }
        // Each branch that grants access above also adds its matching entry here, so the map is
        // non-empty whenever the form opens.
        evt.getFormShowParameter().setCustomParam("listtype", listTypeMap);
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Registering btnok is what makes beforeClick run for the OK button.
        addClickListeners(new String[]{"btnok"});
    }

    //设置表格菜单
    @Override
    public void afterCreateNewData(EventObject event){
        ComboEdit listType = this.getControl(KEY_LISTTYPE);
        ListShowParameter formShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        Map<String, String> listTypeMap = (Map<String, String>) formShowParameter.getCustomParam("listtype");
        // The map is built and stored by preOpenForm; the check guards the iterator call used for
        // the default.
        if(!listTypeMap.isEmpty()){
            List<ComboItem> comboItemList = Lists.newArrayListWithExpectedSize(listTypeMap.size());
            for (Map.Entry<String, String> entry : listTypeMap.entrySet()) {
                ComboItem item = new ComboItem();
                item.setValue(entry.getKey());
                item.setCaption(new LocaleString(entry.getValue()));
                comboItemList.add(item);
            }
            listType.setComboItems(comboItemList);
            //默认菜单：有传入的chanrgrange时使用该值，否则使用第一个菜单
            String isMyCharge = (String)formShowParameter.getCustomParam("chanrgrange");
            // Example: a user with only manage rights and no chanrgrange gets a map with only "0",
            // so "0" becomes the default. A passed "1" is used as given.
            isMyCharge = isMyCharge == null ? listTypeMap.keySet().iterator().next() : isMyCharge;
            this.getModel().setValue(KEY_LISTTYPE, isMyCharge);
            // Setting the model value fires propertyChanged and later beforeBindData, which reads
            // listtype to pick the bill form; the cached chanrgrange records the current type.
            this.getView().getPageCache().put("chanrgrange", isMyCharge);
        }
    }

    //确定按钮
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control ctrl = (Control) evt.getSource();
        if("btnok".equals(ctrl.getKey())) {
            Object maxSelectNumberObj = this.getView().getFormShowParameter().getCustomParam("maxSelectNumber");
            if(null != maxSelectNumberObj) {
                // Integer.valueOf throws NumberFormatException if the parameter's text is not a
                // whole number.
                Integer maxSelectNumber = Integer.valueOf(maxSelectNumberObj.toString());
                // The helper's return value becomes the cancel flag, so a true result keeps the
                // dialog open.
                evt.setCancel(AppFileListHelper.handleOutMaxSelectNum(this, maxSelectNumber));
            }
        }
    }
    /**
     * @Description 菜单改变时改变参数
     */
    @Override
    public void beforeBindData(EventObject event) {
        ListShowParameter formShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        DynamicObject dataEntity = this.getView().getModel().getDataEntity();
        BillList billList = this.getControl("billlistap");
        // Detail entry and the detail form id are turned off on every grid view inside the bill
        // list before binding.
        for (Control item : billList.getItems()) {
            if (item instanceof ListGridView) {
                ListGridView gridView = (ListGridView) item;
                gridView.setDetailEntry(false);
                gridView.setFormDetailId("");
            }
        }
        String listType = dataEntity.getString(KEY_LISTTYPE);
        //表单标识：我的候选人：tssrm_appfile_viewc   全部候选人：tssrm_appfile_viewm
        if("1".equals(listType)){
            formShowParameter.setBillFormId("tssrm_appfile_viewc");
        } else {
            formShowParameter.setBillFormId("tssrm_appfile_viewm");
        }
        this.getView().getPageCache().put("chanrgrange",listType);
        // Caching the show parameter keeps the changed bill form id for later requests;
        // billListHyperLinkClick reads it back to decide which form to open.
        this.getView().cacheFormShowParameter();
    }

    /**
     * @Description 数据绑定后处理标签
     */
    @Override
    public void afterBindData(EventObject event) {
        addItems();
    }

    /**
     * @Description 监听菜单的改变
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        if(KEY_LISTTYPE.equals(e.getProperty().getName())){
            BillList billList = this.getControl("billlistap");
            //切换菜单前缓存已选中的数据
            String lastSelectedRows = this.getPageCache().get("lastSelectedRows");
            this.getPageCache().put("lastSelectedRows", getListSelectedRowCollectionByPart().serialize());
            if(HRStringUtils.isNotEmpty(lastSelectedRows)){
                //重新选中
            	putListSelectedRowCollectionByPart(ListSelectedRowCollection.deSerialize(lastSelectedRows));
            }
            // Refresh reloads the rows after the selection cache has been updated.
            billList.refresh();
        }
    }

    /**
     * @Description 自定义事件处理
     */
    @Override
    public void customEvent(CustomEventArgs customEventArgs) {
        handleCustomEvent(customEventArgs);
    }

    /**
     * @Description 监听行点击事件，将选中的项同步到自定义控件
     */
    public void listRowClick(ListRowClickEvent listRowClickEvent){
        // The whole control is rebuilt from the cached selection across all pages, not just from
        // the clicked row.
        addItems();
    }

    /**
     * @Description 组装自定义控件用的数据
     */
    private List<Map<String, Object>> getCustomControlItems(List<Long> selectRowPkIds){
        // One batch lookup loads name and photo for all ids. The loop then walks the ids in
        // selection order, so the control shows items in that order.
        Map<Long, DynamicObject> selectDataMap = AppFileDataHelper.getAppFileNameAndPhotoMap(selectRowPkIds);
        List<Map<String, Object>> returnList = new ArrayList<>(selectRowPkIds.size());
        for (Long pkId : selectRowPkIds) {
            DynamicObject appFile = selectDataMap.get(pkId);
            // Ids with no record found are left out of the control instead of producing empty
            // entries.
            if (null == appFile) {
                continue;
            }
            Map<String, Object> returnData = Maps.newHashMapWithExpectedSize(3);
            String photo = appFile.getString("appres.photo");
            returnData.put("value", appFile.getString("id"));
            returnData.put("text", appFile.getString("name"));
            // Candidates without a photo get the default person image.
            returnData.put("path", (HRStringUtils.isNotEmpty(photo) ? photo : IMAGES_PERSON));
            returnList.add(returnData);
        }
        return returnList;
    }


    /**
     * @Description 处理打开页面上的自定义控件投递的事件
     */
    @SuppressWarnings("unchecked")
    private void handleCustomEvent(CustomEventArgs customEventArgs){
        BillList billList = this.getView().getControl("billlistap");
        String eventName = customEventArgs.getEventName();
        String argsStr = customEventArgs.getEventArgs();
        ListView listView = (ListView)customEventArgs.getSource();
        ListSelectedRowCollection listSelectedRows = listView.getSelectedRows();
        if ("removeItem".equals(eventName)) {
            //删除选中项
            List<String> pkIdsStrList = SerializationUtils.fromJsonString(argsStr, List.class);
            Set<Long> rmIdSet = pkIdsStrList.stream().map(Long::valueOf).collect(Collectors.toSet());

            // 此处需要兼容多页，所以全页取消选中, 再按处理过的记录重新选中
            Set<Object> currPagePkSet = listView.getCurrentListAllRowCollection().stream()
                    .map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toSet());
            // selectRows sets the current page's selection to these row keys, which are the rows
            // on this page that were selected and are not being removed. Selections on other pages
            // are handled by the cache update below.
            int[] selRows = listSelectedRows.stream().filter(row -> currPagePkSet.contains(row.getPrimaryKeyValue())
                    && !rmIdSet.contains(row.getPrimaryKeyValue())).mapToInt(ListSelectedRow::getRowKey).toArray();
            billList.selectRows(selRows);
            //缓存删除后的选中数据
            listSelectedRows.removeIf(row -> rmIdSet.contains(row.getPrimaryKeyValue()));
            this.getPageCache().put(KEY_SELECTED_ROWS, listSelectedRows.serialize());
            // The removed ids are passed on so the custom control drops the same items.
            this.removeItem(pkIdsStrList);
        } else if ("removeAllItems".equals(eventName)) {
            //删除全部选中项
            listView.clearSelection();
            this.removeAllItems();
        }
    }

    /**
     * @Description 删除选中项
     */
    private void removeItem(List<String> pkIds) {
        CustomControl f7Person = this.getView().getControl("customcontrolap");
        Map<String, Object> map = Maps.newHashMap();
        // The methodname entry tells the custom control which action to run; removeItem also sends
        // the ids as args.
        map.put(KEY_METHODNAME, "removeItem");
        map.put("args", pkIds);
        f7Person.setData(map);
    }

    /**
     * @Description 删除所有选中项
     */
    private void removeAllItems() {
        CustomControl f7Person = this.getView().getControl("customcontrolap");
        Map<String, Object> map = Maps.newHashMap();
        map.put(KEY_METHODNAME, "removeAllItems");
        f7Person.setData(map);
    }
    /**
     * @Description 添加自定义控件数据
     */
    private void addItems() {
        // The selection is read from the page cache, whether it is stored as one string or in
        // parts.
        ListSelectedRowCollection selectedRows = getListSelectedRowCollectionByPart();
        logger.info("addItems.selectedRowStr:{}", selectedRows);
        // Primary key values are cast to Long, so the list's keys must be Long values for this to
        // work.
        List<Long> selectPkIds = selectedRows.stream()
                .map(row -> (Long) row.getPrimaryKeyValue())
                .collect(Collectors.toList());
        List<Map<String, Object>> returnList = getCustomControlItems(selectPkIds);
        setItems(returnList);
    }

    /**
     * @Description 设置自定义控件的数据
     */
    private void setItems(List<Map<String, Object>> returnList) {
        CustomControl cusCtl = this.getView().getControl("customcontrolap");
        Map<String, Object> itemsMap = Maps.newHashMap();
        itemsMap.put("items", returnList);
        // args is a one-element list that wraps a map holding the items under "items".
        List<Map<String, Object>> itemsList = Lists.newArrayList(itemsMap);
        Map<String, Object> customControlDataMap = Maps.newHashMap();
        customControlDataMap.put(KEY_METHODNAME, "addItems");
        customControlDataMap.put("args", itemsList);
        cusCtl.setData(customControlDataMap);
    }

    /**
     * @Description 点击超链接打开单据
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The default hyperlink action is cancelled and replaced by opening the candidate form
        // directly.
        args.setCancel(true);
        ListShowParameter formShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        // This bill form id is the one set in beforeBindData for the current list type, so the
        // form that opens matches the list being shown.
        String billFormId = formShowParameter.getBillFormId();
        // 显示单据界面
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId(billFormId);
        // The primary key of the focused row picks the record to open in a new main tab.
        baseShowParameter.setPkId(getFocusRowPkId());
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(baseShowParameter);
    }

    //选中项分片缓存：主key存完整数据(以"["开头)或分片数，每片1000条存于主key加"_序号"
    private ListSelectedRowCollection getListSelectedRowCollectionByPart(){
    	int partCount = 0;
    	// Cache layout: the value either holds the whole serialized collection, starting with "[",
    	// or holds the number of parts.
    	String lsrcStr = this.getPageCache().get(KEY_SELECTED_ROWS);
    	if(lsrcStr != null) {
    		if(lsrcStr.startsWith("[")) {
    			return ListSelectedRowCollection.deSerialize(lsrcStr);
    		} else {
    			// Example: "3" means the rows are stored under billlistap_lsrc_1, _2 and _3, and
    			// they are joined here in that order.
    			partCount = Integer.parseInt(lsrcStr);
    		}
    	}
    	ListSelectedRowCollection listSelectedRowCollection = new ListSelectedRowCollection();
    	// When nothing is cached, or the part count is "0", an empty collection is returned.
    	if(partCount > 0) {
	    	for(int i = 1; i <= partCount; i++) {
	    		listSelectedRowCollection.addAll(ListSelectedRowCollection.deSerialize(this.getPageCache().get(KEY_SELECTED_ROWS + "_" + i)));
	    	}
    	}
    	return listSelectedRowCollection; 	
    }
    
    private void putListSelectedRowCollectionByPart(ListSelectedRowCollection listSelectedRowCollection){
    	String lsrcStr = this.getPageCache().get(KEY_SELECTED_ROWS);
    	// When no value is cached, or the cached value is a whole serialized collection, the new
    	// collection is written the same way as a single string.
    	if(lsrcStr == null || lsrcStr.startsWith("[")) {
    		this.getPageCache().put(KEY_SELECTED_ROWS, listSelectedRowCollection.serialize());
    		return;
    	}
    	ListSelectedRowCollection partRows = new ListSelectedRowCollection();
    	int size = listSelectedRowCollection.size();
    	// The part count is the size divided by 1000, rounded up. Example: 2500 rows give "3", and
    	// 2000 rows give "2".
    	this.getPageCache().put(KEY_SELECTED_ROWS, Integer.toString(size / 1000 + (size % 1000 == 0 ? 0 : 1)));
    	for(int i=1; i<=size; i++) {
    		partRows.add(listSelectedRowCollection.get(i - 1));
    		if(i % 1000 == 0) {
    			// Each full block of 1000 rows is written as soon as it is complete: rows 1 to
    			// 1000 go to _1, rows 1001 to 2000 go to _2, and so on.
    			this.getPageCache().put(KEY_SELECTED_ROWS + "_" + i / 1000, partRows.serialize());
    			partRows = new ListSelectedRowCollection();
    		}
    	}
    	// Leftover rows form the last part. Example: with 2500 rows, the final 500 go to _3. An
    	// empty collection writes the count "0" and no parts.
    	if(size % 1000 != 0) {
    		this.getPageCache().put(KEY_SELECTED_ROWS + "_" + (size / 1000 + 1), partRows.serialize());
    	}
    }
}

/*
 * Lets a user pick an interview evaluation form from a tree and preview it before returning the
 * choice to the parent view. initialize builds the tree from tsrbd_intvevlqunr records, using the
 * type-1 or type-2 query chosen by the evltype parameter; afterBindData, tree clicks and search
 * then act on that tree. Selected ids travel through page caches: the parent's defaultid picks the
 * node to focus, the parent's opendefaultid picks the form previewed on open, and this view's
 * defaultid holds the current choice that Confirm returns. Each preview opens tspr_intvevl
 * read-only inside the evaluation panel.
 */
package kd.tsc.tspr.formplugin.web.intv;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCQFilterUtils;
import kd.tsc.tsrbs.common.utils.TscTreeUtils;

public class SelectIntEvaDetailPlugin extends AbstractTreeListPlugin implements TreeNodeClickListener, ClickListener {

    private static final Log logger = LogFactory.getLog(SelectIntEvaDetailPlugin.class);
    /**
     * 评价表树
     */
    private static final String AP_TREEVIEW = "treeview";
    // 面试评估表 面板
    private static final String PANEL_INTVEVL = "panel_intvevl";
    // 无面试评估表 面板
    private static final String PANEL_DEFINTVEVL = "panel_defintvevl";
    // 无面试评估表 图片
    private static final String AP_IMGDEF = "imgdef";
    // 确认
    private static final String BTN_CONFIRM = "btn_confirm";
    //取消
    private static final String BTN_CANCEL = "btn_cancel";

    // 无面试评估表图片url
    private static final String INAGESURL = "/images/pc/emotion/rcgyy_xzmsb_280_160.png";
    // 招聘场景
    public static final String POSITION_RECRUSCENE = "recruscene";
    // 提示
    public static final String KEY_LABELAP1 = "labelap1";

    @Override
    public void initialize() {
        super.initialize();
        TreeView treeview = this.getView().getControl(AP_TREEVIEW);

        String evlType = (String) this.getView().getFormShowParameter().getCustomParam("evltype");
        logger.info("initialize evlType: {}", evlType);
        // Only an empty value or "1" builds the type-1 tree; any other value, for example "2" or
        // "3", takes the type-2 path.
        if (StringUtils.isEmpty(evlType) || evlType.equals("1")) {
            createTalentTree(treeview);
        } else {
            createTalentTreeType2(treeview);
        }

    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        TreeView tplTree = this.getView().getControl(AP_TREEVIEW);
        // This plugin is itself the listener, so tree clicks reach treeNodeClick and both buttons
        // reach click, which tells them apart by control key.
        tplTree.addTreeNodeClickListener(this);

        // 确认
        Button confirmBtn = this.getView().getControl(BTN_CONFIRM);
        confirmBtn.addClickListener(this);

        // 取消
        Button cancelBtn = this.getView().getControl(BTN_CANCEL);
        cancelBtn.addClickListener(this);
    }

    /**
     * 执行数据绑定后要做的事情
     *
     * @param event
     */
    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);

        // opendefaultid is read from the parent's cache, not this view's. Both tree builders put
        // null under it when the control-policy filter is missing, which leads to the empty-state
        // panel with its placeholder image.
        String defaultId = (String) this.getView().getParentView().getPageCache().get("opendefaultid");
        if (defaultId != null) {
            openInterviewPage(defaultId);

            // Recording the id here means Confirm returns the previewed form even if the user
            // never clicks a node.
            this.getView().getPageCache().put("defaultid", defaultId);

            this.getView().setVisible(Boolean.FALSE, PANEL_DEFINTVEVL);
            this.getView().setVisible(Boolean.TRUE, PANEL_INTVEVL);
        } else {
            this.getView().setVisible(Boolean.TRUE, PANEL_DEFINTVEVL);
            this.getView().setVisible(Boolean.FALSE, PANEL_INTVEVL);

            Image image = this.getView().getControl(AP_IMGDEF);
            image.setUrl(INAGESURL);
        }
    }

    /**
     * 对树节点进行搜索，将符合条件的树节点传到前端构建树
     *
     * @param evt
     */
    @Override
    public void search(SearchEnterEvent evt) {
        super.search(evt);
        String searchText = evt.getText();

        IFormView view = this.getView();
        IPageCache pageCache = this.getPageCache();
        // TscTreeUtils.searchTalentTree receives this view and this page cache, where the tree
        // builders stored the serialized tree under the tree's key.
        TscTreeUtils.searchTalentTree(searchText, view, pageCache, null);
    }

    /**
     * 树节点点击事件，根据树节点id来加载面试评估表并显示
     *
     * @param evt 树节点事件
     */
    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        TreeNodeClickListener.super.treeNodeClick(evt);

        // Any clicked node id, the root's included, is opened as an evaluation form id. The panels
        // are swapped first so the container is visible.
        String nodeId = evt.getNodeId().toString();

        this.getView().setVisible(Boolean.FALSE, PANEL_DEFINTVEVL);
        this.getView().setVisible(Boolean.TRUE, PANEL_INTVEVL);

        Image image = this.getView().getControl(AP_IMGDEF);
        image.setUrl(INAGESURL);
        openInterviewPage(nodeId);

        // Each click overwrites this entry, so Confirm returns the last node clicked.
        this.getView().getPageCache().put("defaultid", nodeId);

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control source = (Control) evt.getSource();
        String key = source.getKey();
        //确认
        if (BTN_CONFIRM.equals(key)) {
            // The value may be null when no node was clicked and no default was opened; the parent
            // receives a one-entry map keyed defaultid.
            Map<String, Object> returnData = new HashMap<>(1);
            returnData.put("defaultid", this.getView().getPageCache().get("defaultid"));
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        } else if (BTN_CANCEL.equals(key)) {
            // Cancel closes the view without returning data to the parent.
            this.getView().close();
        }
    }

    /**
     * 按组织的基础数据管控策略查询评价表，构建树
     *
     * @param treeview 树
     */
    private void createTalentTree(TreeView treeview) {
        String defaultId = (String) this.getView().getParentView().getPageCache().get("defaultid");
        String orgId = (String) this.getView().getFormShowParameter().getCustomParam("createorg");
        // 招聘类型
        String recruitTypId = (String) this.getView().getFormShowParameter().getCustomParam("recruittypid");

        String recSceneId = (String) this.getView().getFormShowParameter().getCustomParam("recruscene");

        TreeNode root = TscTreeUtils.renderRoot();
        root.setIsOpened(true);
        TreeNode defaultNode = null;

        // Data-control filter for the evaluation form entity in the creating organization. A
        // missing createorg passes null as the org id.
        QFilter filter = BaseDataServiceHelper.getBaseDataFilter("tsrbd_intvevlqunr", orgId != null ? Long.valueOf(orgId) : null);

        // A null filter means no control policy is configured: the user is told, the parent's
        // opendefaultid is set to null so afterBindData shows the empty panel, and no tree is
        // added.
        if (filter == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("评价表基础资料未配置基础数据管控策略，请联系管理员。", "SelectIntEvaDetailPlugin_0",
                    "tsc-tspr-formplugin", new Object[0]));
            this.getView().getParentView().getPageCache().put("opendefaultid", null);

            return;
        }

        // Only null skips these conditions; a non-numeric value, an empty string included, makes
        // Long.parseLong throw.
        if (recruitTypId != null) {
            QFilter groupFilter = new QFilter("group", QCP.equals, Long.parseLong(recruitTypId));
            filter.and(groupFilter);
        }

        if (recSceneId != null) {
            // A form matches when its scene field contains the given scene or is empty. For
            // example, scene 100 matches forms tagged 100 and forms with no scene.
            QFilter recSceneFilter = new QFilter(POSITION_RECRUSCENE + ".fbasedataid_id", QCP.equals, Long.parseLong(recSceneId));
            recSceneFilter.or(new QFilter(POSITION_RECRUSCENE + ".fbasedataid_id", QCP.is_null, null));
            filter.and(recSceneFilter);
        }

        // Keeps only enabled type-1 forms; the type-2 builder uses evltype "2" instead.
        filter.and(new QFilter("evltype", QCP.equals, "1"));
        filter.and(new QFilter("enable", QCP.equals, "1"));

        HRBaseServiceHelper intEvaPool = new HRBaseServiceHelper("tsrbd_intvevlqunr");
        String selectProperties = "id,number,name,recruscene";
        // Newest forms come first, and ties are ordered by number.
        DynamicObject[] objects = intEvaPool.query(selectProperties, new QFilter[]{filter}, "createtime desc,number");
        for (DynamicObject dy : objects) {

            TreeNode treeNode = TscTreeUtils.getTreeNode(dy, root.getId());
            root.addChild(treeNode);

            // The ids are compared as strings, so the cached value must be the plain decimal id.
            if (dy.get("id").toString().equals(defaultId)) {
                defaultNode = treeNode;
            }
        }
        treeview.addNode(root);
        // The parent's defaultid is removed once used, so it preselects a node for one build only.
        if (defaultId != null) {
            treeview.focusNode(defaultNode);
            this.getView().getParentView().getPageCache().remove("defaultid");
        }
        // The serialized tree is kept in this view's cache under the tree's key, where search can
        // reach it through the page cache it passes on.
        this.getPageCache().put(treeview.getKey(), SerializationUtils.toJsonString(root));

    }
    /**
     * 按组织的基础数据管控策略查询评价表，构建树（评价类型二）
     *
     * @param treeview 树
     */
    private void createTalentTreeType2(TreeView treeview) {
        String defaultId = (String) this.getView().getParentView().getPageCache().get("defaultid");
        String orgId = (String) this.getView().getFormShowParameter().getCustomParam("createorg");
        // 招聘类型
        String recruitTypId = (String) this.getView().getFormShowParameter().getCustomParam("recruittypid");
        String recSceneId = (String) this.getView().getFormShowParameter().getCustomParam("recruscene");

        // The prompt label is changed to ask for a qualification review form to preview; the
        // type-1 path leaves it unchanged.
        Label labelap1 = this.getControl(KEY_LABELAP1);
        labelap1.setText(ResManager.loadKDString("请选择资格审查表进行预览", "SelectIntEvaDetailPlugin_1",
                "tsc-tspr-formplugin", new Object[0]));

        logger.info("createTalentTreeType2 defaultId:{} orgId: {}, recruitTypId: {}, recSceneId: {}",
                defaultId, orgId, recruitTypId, recSceneId);

        TreeNode root = TscTreeUtils.renderRoot();
        root.setIsOpened(true);
        TreeNode defaultNode = null;

        QFilter filter = BaseDataServiceHelper.getBaseDataFilter("tsrbd_intvevlqunr", orgId != null ? Long.valueOf(orgId) : null);


        if (filter == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("评价表基础资料未配置基础数据管控策略，请联系管理员。", "SelectIntEvaDetailPlugin_2",
                    "tsc-tspr-formplugin", new Object[0]));
            this.getView().getParentView().getPageCache().put("opendefaultid", null);

            return;
        }

        // Unlike the type-1 path, both parameters are required. If either is empty, the whole
        // filter, control policy included, becomes TSCQFilterUtils.cFalse(), and no evltype or
        // enable condition is added.
        if (StringUtils.isEmpty(recruitTypId) || StringUtils.isEmpty(recSceneId)) {
            filter = TSCQFilterUtils.cFalse();
        } else {
            QFilter groupFilter = new QFilter("group", QCP.equals, Long.parseLong(recruitTypId));
            filter.and(groupFilter);

            QFilter recSceneFilter = new QFilter(POSITION_RECRUSCENE + ".fbasedataid_id", QCP.equals, Long.parseLong(recSceneId));
            recSceneFilter.or(new QFilter(POSITION_RECRUSCENE + ".fbasedataid_id", QCP.is_null, null));
            filter.and(recSceneFilter);

            filter.and(new QFilter("evltype", QCP.equals, "2"));
            filter.and(new QFilter("enable", QCP.equals, "1"));
        }

        HRBaseServiceHelper intEvaPool = new HRBaseServiceHelper("tsrbd_intvevlqunr");
        String selectProperties = "id,number,name,recruscene";
        // Rows are sorted by number only, unlike the newest-first type-1 order.
        DynamicObject[] objects = intEvaPool.query(selectProperties, new QFilter[]{filter}, "number");
        for (DynamicObject dy : objects) {

            TreeNode treeNode = TscTreeUtils.getTreeNode(dy, root.getId());
            root.addChild(treeNode);

            if (dy.get("id").toString().equals(defaultId)) {
                defaultNode = treeNode;
            }
        }
        treeview.addNode(root);
        if (defaultId != null) {
            treeview.focusNode(defaultNode);
            this.getView().getParentView().getPageCache().remove("defaultid");
        }
        this.getPageCache().put(treeview.getKey(), SerializationUtils.toJsonString(root));

    }


    /**
     * 在面板容器中以查看状态打开面试评估表
     *
     * @param nodeId 树节点id
     */
    private void openInterviewPage(String nodeId) {
        // Opens tspr_intvevl in view status inside the evaluation panel, passing the node id as
        // evlFormId and sourceType "select". It is called with either the parent's opendefaultid
        // or a clicked node id.
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("tspr_intvevl");
        showParameter.setCustomParam("evlFormId", nodeId);
        showParameter.setCustomParam("sourceType", "select");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(PANEL_INTVEVL);
        showParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(showParameter);
    }
}

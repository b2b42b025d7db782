// Stand-in for the host platform's form view: opens registered forms, runs each action of a person as one request, and records what a person would see.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.AttachmentDownLoadEvent;
import kd.bos.form.control.events.AttachmentDownloadListener;
import kd.bos.form.control.events.BeforeAttachmentRemoveEvent;
import kd.bos.form.control.events.BeforeAttachmentRemoveListener;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.metadata.FormMetadata;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;

public class FormView implements IFormView {
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.container.", "kd.bos.form.cardentry.",
        "kd.bos.ext.form.control.", "kd.bos.form.field.", "kd.bos.list.", "kd.bos.filter."};
    private static final AtomicInteger PAGES = new AtomicInteger();
    private final FormShowParameter parameter;
    private final Map<String, Object> meta;
    private final AbstractFormDataModel model;
    private final PageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, FormView> children = new LinkedHashMap<>();
    private FormView parent;
    private List<AbstractFormPlugin> plugins = new ArrayList<>();
    private int depth;
    private OperationStatus status;
    private ConfirmCallBackListener pendingConfirm;
    private Object returnedData;
    private boolean closed;
    private String cancelMessage;
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<String> confirms = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    private final List<Object> received = new ArrayList<>();

    protected FormView(FormShowParameter parameter, Map<String, Object> meta) {
        this.parameter = parameter;
        this.meta = meta;
        this.status = parameter.getStatus();
        this.model = new AbstractFormDataModel("list".equals(meta.get("kind")) ? parameter.getFormId() : FormMetadata.entityOf(parameter.getFormId()), meta("refs"));
        this.<String>meta("controls").forEach((key, type) -> controls.put(key, newControl(key, type)));
    }

    public static FormView open(FormShowParameter parameter) { return open(parameter, null); }

    private static FormView open(FormShowParameter parameter, FormView parent) {
        if (parameter.getPageId() == null) {
            parameter.setPageId("page" + PAGES.incrementAndGet());
        }
        Map<String, Object> meta = FormMetadata.get(parameter.getFormId());
        if (meta == null) {
            return null;
        }
        if (parameter.getCaption() == null) {
            parameter.setCaption((String) meta.get("caption"));
        }
        FormView view = "list".equals(meta.get("kind")) ? new ListView(parameter, meta) : new FormView(parameter, meta);
        view.parent = parent;
        if (parent != null) {
            parent.children.put(parameter.getPageId(), view);
        }
        view.plugins = view.newPlugins();
        view.depth++;
        try {
            PreOpenFormEventArgs args = new PreOpenFormEventArgs(view, parameter);
            view.each(p -> p.preOpenForm(args));
            if (args.isCancel()) {
                view.cancelMessage = args.getCancelMessage();
                view.closed = true;
                return view;
            }
            view.status = parameter.getStatus();
            view.each(AbstractFormPlugin::initialize);
            view.each(p -> p.registerListener(new EventObject(view)));
            view.loadData();
            view.bindData();
        } finally {
            view.depth--;
        }
        return view;
    }

    public void request(Runnable action) {
        if (closed) {
            return;
        }
        if (depth == 0) {
            plugins = newPlugins();
            controls.values().forEach(Control::clearListeners);
            each(AbstractFormPlugin::initialize);
            each(p -> p.registerListener(new EventObject(this)));
        }
        depth++;
        try {
            action.run();
        } finally {
            depth--;
        }
    }

    protected void each(Consumer<AbstractFormPlugin> event) { new ArrayList<>(plugins).forEach(event); }

    @SuppressWarnings("unchecked")
    protected <T> Map<String, T> meta(String key) { return (Map<String, T>) meta.getOrDefault(key, Map.of()); }

    @SuppressWarnings("unchecked")
    protected List<String> metaList(String key) { return (List<String>) meta.getOrDefault(key, List.of()); }

    private List<AbstractFormPlugin> newPlugins() {
        List<AbstractFormPlugin> list = new ArrayList<>();
        for (String name : metaList("plugins")) {
            AbstractFormPlugin plugin = newInstance(name);
            plugin.setView(this);
            list.add(plugin);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static <T> T newInstance(String name) {
        try {
            return (T) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private Control newControl(String key, String type) {
        for (String pkg : CONTROL_PACKAGES) {
            try {
                Control control = (Control) Class.forName(pkg + type).getDeclaredConstructor().newInstance();
                control.init(key, this);
                return control;
            } catch (ClassNotFoundException e) {
                continue;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("control class " + type);
    }

    private AbstractFormPlugin plugin(String className) {
        return plugins.stream().filter(p -> p.getClass().getName().equals(className)).findFirst().orElseThrow();
    }

    protected <T extends Control> T first(Class<T> type) {
        return controls.values().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    private Object pkId() { return parameter instanceof BaseShowParameter ? ((BaseShowParameter) parameter).getPkId() : null; }

    protected void loadData() {
        Object pk = pkId();
        controls.values().stream().filter(CardEntry.class::isInstance).forEach(c -> ((CardEntry) c).reset());
        if (pk == null) {
            model.createNewData();
            this.<Object>meta("defaults").forEach(model.getDataEntity()::set);
            each(p -> p.afterCreateNewData(new EventObject(this)));
            return;
        }
        LoadDataEventArgs args = new LoadDataEventArgs(this);
        each(p -> p.loadData(args));
        model.load(pk);
        controls.values().stream().filter(AttachmentPanel.class::isInstance)
                .forEach(c -> ((AttachmentPanel) c).bindData(AttachmentServiceHelper.getAttachments(getEntityId(), pk, c.getKey())));
        each(p -> p.afterLoadData(new EventObject(this)));
    }

    protected void bindData() {
        each(p -> p.beforeBindData(new EventObject(this)));
        each(p -> p.afterBindData(new EventObject(this)));
    }

    public void refresh() {
        request(() -> {
            loadData();
            bindData();
        });
    }

    protected List<Object> targetIds() { return model.getDataEntity().getPkValue() == null ? List.of() : List.of(model.getDataEntity().getPkValue()); }

    private OperationResult operate(String key, OperateOption option) {
        FormOperate operate = new FormOperate(key, option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        each(p -> p.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            result.setSuccess(false);
            return result;
        }
        run(key, this.<String>meta("ops").getOrDefault(key, key), option, result);
        each(p -> p.afterDoOperation(new AfterDoOperationEventArgs(operate, key, result)));
        if (result.isShowMessage() && result.getMessage() != null) {
            notifications.add(result.getMessage());
        }
        return result;
    }

    private void run(String key, String type, OperateOption option, OperationResult result) {
        DynamicObject data = model.getDataEntity();
        HRBaseServiceHelper store = new HRBaseServiceHelper(getEntityId());
        result.setMessage(type.matches("save|submit|delete|logicdelete") ? "操作成功" : null);
        switch (type) {
            case "save":
            case "submit":
                String missing = metaList("must").stream().filter(k -> HRObjectUtils.isEmpty(data.get(k))).collect(Collectors.joining(","));
                if (!missing.isEmpty()) {
                    result.setSuccess(false);
                    result.setMessage("请填写“" + missing + "”。");
                    return;
                }
                String opPlugin = this.<String>meta("opplugins").get(key);
                if (opPlugin != null) {
                    AbstractOperationServicePlugIn plugin = newInstance(opPlugin);
                    plugin.setOption(option);
                    plugin.beginOperationTransaction(new BeginOperationTransactionArgs(key, new DynamicObject[]{data}));
                }
                data.set("auditstatus", "submit".equals(type) ? "B" : data.get("auditstatus"));
                store.saveOne(data);
                controls.values().stream().filter(AttachmentPanel.class::isInstance).forEach(c -> AttachmentServiceHelper.saveTempAttachments(
                        getEntityId(), data.getPkValue(), null, Map.of(c.getKey(), ((AttachmentPanel) c).getAttachmentData())));
                if (parameter instanceof BaseShowParameter) {
                    ((BaseShowParameter) parameter).setPkId(data.getPkValue());
                }
                result.getSuccessPkIds().add(data.getPkValue());
                break;
            case "delete":
                result.getSuccessPkIds().addAll(targetIds());
                store.deleteByFilter(new QFilter[]{new QFilter("id", "in", targetIds())});
                refresh();
                break;
            case "logicdelete":
                for (DynamicObject row : store.query("id", new QFilter[]{new QFilter("id", "in", targetIds())})) {
                    row.set("isdeleted", Boolean.TRUE);
                    store.saveOne(row);
                    result.getSuccessPkIds().add(row.getPkValue());
                }
                break;
            case "refresh":
                refresh();
                break;
            default:
                if (type.startsWith("check ")) {
                    String[] check = type.split(" ", 4);
                    for (DynamicObject row : store.query("id", new QFilter[]{new QFilter("id", "in", targetIds()), new QFilter(check[1], check[2], check[3])})) {
                        result.getSuccessPkIds().add(row.getPkValue());
                    }
                    result.setSuccess(result.getSuccessPkIds().size() == targetIds().size());
                    result.setMessage(result.isSuccess() ? null : targetIds().size() - result.getSuccessPkIds().size() + "条数据未通过校验。");
                } else {
                    result.getSuccessPkIds().addAll(targetIds());
                }
        }
    }

    public void click(String key) {
        request(() -> {
            Control control = getControl(key);
            BeforeClickEvent before = new BeforeClickEvent(control);
            control.listeners(ClickListener.class).forEach(l -> l.beforeClick(before));
            if (!before.isCancel()) {
                control.listeners(ClickListener.class).forEach(l -> l.click(new EventObject(control)));
                clicked(key);
            }
        });
    }

    protected void clicked(String key) { }

    public void itemClick(String toolbarKey, String itemKey) {
        request(() -> {
            Control toolbar = getControl(toolbarKey);
            BeforeItemClickEvent before = new BeforeItemClickEvent(toolbar, itemKey);
            toolbar.listeners(ItemClickListener.class).forEach(l -> l.beforeItemClick(before));
            if (!before.isCancel()) {
                toolbar.listeners(ItemClickListener.class).forEach(l -> l.itemClick(new ItemClickEvent(toolbar, itemKey)));
            }
        });
    }

    public void edit(String key, Object value) {
        request(() -> {
            model.setValue(key, value);
            each(p -> p.propertyChanged(new PropertyChangedArgs(this, key)));
        });
    }

    public void confirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = pendingConfirm;
        pendingConfirm = null;
        request(() -> plugin(listener.getClassName()).confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result)));
    }

    public void customEvent(String key, String eventName, String eventArgs) {
        request(() -> each(p -> p.customEvent(new CustomEventArgs(this, key, eventName, eventArgs))));
    }

    public void treeNodeClick(String treeKey, Object nodeId) {
        request(() -> {
            TreeView tree = getControl(treeKey);
            tree.listeners(TreeNodeClickListener.class).forEach(l -> l.treeNodeClick(new TreeNodeEvent(tree, nodeId)));
        });
    }

    public void search(String text) {
        request(() -> each(p -> {
            if (p instanceof AbstractTreeListPlugin) {
                ((AbstractTreeListPlugin) p).search(new SearchEnterEvent(this, text));
            }
        }));
    }

    public List<DynamicObject> f7(String field) {
        List<DynamicObject> rows = new ArrayList<>();
        request(() -> {
            BasedataEdit edit = getControl(field);
            BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit);
            edit.listeners(BeforeF7SelectListener.class).forEach(l -> l.beforeF7Select(event));
            rows.addAll(List.of(new HRBaseServiceHelper(this.<String>meta("refs").get(field)).query("id", event.getCustomQFilters().toArray(new QFilter[0]))));
        });
        return rows;
    }

    public void upload(String panelKey, Map<String, Object> attachment) {
        request(() -> {
            AttachmentPanel panel = getControl(panelKey);
            panel.getAttachmentData().add(attachment);
            UploadEvent event = new UploadEvent(panel, new Object[]{attachment});
            panel.listeners(UploadListener.class).forEach(l -> {
                l.upload(event);
                l.afterUpload(event);
            });
        });
    }

    public void removeAttachment(String panelKey, String uid) {
        request(() -> {
            AttachmentPanel panel = getControl(panelKey);
            Map<String, Object> attachment = attachment(panel, uid);
            BeforeAttachmentRemoveEvent before = new BeforeAttachmentRemoveEvent(panel);
            panel.listeners(BeforeAttachmentRemoveListener.class).forEach(l -> l.beforeAttachmentRemove(before));
            if (!before.isCancel()) {
                panel.getAttachmentData().remove(attachment);
                UploadEvent event = new UploadEvent(panel, new Object[]{attachment});
                panel.listeners(UploadListener.class).forEach(l -> {
                    l.remove(event);
                    l.afterRemove(event);
                });
            }
        });
    }

    public void download(String panelKey, String uid) {
        request(() -> {
            AttachmentPanel panel = getControl(panelKey);
            AttachmentDownLoadEvent event = new AttachmentDownLoadEvent(panel, List.of(attachment(panel, uid)));
            panel.listeners(AttachmentDownloadListener.class).forEach(l -> l.attachmentAfterDownload(event));
        });
    }

    private static Map<String, Object> attachment(AttachmentPanel panel, String uid) {
        return panel.getAttachmentData().stream().filter(a -> uid.equals(a.get("uid"))).findFirst().orElseThrow();
    }

    public Map<String, Boolean> getVisible() { return visible; }
    public Map<String, Boolean> getEnabled() { return enabled; }
    public List<String> getNotifications() { return notifications; }
    public List<String> getConfirms() { return confirms; }
    public List<FormShowParameter> getShownForms() { return shownForms; }
    public Map<String, Map<String, Object>> getControlMetadata() { return controlMetadata; }
    public Object getReturnedData() { return returnedData; }
    public List<Object> getReceived() { return received; }
    public boolean isClosed() { return closed; }
    public String getCancelMessage() { return cancelMessage; }
    public OperationStatus getStatus() { return status; }

    public FormView child(String formId) {
        return children.values().stream().filter(v -> formId.equals(v.parameter.getFormId())).reduce((a, b) -> b).orElse(null);
    }

    @Override public FormShowParameter getFormShowParameter() { return parameter; }
    @Override public AbstractFormDataModel getModel() { return model; }
    @Override public IPageCache getPageCache() { return pageCache; }
    @Override public FormView getParentView() { return parent; }
    @Override public FormView getView(String pageId) { return children.get(pageId); }
    @Override public String getEntityId() { return model.getDataEntity().getDynamicObjectType().getName(); }
    @Override public String getPageId() { return parameter.getPageId(); }

    @SuppressWarnings("unchecked")
    @Override public <T extends Control> T getControl(String key) { return (T) controls.get(key); }

    @Override public void setVisible(Boolean value, String... keys) { for (String key : keys) visible.put(key, value); }
    @Override public void setEnable(Boolean value, String... keys) { for (String key : keys) enabled.put(key, value); }
    @Override public void setStatus(OperationStatus status) { this.status = status; }
    @Override public void updateControlMetadata(String key, Map<String, Object> metadata) { controlMetadata.computeIfAbsent(key, k -> new HashMap<>()).putAll(metadata); }
    /**
     * Only appends the text to notifications, as 736 to 739 do too, while the platform's view
     * shows the message to the user; the duration at 736 is ignored, and 739 keeps just the
     * result's message.
     */
    @Override public void showSuccessNotification(String message) { notifications.add(message); }
    @Override public void showSuccessNotification(String message, Integer duration) { notifications.add(message); }
    @Override public void showErrorNotification(String message) { notifications.add(message); }
    @Override public void showTipNotification(String message) { notifications.add(message); }
    @Override public void showOperationResult(OperationResult result) { notifications.add(result.getMessage()); }
    @Override public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) { showConfirm(message, options, ConfirmTypes.Default, listener); }

    /**
     * No dialog appears in this stub: the text goes into confirms, the options and type are
     * ignored, and only the latest listener is kept, so a second call before confirm replaces the
     * first one's callback.
     */
    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        confirms.add(message);
        pendingConfirm = listener;
    }

    /**
     * Opens the child form at once, in the same call, and registers it under its page id, unlike
     * the platform's view, which only asks the client to show the form.
     */
    @Override
    public void showForm(FormShowParameter child) {
        shownForms.add(child);
        open(child, this);
    }

    @Override public void returnDataToParent(Object data) { returnedData = data; }
    /**
     * These three bodies are empty in this stub, while in the platform updateView pushes changed
     * control state to the client and sendFormAction sends the given view's pending actions.
     */
    @Override public void sendFormAction(IFormView view) { }
    @Override public void cacheFormShowParameter() { }
    @Override public void updateView() { }
    @Override public OperationResult invokeOperation(String operateKey) { return invokeOperation(operateKey, OperateOption.create()); }

    /**
     * Runs the operation through the fixed cases in run, chosen by the form's "ops" entry and
     * falling back to the key itself, instead of through the platform's operation service and its
     * validators.
     */
    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        OperationResult[] result = {null};
        request(() -> result[0] = operate(operateKey, option));
        return result[0];
    }

    @Override
    public void close() {
        request(() -> {
            BeforeClosedEvent before = new BeforeClosedEvent(this);
            each(p -> p.beforeClosed(before));
            if (before.isCancel()) {
                return;
            }
            closed = true;
            if (parent != null) {
                if (returnedData != null) {
                    parent.received.add(returnedData);
                }
                CloseCallBack callBack = parameter.getCloseCallBack();
                if (callBack != null) {
                    parent.request(() -> parent.plugin(callBack.getClassName()).closedCallBack(new ClosedCallBackEvent(parent, callBack.getActionId(), returnedData)));
                }
            }
        });
    }

    private static class PageCache implements IPageCache {
        private final Map<String, String> values = new HashMap<>();

        @Override public String get(String key) { return values.get(key); }
        @Override public void put(String key, String value) { if (value == null) values.remove(key); else values.put(key, value); }
        @Override public void remove(String key) { values.remove(key); }
    }
}

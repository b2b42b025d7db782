/*
 * Bundles the arguments for showing a candidate file's label page: the view, the file row, three
 * display switches, the label categories and a target key. All fields are final and set once in
 * the constructor, and the categories list is stored as given.
 */
package kd.tsc.tspr.common.constants.label;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

/**
 * 应聘档案标签页显示参数
 */
public class AppfileLabelShowParam {
    private final IFormView view;
    private final DynamicObject appFile;
    private final boolean showButton;
    private final boolean editable;
    private final boolean showTitle;
    private final List<String> categories;
    private final String targetKey;

    /**
     * The three booleans come in the order showButton, editable, showTitle, so a call site that
     * swaps two of them still compiles but changes the page.
     */
    public AppfileLabelShowParam(IFormView view, DynamicObject appFile, boolean showButton, boolean editable,
            boolean showTitle, List<String> categories, String targetKey) {
        this.view = view;
        this.appFile = appFile;
        this.showButton = showButton;
        this.editable = editable;
        this.showTitle = showTitle;
        this.categories = categories;
        this.targetKey = targetKey;
    }

    public IFormView getView() {
        return view;
    }

    public DynamicObject getAppFile() {
        return appFile;
    }

    public boolean isShowButton() {
        return showButton;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public List<String> getCategories() {
        return categories;
    }

    public String getTargetKey() {
        return targetKey;
    }
}

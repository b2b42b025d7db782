// Stand-in for the host platform's tab container.
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Tab extends Control {
    private String currentTab;

    public String getCurrentTab() { return currentTab; }
    public void activeTab(String tabKey) { currentTab = tabKey; }
}

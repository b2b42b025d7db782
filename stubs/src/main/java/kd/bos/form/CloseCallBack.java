// Stand-in for the host platform's close callback: the child's returned data goes to this plug-in class of the parent.
package kd.bos.form;

public class CloseCallBack {
    private final String actionId;
    private final String className;

    public CloseCallBack(Object plugin, String actionId) {
        this.actionId = actionId;
        this.className = plugin.getClass().getName();
    }
    public String getActionId() { return actionId; }
    public String getClassName() { return className; }
}

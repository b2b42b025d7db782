// Stand-in for the host platform's confirm callback: the answer goes to the plug-in class that asked.
package kd.bos.form;

public class ConfirmCallBackListener {
    private final String callBackId;
    private final String className;

    public ConfirmCallBackListener(String callBackId, Object plugin) {
        this.callBackId = callBackId;
        this.className = plugin.getClass().getName();
    }
    public String getCallBackId() { return callBackId; }
    public String getClassName() { return className; }
}

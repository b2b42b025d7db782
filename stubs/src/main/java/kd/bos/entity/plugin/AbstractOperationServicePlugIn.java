// Stand-in for the host platform's operation plug-in: the host hands it the operation's option, then calls it inside the operation.
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {
    private OperateOption option;

    public OperateOption getOption() { return option; }
    public void setOption(OperateOption option) { this.option = option; }
    public void beginOperationTransaction(BeginOperationTransactionArgs e) { }
}

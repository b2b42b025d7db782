// Stand-in for the host platform's transaction handle: a rollback restores the store as it was when the transaction began.
package kd.bos.db.tx;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TXHandle implements AutoCloseable {
    private final String snapshot = HRBaseServiceHelper.snapshot();
    private boolean rollback;

    public void markRollback() { rollback = true; }
    @Override
    public void close() { if (rollback) HRBaseServiceHelper.restore(snapshot); }
}

package kd.tsc.tspr.business.domain.appfile.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Positions of candidate files, and the stages and statuses of a position's recruitment process:
 * tspr_recruprocstg (recruproc, recrustg, seq) and tspr_recruprocstat (recruproc, recrustg, recrustat).
 */
public class AppFilePositionHelper {
    private static final HRBaseServiceHelper POSITION_HELPER = new HRBaseServiceHelper("tspr_position");

    public static DynamicObject[] queryPositions(QFilter filter) {
        return POSITION_HELPER.query("id,number,name", new QFilter[]{filter});
    }

    /**
     * The stages of the position's recruitment process, in process order.
     */
    public static List<Long> queryPosProcStageIdList(long positionId) {
        QFilter procFilter = new QFilter("recruproc", "=", getProcId(positionId));
        DynamicObject[] stages = new HRBaseServiceHelper("tspr_recruprocstg").query("recrustg", new QFilter[]{procFilter}, "seq");
        return Arrays.stream(stages).map(stage -> stage.getLong("recrustg")).collect(Collectors.toList());
    }

    /**
     * The statuses of the stage in the position's recruitment process.
     */
    public static List<Long> queryPosProcStageStatusIdList(long positionId, long stgId) {
        QFilter[] filters = {new QFilter("recruproc", "=", getProcId(positionId)), new QFilter("recrustg", "=", stgId)};
        DynamicObject[] statuses = new HRBaseServiceHelper("tspr_recruprocstat").query("recrustat", filters);
        return Arrays.stream(statuses).map(status -> status.getLong("recrustat")).collect(Collectors.toList());
    }

    private static long getProcId(long positionId) {
        DynamicObject position = POSITION_HELPER.queryOne(positionId);
        return position == null ? 0L : position.getLong("recruproc");
    }
}

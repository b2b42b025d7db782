/*
 * Finds the candidate files the home page shows for one recruitment state. Each public method
 * calls queryAppFileIds with a fixed state number and differs only in that number and in returning
 * a HashSet or a List. The filter combines creating org, the position's recruitment process and
 * the file's status number, then optionally a creation-time window and the current user as
 * position principal.
 */
package kd.tsc.tspr.business.domain.appfile.service;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * The candidate files the home page opens the list with: files of the org in the recruitment
 * process, created within the time range, of positions the user is in charge of when isOwner,
 * in one state (the number of the file's recruitment status).
 */
public class AppFileHomePageHelper {
    // time range type -> days back from now; other types do not limit the creation time
    private static final Map<String, Integer> TIME_RANGE_DAYS = Map.of("1", 7, "2", 30, "3", 90);

    public static Set<Long> queryTobeFilterWaitedAppFileIdSet(boolean isOwner, Long recruitProcId, String timeRangeType, Long orgId) {
        // Set variants drop duplicates and order; the List variants keep the ids in query order.
        return new HashSet<>(queryAppFileIds(isOwner, recruitProcId, timeRangeType, orgId, "tobefilter"));
    }

    public static Set<Long> queryFilterSentAppFileIdSet(boolean isOwner, Long recruitProcId, String timeRangeType, Long orgId) {
        return new HashSet<>(queryAppFileIds(isOwner, recruitProcId, timeRangeType, orgId, "filtersent"));
    }

    public static Set<Long> queryFilterFinishedAppFileIdSet(boolean isOwner, Long recruitProcId, String timeRangeType, Long orgId) {
        return new HashSet<>(queryAppFileIds(isOwner, recruitProcId, timeRangeType, orgId, "filterdone"));
    }

    public static List<Long> queryTobeArrangedAppFileIdList(boolean isOwner, Long recruitProcId, String timeRangeType, Long orgId) {
        return queryAppFileIds(isOwner, recruitProcId, timeRangeType, orgId, "tobearrange");
    }

    public static List<Long> queryTobeInterviewedAppFileIdList(boolean isOwner, Long recruitProcId, String timeRangeType, Long orgId) {
        return queryAppFileIds(isOwner, recruitProcId, timeRangeType, orgId, "tobeintv");
    }

    public static List<Long> queryToBeAdvancedAppFileIdList(boolean isOwner, Long recruitProcId, String timeRangeType, Long orgId) {
        return queryAppFileIds(isOwner, recruitProcId, timeRangeType, orgId, "tobeadvance");
    }

    public static Set<Long> getWaitedHireAppFileIdSet(boolean isOwner, Long recruitProcId, String timeRangeType, Long orgId) {
        return new HashSet<>(queryAppFileIds(isOwner, recruitProcId, timeRangeType, orgId, "waithire"));
    }

    public static Set<Long> getHireAuditingAppFileIdSet(boolean isOwner, Long recruitProcId, String timeRangeType, Long orgId) {
        return new HashSet<>(queryAppFileIds(isOwner, recruitProcId, timeRangeType, orgId, "hireauditing"));
    }

    public static Set<Long> getHireAuditedAppFileIdSet(boolean isOwner, Long recruitProcId, String timeRangeType, Long orgId) {
        return new HashSet<>(queryAppFileIds(isOwner, recruitProcId, timeRangeType, orgId, "hireaudited"));
    }

    public static Set<Long> getOfferWaitedIds(boolean isOwner, Long recruitProcId, String timeRangeType, Long orgId) {
        return new HashSet<>(queryAppFileIds(isOwner, recruitProcId, timeRangeType, orgId, "offerwait"));
    }

    public static Set<Long> getOfferInIds(boolean isOwner, Long recruitProcId, String timeRangeType, Long orgId) {
        return new HashSet<>(queryAppFileIds(isOwner, recruitProcId, timeRangeType, orgId, "offerin"));
    }

    public static Set<Long> getOfferDoneIds(boolean isOwner, Long recruitProcId, String timeRangeType, Long orgId) {
        return new HashSet<>(queryAppFileIds(isOwner, recruitProcId, timeRangeType, orgId, "offerdone"));
    }

    /**
     * state is compared with recrustat.number, the status number of the file.
     */
    private static List<Long> queryAppFileIds(boolean isOwner, Long recruitProcId, String timeRangeType, Long orgId, String state) {
        // All three conditions must hold: created by orgId, position using the given process, and
        // in the given status.
        QFilter filter = new QFilter("createorg", "=", orgId).and(new QFilter("position.recruproc", "=", recruitProcId))
                .and(new QFilter("recrustat.number", "=", state));
        // Example: type "2" gives 30 days, so only files created at or after now minus 30 ×
        // 86,400,000 ms count; types other than 1, 2 and 3 add no time condition, and a null type
        // makes this immutable map throw NullPointerException.
        Integer days = TIME_RANGE_DAYS.get(timeRangeType);
        if (days != null) {
            // The window starts from the moment of the call, not from the start of a day.
            filter.and(new QFilter("createtime", ">=", new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days))));
        }
        if (isOwner) {
            // With isOwner the file's position must list the current user among its principals;
            // otherwise principals are not checked.
            filter.and(new QFilter("position.manageinfo.posprin.fbasedataid", "=", TSCRequestContext.getUserId()));
        }
        // Only ids are loaded, and no sort is given, so order is what the query returns.
        DynamicObject[] appFiles = new HRBaseServiceHelper("tspr_appfile").query("id", new QFilter[]{filter});
        return Arrays.stream(appFiles).map(appFile -> appFile.getLong("id")).collect(Collectors.toList());
    }
}

/*
 * Reads candidate files from tspr_appfile by id, with all fields or a given list, and formats the
 * span between two dates as a days/hours/minutes string.
 */
package kd.tsc.tspr.business.domain.appfile;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AppFileHelper {
    private static final HRBaseServiceHelper APP_FILE_HELPER = new HRBaseServiceHelper("tspr_appfile");
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static DynamicObject queryOne(Long id) {
        return APP_FILE_HELPER.queryOne(id);
    }

    public static DynamicObject queryOne(Long id, String fields) {
        return APP_FILE_HELPER.queryOne(fields, id);
    }

    // 剩余时长, e.g. "1d2h15min", "3h5min"; nothing left gives "0min"
    public static String calDuration(Date from, Date to) {
        // A negative span becomes zero. Example: 1 day 2 h 15 min 40 s gives "1d2h15min", seconds
        // dropped; hours print whenever days do, so 1 day 5 min gives "1d0h5min".
        long diff = Math.max(0L, to.getTime() - from.getTime());
        long day = diff / DAY;
        long hour = diff % DAY / HOUR;
        long min = diff % HOUR / MINUTE;
        StringBuilder duration = new StringBuilder();
        if (day > 0) {
            duration.append(day).append("d");
        }
        if (day > 0 || hour > 0) {
            duration.append(hour).append("h");
        }
        return duration.append(min).append("min").toString();
    }
}

/*
 * Shows the position list unrestricted by overriding the filter hook so no parent filters apply.
 */
package kd.tsc.tspr.formplugin.web.position;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class PositionPermissionList extends HRDataBaseList {
    // 不调用父类的过滤逻辑，列表数据不做任何过滤
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        // do nothing
    }
}

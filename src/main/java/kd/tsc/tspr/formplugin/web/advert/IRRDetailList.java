/*
 * After data binding, turns off the selection checkbox column of the "gridview" list grid by
 * updating its control metadata.
 */
package kd.tsc.tspr.formplugin.web.advert;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.Map;

import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class IRRDetailList extends HRDataBaseList {
    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
        map.put("selcheckbox", Boolean.FALSE);
        getView().updateControlMetadata("gridview", map);
    }
}

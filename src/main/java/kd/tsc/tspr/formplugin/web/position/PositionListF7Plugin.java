/*
 * Limits the rows of a position lookup list to positions the current user holds permission on. The
 * page cache value "charge_listtype" picks which permission kinds are checked, and the resulting
 * ids are added as an "id in" filter after the parent's filters run.
 */
package kd.tsc.tspr.formplugin.web.position;

import java.util.Arrays;
import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tspr.business.domain.position.service.enums.PositionPermEnum;
import kd.tsc.tspr.business.domain.position.service.permission.PositionPermService;

public class PositionListF7Plugin extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        String charge = this.getView().getPageCache().get("charge_listtype");
        List<Long> positionIds;
        // The value "tspr_position" checks admin org, org and level permissions; any other value
        // checks delivery permission alone.
        if (HRStringUtils.equals("tspr_position", charge)) {
            PositionPermEnum[] enums = {PositionPermEnum.ADMIN_ORG, PositionPermEnum.ORG, PositionPermEnum.SEV_LEVEL};
            positionIds = PositionPermService.getInstance(Arrays.asList(enums)).listHavePermPosition();
        } else {
            PositionPermEnum[] enums = {PositionPermEnum.DELIVERY};
            positionIds = PositionPermService.getInstance(Arrays.asList(enums)).listHavePermPosition();
        }
        setFilterEvent.getQFilters().add(new QFilter("id", "in", positionIds));
    }

}

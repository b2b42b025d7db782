/*
 * Lists the ids of positions the signed-in user may see. It builds one filter per rule in the list
 * given to getInstance and runs one tspr_position query with them. The organization rules use the
 * permission item on the position form of the tssrm app. Administrators skip the admin org and
 * security level rules. Each call to getInstance returns a new service holding its own list.
 */
package kd.tsc.tspr.business.domain.position.service.permission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFileRightHelper;
import kd.tsc.tspr.business.domain.position.service.enums.PositionPermEnum;
import kd.tsc.tsrbd.business.application.external.auth.TSCBizDataPermService;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * The positions the signed-in user may see under the listed rules.
 */
public class PositionPermService {
    private static final String APP_NUMBER = "tssrm";
    private static final String POSITION_ENTITY = "tssrm_position_add";
    private static final String PERM_ITEM = "47150e89000000ac";

    /**
     * Holds the rules in the order their filters are built; a rule listed twice adds its filter
     * twice.
     */
    private final List<PositionPermEnum> permEnums;

    private PositionPermService(List<PositionPermEnum> permEnums) {
        this.permEnums = permEnums;
    }

    public static PositionPermService getInstance(List<PositionPermEnum> permEnums) {
        return new PositionPermService(permEnums);
    }

    /**
     * Ids of the positions that pass every listed rule.
     */
    public List<Long> listHavePermPosition() {
        long userId = TSCRequestContext.getUserId();
        // Checked once before the loop, so every rule sees the same answer.
        boolean isSuperUser = PermissionServiceHelper.isSuperUser(userId);
        List<QFilter> filters = new ArrayList<>();
        for (PositionPermEnum permEnum : permEnums) {
            switch (permEnum) {
                case ORG:
                    // When the user holds the item for all orgs, getAllPermOrg lists every org of
                    // the view, so this filter then passes any of them.
                    filters.add(new QFilter("createorg", "in", AppFileRightHelper.getAllPermOrg(APP_NUMBER, POSITION_ENTITY, userId, PERM_ITEM)));
                    break;
                case ADMIN_ORG:
                    // administrators are not restricted by admin org
                    if (!isSuperUser) {
                        filters.add(TSCBizDataPermService.getUserAdminOrgsQFilter(userId, APP_NUMBER, POSITION_ENTITY, PERM_ITEM,
                                "adminorg", Collections.emptyMap(), "adminorgs.fbasedataid"));
                    }
                    break;
                case SEV_LEVEL:
                    // non-administrators only see positions allowed by their security level
                    if (!isSuperUser) {
                        filters.add(AppFileRightHelper.getPostionSecLevelQFilter(AppFileRightHelper.getUserSecLevelId(userId), userId));
                    }
                    break;
                case DELIVERY:
                    // Keeps the positions where the user is among the position principals.
                    filters.add(new QFilter("manageinfo.posprin.fbasedataid", "=", userId));
                    break;
                default:
            }
        }
        // A null filter means the rule does not restrict the user.
        return Arrays.stream(new HRBaseServiceHelper("tspr_position").query("id", filters.toArray(new QFilter[0])))
                .map(position -> position.getLong("id")).collect(Collectors.toList());
    }
}

// Stand-in for the host platform's org service; reads bos_org rows.
package kd.bos.servicehelper.org;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OrgUnitServiceHelper {
    public static List<Long> getAllOrg(String viewSchemeNumber) {
        return Arrays.stream(new HRBaseServiceHelper("bos_org").query("id", new QFilter[0])).map(org -> org.getLong("id")).collect(Collectors.toList());
    }
}

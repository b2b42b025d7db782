package kd.tsc.tspr.business.domain.appfile.list;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;

public class AppFileListHelper {

    /**
     * 选中行数超过上限时提示，返回true
     */
    public static boolean handleOutMaxSelectNum(AbstractListPlugin plugin, int maxSelectNum) {
        ListView listView = (ListView) plugin.getView();
        if (listView.getSelectedRows().size() <= maxSelectNum) {
            return false;
        }
        listView.showTipNotification(ResManager.loadKDString("最多只能选择%s条数据", "AppFileListHelper_0", "tsc-tspr-business", maxSelectNum));
        return true;
    }
}

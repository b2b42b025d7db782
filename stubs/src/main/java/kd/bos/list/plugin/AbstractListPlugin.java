// Stand-in for the host platform's list plug-in: the list events the host calls.
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.mvc.list.ListView;

public abstract class AbstractListPlugin extends AbstractFormPlugin {
    public void filterContainerInit(FilterContainerInitArgs args) { }
    public void setFilter(SetFilterEvent e) { }
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) { }
    public void beforePackageData(BeforePackageDataEvent e) { }
    public void packageData(PackageDataEvent e) { }
    public void billListHyperLinkClick(HyperLinkClickArgs args) { }
    public void filterColumnSetFilter(SetFilterEvent args) { }
    public void listRowClick(ListRowClickEvent e) { }
    public Object getFocusRowPkId() { return ((ListView) getView()).getCurrentRow().getPrimaryKeyValue(); }
    protected void reload() { }
    public static void reload(AbstractListPlugin plugin) { plugin.reload(); }
}

// Stand-in for the host platform's plug-in of a form with a tree and a search box.
package kd.bos.list.plugin;

import kd.bos.form.control.events.SearchEnterEvent;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin {
    public void search(SearchEnterEvent evt) { }
}

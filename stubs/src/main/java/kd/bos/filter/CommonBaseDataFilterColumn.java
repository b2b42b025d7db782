// Stand-in for the host platform's filter column with drop-down items.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.form.field.ComboItem;

/**
 * Keeps caption, drop-down items and multi flag; setEntityField, setEntityType and setType ignore
 * their argument.
 */
public class CommonBaseDataFilterColumn extends FilterColumn {
    private LocaleString caption;
    private List<ComboItem> comboItems = new ArrayList<>();
    private boolean multi;

    public LocaleString getCaption() { return caption; }
    public void setCaption(LocaleString caption) { this.caption = caption; }
    public List<ComboItem> getComboItems() { return comboItems; }
    public void setComboItems(List<ComboItem> comboItems) { this.comboItems = comboItems; }
    public boolean isMulti() { return multi; }
    public void setMulti(boolean multi) { this.multi = multi; }
    public void setEntityField(boolean entityField) { }
    public void setEntityType(MainEntityType entityType) { }
    public void setType(String type) { }
}

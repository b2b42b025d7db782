// Stand-in for the host platform's click on a list cell link; the source is the list control.
package kd.bos.form.events;

import java.util.EventObject;

public class HyperLinkClickEvent extends EventObject {
    private final String fieldName;

    public HyperLinkClickEvent(Object source, String fieldName) {
        super(source);
        this.fieldName = fieldName;
    }
    public String getFieldName() { return fieldName; }
}

// Stand-in for the host platform's event of a field a person changed.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class PropertyChangedArgs extends EventObject {
    private final Property property;

    public PropertyChangedArgs(Object source, String name) {
        super(source);
        this.property = new Property(name);
    }
    public Property getProperty() { return property; }

    public static class Property {
        private final String name;

        Property(String name) { this.name = name; }
        public String getName() { return name; }
    }
}

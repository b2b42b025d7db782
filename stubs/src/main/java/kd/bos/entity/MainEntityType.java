// Stand-in for the host platform's entity type: the entity name of a row.
package kd.bos.entity;

import java.io.Serializable;

public class MainEntityType implements Serializable {
    private final String name;

    public MainEntityType(String name) { this.name = name; }
    public String getName() { return name; }
}

// Stand-in for the host platform's entity metadata lookup.
package kd.bos.entity;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String name) { return new MainEntityType(name); }
}

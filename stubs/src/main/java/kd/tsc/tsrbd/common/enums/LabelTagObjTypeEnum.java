// Replacement for the sibling recruitment base app's label object types.
package kd.tsc.tsrbd.common.enums;

public enum LabelTagObjTypeEnum {
    APPFILE(1L), OUT_RESUME(2L);

    private final Long id;

    LabelTagObjTypeEnum(Long id) { this.id = id; }
    public Long getId() { return id; }
}

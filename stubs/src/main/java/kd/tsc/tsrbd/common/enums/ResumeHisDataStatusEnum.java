// Replacement for the sibling recruitment base app's resume data status.
package kd.tsc.tsrbd.common.enums;

public enum ResumeHisDataStatusEnum {
    BLACK_LIST("C");

    private final String status;

    ResumeHisDataStatusEnum(String status) { this.status = status; }
    public String getStatus() { return status; }
}

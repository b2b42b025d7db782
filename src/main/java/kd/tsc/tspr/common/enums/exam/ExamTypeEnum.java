package kd.tsc.tspr.common.enums.exam;

/**
 * The exam type of an exam record (field examtype).
 */
public enum ExamTypeEnum {
    DIC_EXAMTYPE_WRITTEN("1"),
    DIC_EXAMTYPE_EXAMINATION("2");

    private final String code;

    ExamTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

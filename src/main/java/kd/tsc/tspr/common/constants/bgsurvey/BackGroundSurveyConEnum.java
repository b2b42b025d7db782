package kd.tsc.tspr.common.constants.bgsurvey;

/**
 * The conclusion of a background survey (field cmbconclusion).
 */
public enum BackGroundSurveyConEnum {
    N("N");

    private final String code;

    BackGroundSurveyConEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

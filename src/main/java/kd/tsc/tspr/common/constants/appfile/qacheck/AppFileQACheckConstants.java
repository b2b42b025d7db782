package kd.tsc.tspr.common.constants.appfile.qacheck;

/**
 * 应聘档案质检常量
 */
public class AppFileQACheckConstants {

    /**
     * 质检结果
     */
    public enum Status {
        PASS("1"),
        NOT_PASS("2"),
        PENDING("3");

        private final String status;

        Status(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }
}

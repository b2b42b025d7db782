/*
 * Holds the string codes kept for a candidate file's QA check: result codes 1 to 3 in Status and
 * the bill status code in AuditStatus, each read through getStatus.
 */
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

    /**
     * 质检单据状态
     */
    public enum AuditStatus {
        TEMP("A");

        private final String status;

        AuditStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }
}

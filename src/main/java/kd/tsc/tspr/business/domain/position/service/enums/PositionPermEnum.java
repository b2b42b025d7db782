package kd.tsc.tspr.business.domain.position.service.enums;

/**
 * Rules a position must pass to be listed for the signed-in user.
 */
public enum PositionPermEnum {
    // 行政组织
    ADMIN_ORG,
    // 创建组织
    ORG,
    // 密级
    SEV_LEVEL,
    // 交付（职位负责人）
    DELIVERY
}

/*
 * Writes operation records on a candidate file for uploads, deletions and downloads of a
 * background survey's attachments. Each record goes through IntvOpRecordService.addRecord with a
 * localized operation text and the attachment name. Uploads are found by comparing the survey's
 * current attachments, by uid, with a list taken earlier. removeAttachCache edits a JSON
 * attachment list by uid.
 */
package kd.tsc.tspr.business.domain.bgsurvey.service;

import com.alibaba.fastjson.JSON;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.tsc.tspr.business.domain.intv.service.oprecord.IntvOpRecordService;

/**
 * Operation records of the attachments of a background survey (tspr_backgroundsurvey).
 */
public class BackgroundSurveyDomainService {
    private static final String FORM_ID = "tspr_backgroundsurvey";
    private static final String ATTACH_PANEL = "attachmentpanelap";

    // 上传: every attachment the survey holds now that was not among the original ones (by uid)
    public static void sendAttachOperateRecord(Long pk, Long appFileId, List<Map<String, Object>> originAttachments) {
        Set<Object> originUids = new HashSet<>();
        // A null original list counts every current attachment as uploaded.
        if (originAttachments != null) {
            originAttachments.forEach(attach -> originUids.add(attach.get("uid")));
        }
        String operation = ResManager.loadKDString("上传附件", "BackgroundSurveyDomainService_0", "tsc-tspr-business");
        for (Map<String, Object> attach : AttachmentServiceHelper.getAttachments(FORM_ID, pk, ATTACH_PANEL)) {
            // Writes one record per new attachment, so uploading three files writes three records.
            if (!originUids.contains(attach.get("uid"))) {
                IntvOpRecordService.getInstance().addRecord(appFileId, pk, operation, (String) attach.get("name"));
            }
        }
    }

    public static void sendDeleteAttachOperateRecord(Long pk, Long appFileId, String fileName) {
        String operation = ResManager.loadKDString("删除附件", "BackgroundSurveyDomainService_1", "tsc-tspr-business");
        IntvOpRecordService.getInstance().addRecord(appFileId, pk, operation, fileName);
    }

    public static void sendDownloadOperateRecord(Long pk, Long appFileId, List<Map<String, Object>> attachments) {
        String operation = ResManager.loadKDString("下载附件", "BackgroundSurveyDomainService_2", "tsc-tspr-business");
        // Writes one record per attachment passed in.
        for (Map<String, Object> attach : attachments) {
            IntvOpRecordService.getInstance().addRecord(appFileId, pk, operation, (String) attach.get("name"));
        }
    }

    // the cached attachment list (JSON) without the entries of that uid
    public static String removeAttachCache(String uid, String attachJson) {
        List<Object> attachments = JSON.parseArray(attachJson);
        // The uid values are compared as strings, so a numeric uid 12 is removed by "12". Every
        // entry with that uid is dropped, and the rest keep their order.
        return JSON.toJSONString(attachments.stream()
                .filter(attach -> !uid.equals(String.valueOf(((Map<?, ?>) attach).get("uid")))).collect(Collectors.toList()));
    }
}

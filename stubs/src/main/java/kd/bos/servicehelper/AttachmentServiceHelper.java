// Stand-in for the host platform's attachment service; reads and writes bos_attachment rows (formid, interid, panel, uid, name, url).
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AttachmentServiceHelper {
    private static final HRBaseServiceHelper STORE = new HRBaseServiceHelper("bos_attachment");

    private static QFilter[] of(String formId, Object pkId, String attachKey) {
        return new QFilter[]{new QFilter("formid", "=", formId), new QFilter("interid", "=", pkId), new QFilter("panel", "=", attachKey)};
    }

    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        // Each map carries only attPkId, uid, name and url, whereas the platform's attachment maps
        // hold more keys.
        return Arrays.stream(STORE.query("id", of(formId, pkId, attachKey), "id")).map(row -> {
            Map<String, Object> attachment = new LinkedHashMap<>();
            attachment.put("attPkId", row.getPkValue());
            attachment.put("uid", row.getString("uid"));
            attachment.put("name", row.getString("name"));
            attachment.put("url", row.getString("url"));
            return attachment;
        }).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    public static void saveTempAttachments(String formId, Object pkId, String appId, Map<String, ?> attachments) {
        // Only bos_attachment rows are rewritten here, and no file is moved out of temporary
        // storage as the platform's helper does.
        attachments.forEach((attachKey, list) -> {
            STORE.deleteByFilter(of(formId, pkId, attachKey));
            for (Map<String, Object> attachment : (List<Map<String, Object>>) list) {
                DynamicObject row = STORE.generateEmptyDynamicObject();
                row.set("id", attachment.get("attPkId"));
                row.set("formid", formId);
                row.set("interid", pkId);
                row.set("panel", attachKey);
                row.set("uid", attachment.get("uid"));
                row.set("name", attachment.get("name"));
                row.set("url", attachment.get("url"));
                STORE.saveOne(row);
            }
        });
    }
}

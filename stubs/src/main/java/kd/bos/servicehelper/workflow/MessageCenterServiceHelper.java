// Stand-in for the host platform's message center; writes one bos_message row per receiver (receiver, sender, title, content, tag, type, entitynumber, bizdataid).
package kd.bos.servicehelper.workflow;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class MessageCenterServiceHelper {
    public static void sendMessage(MessageInfo message) {
        HRBaseServiceHelper store = new HRBaseServiceHelper("bos_message");
        for (Long userId : message.getUserIds()) {
            DynamicObject row = store.generateEmptyDynamicObject();
            row.set("receiver", userId);
            row.set("sender", message.getSenderId());
            row.set("title", message.getMessageTitle().getLocaleValue());
            row.set("content", message.getMessageContent().getLocaleValue());
            row.set("tag", message.getTag());
            row.set("type", message.getType());
            row.set("entitynumber", message.getEntityNumber());
            row.set("bizdataid", message.getBizDataId());
            store.saveOne(row);
        }
    }
}

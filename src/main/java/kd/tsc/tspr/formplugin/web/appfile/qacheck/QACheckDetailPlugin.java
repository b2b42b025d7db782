/*
 * Shows the interview quality checks of one application file as cards and lets the user send a
 * reminder to the handler of a check. afterCreateNewData reads the file id from the form's custom
 * parameters, fills one card row per check, and sets which result and reminder labels each card
 * shows. A reminder click checks the user's right, reloads the check, sends a notice to its
 * handler and writes a distributed cache entry that lasts until the end of the day. The cache
 * region and the key built from file id and check id are shared by dealWithStatus and click: the
 * entry marks a check as already reminded today.
 */
package kd.tsc.tspr.formplugin.web.appfile.qacheck;

import com.google.common.collect.Lists;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tspr.business.domain.appfile.qacheck.QACheckDataHelper;
import kd.tsc.tspr.business.domain.appfile.qacheck.QACheckKDStringHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFileRightHelper;
import kd.tsc.tspr.common.constants.appfile.qacheck.AppFileQACheckConstants;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * desc:面试质检相关信息编辑插件
 */
public class QACheckDetailPlugin extends AbstractFormPlugin {
    private static final Log LOGGER = LogFactory.getLog(QACheckDetailPlugin.class);

    private static final String  KEY_ENTRY_ENTITY = "entryentity";
    private static final String  KEY_POSNAME = "positionname";
    private static final String  KEY_CREATETIME = "createtime";
    private static final String  KEY_QACHECKTIME = "qachecktime";
    private static final String  KEY_QACHECKID = "qacheckid";
    /**
     * Label shown on a temp-saved check whose reminder was already sent, that is, when the cache
     * entry for the check exists.
     */
    private static final String  LABELAP_PRESSFILTERED = "pressfilteredlabelap";
    /**
     * Clickable reminder label, shown on a temp-saved check with no cache entry; it is the only
     * control whose clicks are handled.
     */
    private static final String  LABELAP_PRESSFILETER = "pressqachecklabelap";
    private static final String  LABELAP_SUCCESS = "successlabelap";
    private static final String  LABELAP_FAILL = "faillabelap";
    private static final String  LABELAP_UNDETERMINED = "undeterminedlabelap";
    /**
     * Appended to today's date to give the end-of-day moment at which a reminder cache entry
     * expires.
     */
    private static final String  TIMESTR = " 23:59:59";
    private static final String  APPFILE_QACHECK_REGION = "appfile_qacheck_region";
    private static final String  DTEXT = "d";
    private static final String  HTEXT = "h";
    private static final String  MINTEXT = "min";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(LABELAP_PRESSFILETER);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The id comes from the "appFileId" custom parameter; if no application file is found, the
        // form stays empty.
        Long appFileId = getAppFileId();
        DynamicObject appFileDy = AppFileDataHelper.queryAppFileById(appFileId);
        if (HRObjectUtils.isEmpty(appFileDy)) {
            return;
        }
        Label lblPosName = getControl(KEY_POSNAME);
        // Reads the name of the file's "position" reference, or null if it is unset.
        lblPosName.setText(getDynamicObjectName(appFileDy,"position"));
        // entryentity set value
        DynamicObject[] qaCheckArr = QACheckDataHelper.getQACheckByAppFileId(appFileId);
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Rows are filled between beginInit and endInit and created in one batchCreateNewEntryRow
        // call. The row indexes in the TableValueSetter match the indexes of qaCheckArr.
        model.beginInit();
        // Every field set in setEntryEntityValue must be added here first, or its values have no
        // column.
        TableValueSetter vs = new TableValueSetter();
        vs.addField("qacheckid");
        vs.addField(KEY_CREATETIME);
        vs.addField("recrustg");
        vs.addField("handler");
        vs.addField("description");
        vs.addField("qachecktime");
        vs.addField("handletime");
        setEntryEntityValue(vs, qaCheckArr, appFileId);
        model.batchCreateNewEntryRow(KEY_ENTRY_ENTITY, vs);
        model.endInit();
    }

    /**
     * Writes one row per check at the same index, then hides card labels by that index. The
     * per-row visibility calls rely on the index matching the row that batchCreateNewEntryRow
     * creates.
     */
    private void setEntryEntityValue(TableValueSetter vs, DynamicObject[] qaCheckArr, Long appFileId) {
        for (int index = 0; index < qaCheckArr.length; index++) {
            DynamicObject qaCheckDy = qaCheckArr[index];
            long qaCheckId = qaCheckDy.getLong("id");
            vs.set(KEY_QACHECKID, qaCheckId ,index);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date createTime = qaCheckDy.getDate(KEY_CREATETIME);
            vs.set(KEY_CREATETIME, String.format(sdf.format(createTime)),index);
            vs.set("recrustg", getDynamicObjectName(qaCheckDy,"recrustg"),index);
            vs.set("handler", getDynamicObjectName(qaCheckDy,"handler"),index);
            vs.set("description", qaCheckDy.getString("description"),index);
            Date handleTime = qaCheckDy.getDate("handletime");
            // A check with no handle time leaves that cell empty, and its elapsed time is counted
            // up to now.
            if (handleTime != null) {
                vs.set("handletime", String.format(sdf.format(handleTime)),index);
            } else {
                handleTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
            }
            // Elapsed time from creation to handling, or to now for an unhandled check, as text
            // such as "1h30min".
            vs.set(KEY_QACHECKTIME, timeInterval(createTime,handleTime),index);
            // set label visible
            CardEntry cardEntry = this.getView().getControl(KEY_ENTRY_ENTITY);
            // set status
            dealWithResult(index, qaCheckDy, cardEntry);
            // set tempSave label visible
            dealWithStatus(appFileId, index, qaCheckDy, qaCheckId, cardEntry);
        }
    }

    /**
     * Keeps only the label for the check's result: a pass hides the fail and undetermined labels,
     * and so on.
     */
    private void dealWithResult(int index, DynamicObject qaCheckDy,CardEntry cardEntry) {
        String result = qaCheckDy.getString("result");
        if (HRStringUtils.equals(result,AppFileQACheckConstants.Status.PASS.getStatus())) {
            cardEntry.setChildVisible(false, index, new String[] {LABELAP_FAILL,LABELAP_UNDETERMINED});
        } else if (HRStringUtils.equals(result, AppFileQACheckConstants.Status.NOT_PASS.getStatus())) {
            cardEntry.setChildVisible(false, index, new String[] {LABELAP_SUCCESS,LABELAP_UNDETERMINED});
        } else if (HRStringUtils.equals(result,AppFileQACheckConstants.Status.PENDING.getStatus())) {
            cardEntry.setChildVisible(false, index, new String[] {LABELAP_SUCCESS,LABELAP_FAILL});
        }else {
            // Any result outside the three statuses, including an empty one, hides all three
            // result labels.
            cardEntry.setChildVisible(false, index, new String[] {LABELAP_FAILL,LABELAP_SUCCESS,LABELAP_UNDETERMINED});

        }
    }

    /**
     * Only a temp-saved check shows a reminder label. It shows the clickable one until a reminder
     * is cached and the "already reminded" one after that. Any other audit status hides both.
     */
    private void dealWithStatus(Long appFileId, int index, DynamicObject qaCheckDy, long qaCheckId, CardEntry cardEntry) {
        String auditStatus = qaCheckDy.getString("auditstatus");
        if (HRStringUtils.equals(auditStatus, AppFileQACheckConstants.AuditStatus.TEMP.getStatus())) {
            DistributeSessionlessCache cache = getDistributeSessionlessCache();
            // The key is the file id followed directly by the check id, as in click; file 12 and
            // check 345 give "12345".
            String cacheValue = (String) cache.get(appFileId+""+qaCheckId);
            if (HRStringUtils.isEmpty(cacheValue)) {
                cardEntry.setChildVisible(false, index, new String[] {LABELAP_PRESSFILTERED});
            } else {
                cardEntry.setChildVisible(false, index, new String[] {LABELAP_PRESSFILETER});
            }
        } else {
            cardEntry.setChildVisible(false, index, new String[] {LABELAP_PRESSFILTERED,LABELAP_PRESSFILETER});
        }
    }

    /**
     * 计算时间间隔文本；恰好是24小时的整数倍时只显示天数
     */
    private String timeInterval (Date begin, Date end) {
        String timeInterval = "";
        if (begin == null || end == null) {
            return timeInterval;
        }
        // The difference is in milliseconds and is truncated, never rounded, into days, hours and
        // minutes.
        long diff = end.getTime() - begin.getTime();
        //毫秒级时间单位
        long nm = 60 * 1000;
        long nh = 60 * nm;
        long hour = diff / (nh);
        long nd = 24 * nh;
        // A whole number of days, to the minute, shows days only: 48h gives "2d", 48h30min gives
        // "2d0h30min".
        if (hour % 24 == 0 && hour != 0 && diff % nh < nm) {
            timeInterval = hour / 24 + DTEXT;
        } else if (hour < 24) {
            timeInterval = (diff / (nh)) + HTEXT + (diff % (nh)) / (nm) + MINTEXT;
        } else {
            // 25 hours 5 minutes gives "1d1h5min".
            timeInterval = (diff / (nd)) + DTEXT + (diff % (nd)) / (nh) + HTEXT + (diff % (nd) % (nh))/ (nm) + MINTEXT;
        }
        return timeInterval;
    }

    /**
     * 基础资料、下拉列表获取名称
     */
    private String getDynamicObjectName(DynamicObject dataDyn, String fieldName){
        // A reference field yields the referenced object's "name". A plain value, such as a combo
        // value, is cast to String. An unset field gives null.
        Object obj = dataDyn.get(fieldName);
        if( obj == null){
            return null;
        }
        String name;
        if(obj instanceof DynamicObject){
            name = ((DynamicObject)obj).getString("name");
        }else{
            name = (String)obj;
        }
        return name;
    }

    private Long getAppFileId() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The parameter must hold a Long, or the cast fails.
        return (Long) formShowParameter.getCustomParam("appFileId");
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if(!HRStringUtils.equals(key, LABELAP_PRESSFILETER)){
            return;
        }
        Long appFileId = getAppFileId();
        // Only users who pass this right check on the application file may send a reminder.
        boolean hasRight = AppFileRightHelper.hasRight(appFileId, "tssrm",TSCRequestContext.getUserId(), "4715a0df000000ac");
        if (!hasRight) {
            this.getView().showErrorNotification(QACheckKDStringHelper.notHaveRight());
            return;
        }
        // The card row clicked is taken as the entry's current row.
        int index = this.getModel().getEntryCurrentRowIndex(KEY_ENTRY_ENTITY);
        DynamicObject pageQACheckDy = this.getModel().getEntryRowEntity(KEY_ENTRY_ENTITY, index);
        Long qaCheckId = pageQACheckDy.getLong(KEY_QACHECKID);
        // The check is reloaded from storage so that a status change made after this page was
        // built is seen. A check that is no longer temp-saved is refused, and the page is
        // refreshed so its labels update.
        DynamicObject qaCheckDy = QACheckDataHelper.getQACheckById(qaCheckId);
        String auditStatus = qaCheckDy.getString("auditstatus");
        if (!HRStringUtils.equals(auditStatus, AppFileQACheckConstants.AuditStatus.TEMP.getStatus())) {
            this.getView().showErrorNotification(QACheckKDStringHelper.statusCheck());
            this.getView().invokeOperation("refresh");
            return;
        }
        // send message to handler
        sendMessage(qaCheckDy);
        // add cache
        try {
            long curTime = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String curTimeStr = sdf.format(new Date());
            SimpleDateFormat sdfToday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            DistributeSessionlessCache cache = getDistributeSessionlessCache();
            Date todayDate = sdfToday.parse(curTimeStr + TIMESTR);
            // The entry lives until 23:59:59 today. A click at 23:00:00 gives 3599 seconds.
            int timeoutSeconds = (int)(todayDate.getTime()/1000 - curTime/1000);
            // After the refresh, afterCreateNewData runs dealWithStatus, which finds this entry
            // and swaps the clickable label for the "already reminded" one.
            cache.put(appFileId+""+qaCheckId, QACheckKDStringHelper.pressQACheck(), timeoutSeconds);
            this.getView().invokeOperation("refresh");
        } catch (ParseException e) {
            LOGGER.error("pressfilter set pressErr");
        }
    }

    /**
     * Builds a notice addressed to the check's handler alone. The content starts with the
     * creator's name formatted into the petitioner text. The tag carries the current user's name,
     * and the message is linked to the tspr_qacheck record by the check's id.
     */
    private void sendMessage(DynamicObject qaCheckDy){
        MessageInfo messageInfo = new MessageInfo();
        Long sendId = TSCRequestContext.getUserId();
        ILocaleString messageContent = new LocaleString();
        String format = String.format(Locale.ROOT,QACheckKDStringHelper.petitioner(),getDynamicObjectName(qaCheckDy,"creator"));
        messageContent.setLocaleValue(format + "\n" + QACheckKDStringHelper.messageContent());
        messageInfo.setMessageContent(messageContent);
        ILocaleString messageTitle = new LocaleString();
        messageTitle.setLocaleValue(QACheckKDStringHelper.title());
        messageInfo.setMessageTitle(messageTitle);
        List<Long>  userIds = Lists.newArrayListWithExpectedSize(1);
        userIds.add(HistoryEntityUtils.getDynamicObjectFieldId(qaCheckDy,"handler"));
        messageInfo.setUserIds(userIds);
        messageInfo.setType("notice");
        messageInfo.setTag(QACheckKDStringHelper.tag() + TSCRequestContext.getUserName());
        messageInfo.setEntityNumber("tspr_qacheck");
        messageInfo.setSenderId(sendId);
        messageInfo.setBizDataId(qaCheckDy.getLong("id"));
        MessageCenterServiceHelper.sendMessage(messageInfo);
    }

    /**
     * One cache region holds the reminder marks for all files and checks.
     */
    private static DistributeSessionlessCache getDistributeSessionlessCache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(APPFILE_QACHECK_REGION);
    }
}

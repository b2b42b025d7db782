/*
 * List of written exams for one application file. setFilter narrows the rows. A custom data
 * provider builds display strings for the scores on each fetched page. packageData then reads
 * those strings for the "scoreshow" column and the form status name for "showstatus". Both fields
 * are filled before packageData reads them, so the data provider must run first.
 */
package kd.tsc.tspr.formplugin.web.exam;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRCoreBaseList;
import kd.tsc.tspr.common.enums.exam.ExamTypeEnum;

public class ExamWrittenBaseList extends HRCoreBaseList {
	
	/**
	 * Maps row id to score text. It is rebuilt on each page fetch and holds only that page's rows.
	 */
	private Map<Long, String> idAndScoreStrMapping;
	/**
	 * Name of the list's open status enum, shown as-is in the showstatus column.
	 */
	private String showStatus;

	@Override
	public void setFilter(SetFilterEvent evt) {
		// 限定考试类型
		Long appFileId = (Long) getView().getFormShowParameter().getCustomParam("appFileId");
		// Rows must belong to the given application file, be of written type, and not be logically
		// deleted. They are ordered by newest exam time, then by newest create time.
		evt.addCustomQFilter(new QFilter("appfile", "=", appFileId));
		evt.addCustomQFilter(new QFilter("examtype", "=", ExamTypeEnum.DIC_EXAMTYPE_WRITTEN.getCode()));
		evt.addCustomQFilter(new QFilter("isdeleted", "=", Boolean.FALSE));
		evt.setOrderBy("examtime DESC,createtime DESC");
	}
	
	@Override
	public void registerListener(EventObject evt) {
		super.registerListener(evt);
	}

	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		showStatus = getView().getFormShowParameter().getStatus().name();
		
		args.setListDataProvider(new ListDataProvider() {
					 @Override
					 public DynamicObjectCollection getData(int start, int limit) {
						 DynamicObjectCollection rows = super.getData(start, limit);
						 // An empty page returns without building a mapping.
						 if (rows.isEmpty()) {
							 return  rows;
						 }
						 // 简单处理处理
						 idAndScoreStrMapping = Maps.newHashMapWithExpectedSize(rows.size());;
						 for (DynamicObject row : rows) {
							 BigDecimal score = row.getBigDecimal("score");  // 底层调用的字段，需自定替换
							 // Trailing zeros are dropped and plain notation is kept. For example,
							 // 85.50 gives "85.5", 90.00 gives "90", and 100 (which strips to
							 // 1E+2) gives "100".
							 String scoreStr = score.stripTrailingZeros().toPlainString();
							 idAndScoreStrMapping.put(row.getLong("id"), scoreStr);
						 }

						 return rows;
					 }
		});
	}

	@Override
	public void packageData(PackageDataEvent evt) {
		AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
		String fieldKey = columnDesc.getFieldKey();
		
		if ("scoreshow".equals(fieldKey)) { // 得分
			Long pk = (Long) evt.getRowData().getPkValue();
			// A row whose id is not in the mapping gets a null display value.
			evt.setFormatValue(idAndScoreStrMapping.get(pk));
		} else if ("showstatus".equals(fieldKey)) { // 展示状态
			evt.setFormatValue(showStatus);
		}
	}

}

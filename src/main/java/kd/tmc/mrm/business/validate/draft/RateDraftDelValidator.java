/*
 * Blocks deletion of rate business drafts that other documents still use. validate collects the
 * primary keys of the whole batch and calls getUseBills once each for analysis objects, gap
 * analyses and sensitivity analyses. Each call returns a map from draft id to the bill numbers
 * that reference that draft. Each draft then gets one error per kind of reference, with the
 * numbers shortened by subListStr.
 */
package kd.tmc.mrm.business.validate.draft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 利率业务底稿删除校验器
 *
 */
public class RateDraftDelValidator extends AbstractTmcBizOppValidator {
	public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
		// Gathering the keys first lets each referencing entity be queried once for the whole
		// batch, not once per draft.
		Object[] ids = Arrays.stream(extendedDataEntities).map(v -> v.getDataEntity().getPkValue()).toArray();
		
		// 查询分析对象使用情况
		Map<Long, List<String>> anlyObs = getUseBills(ids, "mrm_analysisobj");
		// 查询缺口分析使用情况
		Map<Long, List<String>> gapAnlyObs = getUseBills(ids, "mrm_gap_analysis");
		Map<Long, List<String>> sensAnlyObs = getUseBills(ids, "mrm_sensitivity");
		for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
			DynamicObject dataEntity = extendedDataEntity.getDataEntity();
			Long id = dataEntity.getLong("id");
			// A draft with no references has no map entry, so these lookups return null and the
			// checks below skip it.
			List<String> anlys = anlyObs.get(id);
			List<String> gapAnlys = gapAnlyObs.get(id);
			List<String> sensAnlys = sensAnlyObs.get(id);
			// The three checks are independent, so a draft used in several places collects up to
			// three messages.
			if (EmptyUtil.isNoEmpty(anlys)) {
				String anlysBillnoStr = subListStr(anlys);
				addErrorMessage(extendedDataEntity, ResManager.loadKDString("该利率业务底稿已生成分析对象“%s”。删除底稿前请先删除关联分析对象。", "RateDraftDelValidator_0", "tmc-mrm-business", new Object[] { anlysBillnoStr }));
			}
			
			if (EmptyUtil.isNoEmpty(gapAnlys)) {
				String gapBillnoStr = subListStr(gapAnlys);
				addErrorMessage(extendedDataEntity, ResManager.loadKDString("该利率业务底稿已被缺口分析“%s”引用。删除底稿前请先删除缺口分析。", "RateDraftDelValidator_1", "tmc-mrm-business", new Object[] { gapBillnoStr }));
			}
			
			if (EmptyUtil.isNoEmpty(sensAnlys)) {
				String sensBillnoStr = subListStr(sensAnlys);
				addErrorMessage(extendedDataEntity, ResManager.loadKDString("该利率业务底稿已被敏感性分析“%s”引用，删除底稿前请先删除敏感性分析。", "RateDraftDelValidator_2", "tmc-mrm-business", new Object[] { sensBillnoStr }));
			}
		}
	}
	
	/**
	 * At most the first ten numbers are kept, joined by commas, with "..." added when there are
	 * more. Twelve numbers give the first ten followed by ",...", and an empty or null list gives
	 * an empty string.
	 */
	private String subListStr(List<String> strList){
		List<String> result = new ArrayList<>(10);
		if (EmptyUtil.isNoEmpty(strList))
		{
			int size = strList.size();
			result.addAll(strList.subList(0, Math.min(size, 10)));
			if (size > 10)
			{
				result.add("...");
			}
		}
		return String.join(",", result);
	}
	
	
	private Map<Long, List<String>> getUseBills(Object[] ids, String billEntity){
		DataSet anlyDraftDS = null;
		try {
			String selectProps = "billno, draft.id";
			// Analysis objects keep their code in number, so it is aliased to billno so that the
			// same row reading works for all three entities.
			if ("mrm_analysisobj".equals(billEntity)) {
				selectProps = "number as billno, draft.id";
			}
			anlyDraftDS = QueryServiceHelper.queryDataSet("query", billEntity, selectProps, new QFilter("draft.id", "in", ids).toArray(), null);
			Map<Long, List<String>>  draftId2BillNo = new HashMap<>(10);
			Iterator<Row> iter = anlyDraftDS.iterator();
			while (iter.hasNext()) {
				Row row = iter.next();
				Long draftId = row.getLong("draft.id");
				// Rows are grouped by draft id, so a draft referenced by several bills gets all
				// their numbers in one list.
				List<String> associateBills = draftId2BillNo.get(draftId);
				if (associateBills == null) {
					associateBills = new ArrayList<String>(10);
					draftId2BillNo.put(draftId, associateBills);
				}
				associateBills.add(row.getString("billno"));
			}
			return draftId2BillNo;
		} finally {
			// The data set is closed even when the query or the iteration throws.
			if (anlyDraftDS != null) anlyDraftDS.close();
		}
	}
}

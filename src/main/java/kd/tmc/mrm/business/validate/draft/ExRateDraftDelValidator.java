/*
 * Delete check for an exchange-rate draft. It blocks deletion while analysis objects, exposure
 * analyses or sensitivity analyses still point at the draft through their draft.id field. Each of
 * the three bill types is queried with getUseBillNoList, capped at TOP rows. subListStr turns the
 * bill numbers into the text shown in that type's error message.
 */
package kd.tmc.mrm.business.validate.draft;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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

public class ExRateDraftDelValidator extends AbstractTmcBizOppValidator {

    /**
     * Fetching one more row than the ten displayed lets subListStr tell whether more than ten
     * bills exist and append "...".
     */
    private static final int TOP = 10 + 1;

    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            Long id = dataEntity.getLong("id");

            // Each of the three referencing bill types is checked on its own, so one draft can
            // collect up to three messages.
            List<String> anlys = getUseBillNoList(id, "mrm_exrate_analysisobj", TOP);
            if(EmptyUtil.isNoEmpty(anlys)) {
                String anlysBillnoStr = subListStr(anlys);
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("该汇率业务底稿已生成分析对象“%s”，删除底稿前请先删除关联分析对象。", "ExRateDraftDelValidator_0", "tmc-mrm-business", new Object[] {anlysBillnoStr}));
            }

            List<String> gapAnlys = getUseBillNoList(id, "mrm_exrate_gap_analysis", TOP);
            if(EmptyUtil.isNoEmpty(gapAnlys)) {
                String gapBillnoStr = subListStr(gapAnlys);
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("该汇率业务底稿已被敞口分析“%s”引用，删除底稿前请先删除敞口分析。", "ExRateDraftDelValidator_1", "tmc-mrm-business", new Object[] {gapBillnoStr}));
            }

            List<String> sensList = getUseBillNoList(id, "mrm_exrate_sensitivity", TOP);
            if(EmptyUtil.isNoEmpty(sensList)) {
                String sensBillnoStr = subListStr(sensList);
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("该汇率业务底稿已被敏感性分析%s引用，删除底稿前请先删除敏感性分析。", "ExRateDraftDelValidator_2", "tmc-mrm-business", new Object[] {sensBillnoStr}));
            }
        }
    }

    /**
     * Joins at most the first ten numbers with commas and appends "..." when more exist; 11
     * numbers give "n1,...,n10,...", and an empty or null list gives an empty string.
     */
    private String subListStr(List<String> strList) {
        List<String> result = new ArrayList<>(10);
        if (EmptyUtil.isNoEmpty(strList)) {
            int size = strList.size();
            result.addAll(strList.subList(0, Math.min(size, 10)));
            if(size > 10) {
                result.add("...");
            }
        }
        return String.join(",", result);
    }

    /**
     * Returns the bill numbers of up to top rows of billEntity whose draft.id equals draftid; an
     * empty list means nothing refers to the draft.
     */
    private List<String> getUseBillNoList(Object draftid, String billEntity, int top) {
        DataSet billNoDS = null;
        List<String> billNoList = new ArrayList<>(top);
        try {
            String selectProps = "billno";

            if("mrm_exrate_analysisobj".equals(billEntity)) {
                // Analysis objects keep their number in a field named number, so it is aliased to
                // billno so that every bill type is read the same way below.
                selectProps = "number as billno";
            }

            // 查询 billEntity.draft.id = 底稿Id
            billNoDS = QueryServiceHelper.queryDataSet("query", billEntity, selectProps, new QFilter("draft.id", "=", draftid).toArray(), null, top);
            Iterator<Row> iter = billNoDS.iterator();
            while (iter.hasNext()) {
                Row row = iter.next();
                billNoList.add(row.getString("billno"));
            }

            return billNoList;
        } finally {
            // The DataSet is closed in finally, so it is released even when reading the rows
            // throws.
            if (billNoDS != null) {
                billNoDS.close();
            }
        }
    }
}

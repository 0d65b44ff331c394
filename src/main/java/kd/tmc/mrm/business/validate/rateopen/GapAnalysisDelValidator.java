/*
 * Prevents deleting repricing gap analysis bills that a sensitivity analysis references through
 * its gapanalysis field. Each record runs its own query against sensitivity analyses. When any
 * match, their bill numbers are joined with commas into one error for that record.
 */
package kd.tmc.mrm.business.validate.rateopen;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * @Description 缺口分析单删除校验器
 */
public class GapAnalysisDelValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        for (ExtendedDataEntity extendedDataEntity : dataEntitys) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            QFilter qFilter = new QFilter("gapanalysis", "=", dataEntity.getPkValue());
            DynamicObject[] billnos = TmcDataServiceHelper.load("mrm_sensitivity", "billno", qFilter.toArray());
            // A null or empty result means nothing references the bill, and it passes.
            if (billnos != null && billnos.length > 0){
                // All matching numbers are listed in full, with no cap on their count.
                String billnoStr = Arrays.stream(billnos).map(e -> e.getString("billno")).collect(Collectors.joining(","));
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("删除失败，该重定价缺口分析单据已被敏感性分析单据“%s”引用。删除前请先解除引用关系。",
                        "GapAnalysisDelValidator_0",
                        "tmc-mrm-business",
                        billnoStr));
            }
        }
    }
}

/*
 * On save, checks that the principal cash flow entries of a forecast bill add up to its business
 * amount.
 */
package kd.tmc.mrm.business.validate.predict;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * @Description 预测单保存校验器
 */
public class PredictSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();

            DynamicObjectCollection capCashFlowEntries = dataEntity.getDynamicObjectCollection("capcashflowentry");
            // Bills without principal cash flow entries skip the check entirely.
            if (capCashFlowEntries.size()>0){
                BigDecimal exdrawamount = BigDecimal.ZERO;
                // Running total of capamount over every entry, starting from zero.
                for (int i = 0; i < capCashFlowEntries.size();i++) {
                    exdrawamount = exdrawamount.add(capCashFlowEntries.get(i).getBigDecimal("capamount"));
                }

                BigDecimal drawamount = dataEntity.getBigDecimal("amount");
                // compareTo ignores scale, so a total of 100.00 against an amount of 100 passes,
                // while 99.99 against 100 raises the error.
                if (exdrawamount.compareTo(drawamount)!=0){
                    addErrorMessage(extendedDataEntity, ResManager.loadKDString("本金现金流金额的合计应等于业务信息的金额，请修改。",
                            "PredictSaveValidator_1",
                            "tmc-mrm-business"));
                }

            }
        }
    }
}

/*
 * Refuses to delete forecast bills that appear in the draft data entries of any analysis object.
 * Each record is checked with its own query, which matches draftdataentry.draftdatabillno against
 * the record's primary key. The numbers of all matching analysis objects are joined with commas
 * into the error.
 */
package kd.tmc.mrm.business.validate.predict;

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
 * @Description 预测单删除校验器
 */
public class PredictDeleteValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            QFilter qFilter = new QFilter("draftdataentry.draftdatabillno", "=", dataEntity.getPkValue());
            DynamicObject[] billnos = TmcDataServiceHelper.load("mrm_analysisobj", "number", qFilter.toArray());
            // Unlike the rate draft check, this list is not shortened, so a widely referenced bill
            // produces a long message.
            if (billnos != null && billnos.length > 0){
                String billno = Arrays.stream(billnos).map(e -> e.getString("number")).collect(Collectors.joining(","));
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("被分析对象引用，请从以下分析对象中移除后再删除：“%s”。",
                        "PredictDeleteValidator_0",
                        "tmc-mrm-business",
                        billno));
            }
        }
    }
}

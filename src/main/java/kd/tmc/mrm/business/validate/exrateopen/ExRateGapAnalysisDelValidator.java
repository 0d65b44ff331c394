/*
 * Stops deletion of exchange rate gap analyses that an exchange rate sensitivity record still
 * points to through its exrategap field. All primary keys of the batch go into a single query, and
 * the gap ids that are referenced are collected into a set. Each record found in that set gets an
 * error naming the sensitivity entity by its display name rather than listing the referencing
 * bills.
 */
package kd.tmc.mrm.business.validate.exrateopen;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * @Description 汇率缺口分析删除校验器
 */
public class ExRateGapAnalysisDelValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        QFilter qFilter = new QFilter("exrategap", "in", Arrays.stream(dataEntities).map(o -> o.getDataEntity().getPkValue()).collect(Collectors.toSet()));
        DynamicObjectCollection sensitivityBills = QueryServiceHelper.query("mrm_exrate_sensitivity", "exrategap", qFilter.toArray());
        Set<Long> ids = sensitivityBills.stream().map(o -> o.getLong("exrategap")).collect(Collectors.toSet());
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // The record's primary key is tested against the Long values read from exrategap.
            if (ids.contains(dataEntity.getPkValue())){
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("已被“%s”引用，删除前请先解除引用关系。",
                        "ExRateGapAnalysisDelValidator_0",
                        "tmc-mrm-business",
                        MetadataServiceHelper.getDataEntityType("mrm_exrate_sensitivity").getDisplayName().getLocaleValue()));
            }
        }
    }
}

/*
 * Save check for an exchange-rate draft configuration. It requires at least one dimension row and,
 * when every row has a rule id, that each referenced conversion rule exists and is enabled.
 * Missing rules get one message each, and disabled ones are collected into a single message.
 */
package kd.tmc.mrm.business.validate.draft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.ConvertRuleCache;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

public class ExRateDraftConfigSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            DynamicObjectCollection entryentity = dataEntity.getDynamicObjectCollection("entryentity");
            if (entryentity.isEmpty()) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("维度配置未填写，请修改。", "ExRateDraftConfigSaveValidator_0", "tmc-mrm-business", new Object[0]));
            } else {
                // The rule checks run only when every row has a rule id; a row with a blank ruleid
                // skips them without adding any message here.
                boolean containEmpty = entryentity.stream().anyMatch(e -> EmptyUtil.isEmpty(e.getString("ruleid")));
                if (!containEmpty) {
                    List<String> list = new ArrayList<>();
                    // Maps rule id to source bill name. Two rows with the same rule id keep the
                    // first row's name, and a row with no source bill or name maps to "".
                    Map<String,String> map = entryentity.stream().collect(Collectors.toMap(e->e.getString("ruleid"), e->Optional.ofNullable(e.getDynamicObject("sourcebill")).map(s->s.getString("name")).orElse(""), (a, b) -> a));
                    Set<Map.Entry<String, String>> entries = map.entrySet();
                    for (Map.Entry<String, String> entry : entries) {
                        String datasource = entry.getValue();
                        String key = entry.getKey();
                        ConvertRuleElement convertRuleElement = ConvertRuleCache.loadRule(key);
                        if (convertRuleElement == null) {
                            this.addErrorMessage(extendedDataEntity, ResManager.loadKDString(
                                    "“%s”对应的转换规则不存在。", "ExRateDraftConfigSaveValidator_2", "tmc-mrm-business", new Object[]{datasource}));
                            // A missing rule is reported with the source bill name, and the loop
                            // moves on so the remaining rules are still checked.
                            continue;
                        }
                        if (!convertRuleElement.isEnabled()){
                            String id = convertRuleElement.getId();
                            // Disabled rules are looked up in the map by the rule element's own id
                            // and gathered, so they can be reported together, joined with "、".
                            list.add(map.get(id));
                        }
                    }
                    if (!EmptyUtil.isEmpty(list)) {
                        this.addErrorMessage(extendedDataEntity, ResManager.loadKDString(
                                "“%s”对应的转换规则已禁用。", "ExRateDraftConfigSaveValidator_1", "tmc-mrm-business", new Object[]{String.join("、",list)}));
                    }
                }
            }
        }


    }
}

/*
 * Stand-in for the platform's conversion rule cache: the rules are bills of botp_convertrule in
 * the stand-in store, with an id and an enabled flag.
 */
package kd.bos.entity.botp;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ConvertRuleCache {

    /** The rule saved under ruleId, or null when there is none. */
    public static ConvertRuleElement loadRule(String ruleId) {
        return QueryServiceHelper.find("botp_convertrule", new QFilter("id", "=", ruleId).toArray(), 1).stream().findFirst()
                .map(rule -> new ConvertRuleElement(ruleId, Boolean.TRUE.equals(rule.get("enabled")))).orElse(null);
    }
}

/*
 * Stand-in for the platform's save service: keeps saved bills in memory by entity; the other
 * stand-ins read them from here. A bill saved again under the same id replaces the old one.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {

    private static final Map<String, List<DynamicObject>> STORE = new HashMap<>();

    public static DynamicObject[] save(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            List<DynamicObject> stored = STORE.computeIfAbsent(bill.getEntityName(), k -> new ArrayList<>());
            stored.removeIf(o -> o.getPkValue() != null && o.getPkValue().equals(bill.getPkValue()));
            stored.add(bill);
        }
        return bills;
    }

    public static List<DynamicObject> stored(String entityName) {
        return STORE.getOrDefault(entityName, Collections.emptyList());
    }
}

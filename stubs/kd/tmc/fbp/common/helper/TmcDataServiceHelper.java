/*
 * Stand-in for the treasury library's data service, over the stand-in store.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TmcDataServiceHelper {

    /** The stored bills that match, each holding its id and the selected properties only. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return QueryServiceHelper.find(entityName, filters, Integer.MAX_VALUE).stream().map(bill -> {
            DynamicObject loaded = new DynamicObject(entityName);
            loaded.set("id", bill.getPkValue());
            for (String property : selectProperties.split(",")) {
                loaded.set(property.trim(), bill.get(property.trim()));
            }
            return loaded;
        }).toArray(DynamicObject[]::new);
    }
}

/*
 * Stand-in for the platform's query service, over the stand-in store. Select fields are
 * comma-separated, may be dotted and may say "x as y"; a reference reads as its id. orderBy is
 * not applied.
 */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class QueryServiceHelper {

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBy, Integer.MAX_VALUE);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        return new DataSet(query(entityName, selectFields, filters, top));
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, Integer.MAX_VALUE);
    }

    private static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, int top) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject bill : find(entityName, filters, top)) {
            DynamicObject row = rows.addNew();
            for (String field : selectFields.split(",")) {
                String[] nameAndAlias = field.trim().split("\\s+as\\s+");
                List<Object> values = QFilter.values(bill, nameAndAlias[0]);
                row.set(nameAndAlias[nameAndAlias.length - 1], values.isEmpty() ? null : values.get(0));
            }
        }
        return rows;
    }

    /** The stored bills of the entity that match every filter, at most top of them. */
    public static List<DynamicObject> find(String entityName, QFilter[] filters, int top) {
        return SaveServiceHelper.stored(entityName).stream()
                .filter(bill -> Arrays.stream(filters).allMatch(f -> f.test(bill)))
                .limit(top).collect(Collectors.toList());
    }
}

/*
 * Stand-in for the platform's query filter, for the stand-in store: "=" and "in" (an array or a
 * collection). A dotted property goes through a reference or through an entry's rows, where any
 * row may match; a reference compares by its id.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String compare;
    private final Object value;

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Whether any value the bill holds at the property meets the condition. */
    public boolean test(DynamicObject bill) {
        Collection<?> accepted;
        if ("=".equals(compare)) {
            accepted = Collections.singleton(value);
        } else if ("in".equals(compare)) {
            accepted = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
        } else {
            throw new UnsupportedOperationException(compare);
        }
        return values(bill, property).stream().anyMatch(v -> accepted.stream().anyMatch(a -> Objects.equals(a, v)));
    }

    /** The values at a dotted property path, a reference read as its id. */
    public static List<Object> values(DynamicObject bill, String path) {
        List<Object> found = Collections.singletonList(bill);
        for (String name : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object owner : found) {
                Object v = owner instanceof DynamicObject ? ((DynamicObject) owner).get(name) : null;
                if (v instanceof Collection) {
                    next.addAll((Collection<?>) v);
                } else if (v != null) {
                    next.add(v);
                }
            }
            found = next;
        }
        List<Object> result = new ArrayList<>();
        for (Object v : found) {
            result.add(v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
        }
        return result;
    }
}

/*
 * Stand-in for the treasury library's emptiness checks: null, a blank string, an empty collection
 * and a zero BigDecimal are empty.
 */
package kd.tmc.fbp.common.util;

import java.math.BigDecimal;
import java.util.Collection;

public class EmptyUtil {

    public static boolean isEmpty(Object value) {
        if (value instanceof String) {
            return ((String) value).trim().isEmpty();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).signum() == 0;
        }
        return value == null;
    }

    public static boolean isNoEmpty(Object value) {
        return !isEmpty(value);
    }
}

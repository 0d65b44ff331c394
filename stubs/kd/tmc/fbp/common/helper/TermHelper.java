/*
 * Stand-in for the treasury library's term helper.
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import kd.tmc.fbp.common.enums.BasisEnum;

public class TermHelper {

    /** The year fraction: the actual days from start to end over the basis's 360 or 365, at 10 decimals. */
    public static BigDecimal getBaseBasis(Date start, Date end, BasisEnum basis, Object unused) {
        long days = ChronoUnit.DAYS.between(start.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(),
                end.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
        int yearDays = basis == BasisEnum.Actual_365 ? 365 : 360;
        return BigDecimal.valueOf(days).divide(BigDecimal.valueOf(yearDays), 10, BigDecimal.ROUND_HALF_UP);
    }
}

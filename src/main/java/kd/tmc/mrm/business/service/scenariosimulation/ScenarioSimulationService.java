/*
 * Reads the simulated rates of one scenario-simulation bill. Its entryentity rows carry a date, a
 * reference rate (or none), a yield curve (or none), the rate before the change in percent and
 * the change in basis points.
 */
package kd.tmc.mrm.business.service.scenariosimulation;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class ScenarioSimulationService {

    private final DynamicObject scenarioSimulation;

    public ScenarioSimulationService(DynamicObject scenarioSimulation) {
        this.scenarioSimulation = scenarioSimulation;
    }

    /**
     * Takes the latest row of the reference rate (the rows with none when referenceRateId is
     * null) dated on or before date, and returns its before_rate, bp, yield_curve and ref_rate;
     * a key without a value is left out, and no fitting row gives an empty map.
     */
    public Map<String, Object> getRate(Date date, Long referenceRateId) {
        DynamicObject latest = null;
        for (DynamicObject row : scenarioSimulation.getDynamicObjectCollection("entryentity")) {
            DynamicObject referenceRate = row.getDynamicObject("referencerate");
            Long rowReferenceRateId = referenceRate == null ? null : referenceRate.getLong("id");
            Date rowDate = row.getDate("date");
            if (Objects.equals(rowReferenceRateId, referenceRateId) && !rowDate.after(date)
                    && (latest == null || rowDate.after(latest.getDate("date")))) {
                latest = row;
            }
        }
        Map<String, Object> rate = new HashMap<>();
        if (latest != null) {
            DynamicObject yieldCurve = latest.getDynamicObject("yieldcurve");
            DynamicObject referenceRate = latest.getDynamicObject("referencerate");
            rate.put("before_rate", latest.getBigDecimal("rate"));
            rate.put("bp", latest.getBigDecimal("bp"));
            rate.put("yield_curve", yieldCurve == null ? null : yieldCurve.getString("name"));
            rate.put("ref_rate", referenceRate == null ? null : referenceRate.getString("name"));
            rate.values().removeIf(Objects::isNull);
        }
        return rate;
    }
}

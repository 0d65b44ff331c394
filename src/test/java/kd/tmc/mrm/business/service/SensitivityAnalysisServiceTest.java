/*
 * Checks SensitivityAnalysisService.analysis against fixed inputs, and
 * ScenarioSimulationService.getRate against a three-row scenario. The static currencies, the saved
 * quote FQ-001 and the scenario bill are shared by every test. The static block fills the quote's
 * USD/CNY, CNY/HKD and CNY/JPY rows, and gives the scenario two SHIBOR rows and one row with no
 * reference rate. Each analysis test builds a gap detail with gapRow and runs it through analyse
 * into a new sensitivity detail. It then reads the sensitivity rows, the returned flag and
 * tipPairs. analyse passes the same period, 2025-12-31 to 2026-06-30, CNY as the report currency
 * and scenario id 400 every time.
 */
package kd.tmc.mrm.business.service;

import static kd.tmc.mrm.Bills.bill;
import static kd.tmc.mrm.Bills.date;
import static kd.tmc.mrm.Bills.row;
import static kd.tmc.mrm.Bills.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.tmc.mrm.business.service.scenariosimulation.ScenarioSimulationService;
import kd.tmc.mrm.business.service.sensitivityanalysis.SensitivityAnalysisService;
import kd.tmc.mrm.common.enums.ScenarioTypeEnum;

class SensitivityAnalysisServiceTest {

    private static final DynamicObject CNY = bill("bd_currency", "id", 1L, "number", "CNY");
    private static final DynamicObject USD = bill("bd_currency", "id", 2L, "number", "USD");
    private static final DynamicObject HKD = bill("bd_currency", "id", 3L, "number", "HKD");
    private static final DynamicObject JPY = bill("bd_currency", "id", 4L, "number", "JPY");
    private static final DynamicObject EUR = bill("bd_currency", "id", 5L, "number", "EUR");
    private static final DynamicObject SHIBOR = bill("mrm_referencerate", "id", 10L, "name", "SHIBOR");
    private static final DynamicObject QUOTE = saved("md_forexquote", "id", 100L, "number", "FQ-001");
    private static final DynamicObject SCENARIO = bill("mrm_scenariosimulation", "id", 400L);

    static {
        row(QUOTE, "entryentity", "fxquote", "USD/CNY", "buyprice", new BigDecimal("7.1"), "sellprice", new BigDecimal("7.2"));
        row(QUOTE, "entryentity", "fxquote", "CNY/HKD", "buyprice", new BigDecimal("1.2"), "sellprice", new BigDecimal("1.25"));
        // The CNY/JPY sell price is zero, and the JPY case in the stale-gap test expects that to
        // be reported as an empty sell price.
        row(QUOTE, "entryentity", "fxquote", "CNY/JPY", "buyprice", new BigDecimal("0.05"), "sellprice", BigDecimal.ZERO);
        row(SCENARIO, "entryentity", "date", date("2025-12-01"), "referencerate", SHIBOR,
                "yieldcurve", bill("mrm_yieldcurve", "name", "CNY curve"), "rate", new BigDecimal("3.5"), "bp", new BigDecimal("25"));
        // A later SHIBOR row with no yield curve, so a getRate that picks it leaves yield_curve
        // out of its map.
        row(SCENARIO, "entryentity", "date", date("2026-02-01"), "referencerate", SHIBOR, "rate", new BigDecimal("4"), "bp", BigDecimal.TEN);
        // With no referencerate, this is the only row getRate can pick when the reference rate id
        // is null.
        row(SCENARIO, "entryentity", "date", date("2025-11-01"), "rate", new BigDecimal("2"), "bp", new BigDecimal("50"));
    }

    /**
     * JUnit makes a new test instance for each test method, so each test starts with an empty set;
     * analysis adds the currency pairs it found no quote for.
     */
    private final Set<String> tipPairs = new HashSet<>();

    /**
     * Gap and sensitivity details share subject id 7 and take the given section index, which the
     * stale-gap test sets to 2 for one call.
     */
    private static DynamicObject detail(String entityName, int sectionIndex) {
        return bill(entityName, "subject", bill("mrm_subject", "id", 7L), "sectionindex", sectionIndex);
    }

    /** Appends a gap entry row dated 2026-01-01 for a draft of the rate type. */
    private static DynamicObject gapRow(DynamicObject gapDetail, String rateType, DynamicObject currency, String amount, String gapAmount) {
        // Every row's draft has id 50, an Actual_360 basis and SHIBOR as reference rate, so float
        // rows match the SHIBOR scenario rows and count days over 360.
        DynamicObject draft = bill("mrm_ratedraft", "id", 50L, "ratetype", rateType, "basis", "Actual_360", "referencerate", SHIBOR);
        return row(gapDetail, "entryentity", "draftdata", draft, "entrycurrency", currency, "amount", new BigDecimal(amount),
                "gapamount", new BigDecimal(gapAmount), "gapdate", date("2026-01-01"), "ruledesc", "next reset");
    }

    /**
     * The scenario id 400 passed here is what the float test expects back in the detail's
     * scenariosimulationf7.
     */
    private boolean analyse(String scenarioType, DynamicObject gapDetail, DynamicObject sensitivityDetail) {
        return SensitivityAnalysisService.analysis(tipPairs, date("2025-12-31"), date("2026-06-30"), true,
                new DynamicObject[] {gapDetail}, new DynamicObject[] {sensitivityDetail},
                new ScenarioSimulationService(SCENARIO), 400L, scenarioType, CNY, QUOTE);
    }

    @Test
    void fillsTheFiguresOfAFloatingRateRow() {
        DynamicObject gapDetail = detail("mrm_gap_analysis_detail", 1);
        gapRow(gapDetail, "float", USD, "1000000", "1000000");
        DynamicObject sensitivityDetail = detail("mrm_sensitivity_detail", 1);

        assertFalse(analyse("yield_curve", gapDetail, sensitivityDetail));

        DynamicObject row = sensitivityDetail.getDynamicObjectCollection("entryentity").get(0);
        assertEquals(400L, sensitivityDetail.get("scenariosimulationf7"));
        // 1000000 USD times the USD/CNY buy price 7.1 gives 7100000.00. From 2026-01-01 to
        // 2026-06-30 is 180 days, half a year on Actual_360. The 2025-12-01 SHIBOR row gives 3.5
        // percent, so before is 7100000 × 3.5% × 0.5 = 124250.00. After at 3.75% is 133125.00, and
        // the 25 bp change is 8875.00.
        assertEquals(new BigDecimal("7100000.00"), row.get("gapamount"));
        assertEquals(new BigDecimal("124250.00"), row.get("beforeamount"));
        assertEquals(new BigDecimal("133125.00"), row.get("afteramount"));
        assertEquals(new BigDecimal("8875.00"), row.get("changeamt"));
        // The post-change rate is 3.5 plus 25 bp, that is 3.75; each part of the condition ends
        // with a semicolon, a space and a newline.
        assertEquals("Interest Period: From 2026-01-01 to 2026-06-30; \n"
                + "Pre-Change Interest Rate:3.5%; \nPost-Change Interest Rate:3.75%; \n"
                + "Interest Rate Change: 25 basis points (bp); \nYield Curve:CNY curve; \nReference Rate:SHIBOR; \n", row.get("condition"));
        // USD/CNY is quoted, so nothing is added to tipPairs.
        assertTrue(tipPairs.isEmpty());
    }

    @Test
    void convertsFixedRateRowsIntoTheReportCurrencyWithoutFigures() {
        DynamicObject gapDetail = detail("mrm_gap_analysis_detail", 1);
        gapRow(gapDetail, "fixed", HKD, "100", "100");
        gapRow(gapDetail, "fixed", USD, "100", "-5");
        gapRow(gapDetail, "fixed", EUR, "100", "100");
        gapRow(gapDetail, "fixed", EUR, "30", "30");
        DynamicObject sensitivityDetail = detail("mrm_sensitivity_detail", 1);

        // Every row here is fixed-rate and analysis returns true, unlike the false of the float
        // test.
        assertTrue(analyse("yield_curve", gapDetail, sensitivityDetail));

        // HKD is quoted only as CNY/HKD and is divided by its sell price; the negative stored gap
        // negates the USD amount; EUR has no quote and converts at 1.
        assertEquals(Arrays.asList(new BigDecimal("80.00"), new BigDecimal("-710.00"), new BigDecimal("100.00"), new BigDecimal("30.00")),
                sensitivityDetail.getDynamicObjectCollection("entryentity").stream().map(r -> r.get("gapamount")).collect(Collectors.toList()));
        // HKD gives 100 / 1.25 = 80.00, and USD gives 100 × 7.1 = 710.00, negated. The two EUR
        // rows leave EUR/CNY in the set only once.
        assertEquals(Collections.singleton("EUR/CNY"), tipPairs);
        DynamicObject row = sensitivityDetail.getDynamicObjectCollection("entryentity").get(0);
        // The row keeps the gap row's unconverted amount and its ruledesc; only gapamount is
        // converted, while the before figures and the condition stay unset.
        assertEquals(new BigDecimal("100"), row.get("amount"));
        assertEquals("next reset", row.get("ruledesc"));
        assertNull(row.get("beforeamount"));
        assertNull(row.get("condition"));
    }

    @Test
    void leavesTheRatesOutOfTheConditionOfAnInterestChange() {
        DynamicObject gapDetail = detail("mrm_gap_analysis_detail", 1);
        gapRow(gapDetail, "float", CNY, "1000", "1000");
        DynamicObject sensitivityDetail = detail("mrm_sensitivity_detail", 1);

        // Only the scenario type differs from the float test; the row, the period and the scenario
        // lookup are the same.
        analyse(ScenarioTypeEnum.INTEREST_CHANGE.getValue(), gapDetail, sensitivityDetail);

        // With the interest_change type, the pre-change and post-change rate lines drop out. The
        // period, the bp change, the yield curve and the reference rate remain.
        assertEquals("Interest Period: From 2026-01-01 to 2026-06-30; \n"
                + "Interest Rate Change: 25 basis points (bp); \nYield Curve:CNY curve; \nReference Rate:SHIBOR; \n",
                sensitivityDetail.getDynamicObjectCollection("entryentity").get(0).get("condition"));
    }

    @Test
    void stopsOnAStaleGapAMissingCounterpartOrAnEmptySellPrice() {
        DynamicObject staleGap = detail("mrm_gap_analysis_detail", 1);
        // The gap date 2025-12-01 falls before the period start 2025-12-31, and analysis rejects
        // this with the message to redo the gap calculation first.
        gapRow(staleGap, "float", CNY, "1000", "1000").set("gapdate", date("2025-12-01"));
        assertEquals("所选的“重定价缺口分析”对象里的“存续业务分析对象”已更新，请先重新进行缺口计算，再进行敏感性分析。",
                assertThrows(KDBizException.class, () -> analyse("yield_curve", staleGap, detail("mrm_sensitivity_detail", 1))).getMessage());

        DynamicObject gapDetail = detail("mrm_gap_analysis_detail", 1);
        gapRow(gapDetail, "fixed", JPY, "1000", "1000");
        // A gap detail of section 1 paired with a sensitivity detail of section 2 also throws;
        // only the exception type is checked for it.
        assertThrows(KDBizException.class, () -> analyse("yield_curve", gapDetail, detail("mrm_sensitivity_detail", 2)));
        // With matching sections, the JPY row reaches the quote, whose CNY/JPY row has a zero sell
        // price. The message names the pair as JPY/CNY and the quote by its number FQ-001.
        assertEquals("外汇报价“FQ-001”中货币对为“JPY/CNY”的卖出价为空，请检查。",
                assertThrows(KDBizException.class, () -> analyse("yield_curve", gapDetail, detail("mrm_sensitivity_detail", 1))).getMessage());
    }

    @Test
    void scenarioSimulationTakesTheLatestRowOnOrBeforeTheDate() {
        ScenarioSimulationService service = new ScenarioSimulationService(SCENARIO);
        Map<String, Object> shibor = new HashMap<>();
        shibor.put("before_rate", new BigDecimal("4"));
        shibor.put("bp", BigDecimal.TEN);
        shibor.put("ref_rate", "SHIBOR");
        // On-or-before includes the day itself, so on 2026-02-01 the row of that date wins. It has
        // no yield curve, so the map holds only three keys.
        assertEquals(shibor, service.getRate(date("2026-02-01"), 10L));
        // One day earlier, the 2026-02-01 row is too late and the 2025-12-01 row at 3.5 is the
        // latest.
        assertEquals(new BigDecimal("3.5"), service.getRate(date("2026-01-31"), 10L).get("before_rate"));

        Map<String, Object> noReferenceRate = new HashMap<>();
        noReferenceRate.put("before_rate", new BigDecimal("2"));
        noReferenceRate.put("bp", new BigDecimal("50"));
        // A null id matches only the row without a reference rate. Its map lacks yield_curve and
        // ref_rate, since both are null and removed.
        assertEquals(noReferenceRate, service.getRate(date("2026-03-01"), null));
        // No row without a reference rate is dated on or before 2025-10-31, so getRate returns an
        // empty map.
        assertTrue(service.getRate(date("2025-10-31"), null).isEmpty());
    }
}

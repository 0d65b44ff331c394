/*
 * The example: does the host's part. It saves a few bills in the stand-in store, runs each
 * validator over its bills as the save or delete operation would and prints the messages, then
 * runs one sensitivity analysis and prints the rows it filled and the pairs it found no quote for.
 */
package kd.tmc.mrm;

import static kd.tmc.mrm.Bills.bill;
import static kd.tmc.mrm.Bills.date;
import static kd.tmc.mrm.Bills.messages;
import static kd.tmc.mrm.Bills.row;
import static kd.tmc.mrm.Bills.saved;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.mrm.business.service.scenariosimulation.ScenarioSimulationService;
import kd.tmc.mrm.business.service.sensitivityanalysis.SensitivityAnalysisService;
import kd.tmc.mrm.business.validate.draft.ExRateDraftConfigSaveValidator;
import kd.tmc.mrm.business.validate.draft.ExRateDraftDelValidator;
import kd.tmc.mrm.business.validate.draft.RateDraftConfigSaveValidator;
import kd.tmc.mrm.business.validate.draft.RateDraftDelValidator;
import kd.tmc.mrm.business.validate.exrateopen.ExRateGapAnalysisDelValidator;
import kd.tmc.mrm.business.validate.predict.PredictDeleteValidator;
import kd.tmc.mrm.business.validate.predict.PredictSaveValidator;
import kd.tmc.mrm.business.validate.rateopen.GapAnalysisDelValidator;

public class Example {

    public static void main(String[] args) {
        // The reference rate is only built, not saved. The rate draft and the scenario row below
        // both hold this object, so the draft's reference rate matches the scenario row's, id 20.
        DynamicObject lpr = bill("mrm_referencerate", "id", 20L, "name", "LPR");
        // The analysis object, gap analysis and sensitivity analysis below all point at this
        // draft, id 1, so RateDraftDelValidator has all three kinds of user to name, as in
        // ValidatorTest. The USD gap row also reads its float rate type, its Actual_365 basis and
        // its LPR reference rate.
        DynamicObject rateDraft = saved("mrm_ratedraft", "id", 1L, "ratetype", "float", "basis", "Actual_365", "referencerate", lpr);
        DynamicObject gapAnalysis = saved("mrm_gap_analysis", "id", 3L, "billno", "GA-1", "draft", rateDraft);
        saved("mrm_sensitivity", "id", 4L, "billno", "SA-1", "draft", rateDraft, "gapanalysis", gapAnalysis);
        // The amount 100 against principal rows of 60 and 30, which add up to 90, gives
        // PredictSaveValidator its mismatch message.
        DynamicObject predict = saved("mrm_predict", "id", 8L, "amount", new BigDecimal("100"));
        row(predict, "capcashflowentry", "capamount", new BigDecimal("60"));
        row(predict, "capcashflowentry", "capamount", new BigDecimal("30"));
        // This analysis object both uses the rate draft and lists the predict bill in its
        // draftdataentry rows. It therefore appears in the messages of RateDraftDelValidator and
        // of PredictDeleteValidator.
        row(saved("mrm_analysisobj", "id", 2L, "number", "AO-1", "draft", rateDraft), "draftdataentry", "draftdatabillno", predict);
        // The exchange-rate gap analysis and sensitivity analysis both point at draft 5, and the
        // sensitivity analysis also points at the gap analysis. So ExRateDraftDelValidator and
        // ExRateGapAnalysisDelValidator each find a referring bill.
        DynamicObject exRateDraft = saved("mrm_exratedraft", "id", 5L);
        DynamicObject exRateGap = saved("mrm_exrate_gap_analysis", "id", 6L, "billno", "EGA-1", "draft", exRateDraft);
        saved("mrm_exrate_sensitivity", "id", 7L, "billno", "ESA-1", "draft", exRateDraft, "exrategap", exRateGap);
        // Rule r1 is saved disabled and r2 is never saved here, so the config's Loan row should be
        // reported as disabled and its Deposit row as having no rule.
        saved("botp_convertrule", "id", "r1", "enabled", false);
        DynamicObject draftConfig = bill("mrm_ratedraftconfig", "id", 10L);
        row(draftConfig, "entryentity", "ruleid", "r1", "sourcebill", bill("bos_entityobject", "name", "Loan"));
        row(draftConfig, "entryentity", "ruleid", "r2", "sourcebill", bill("bos_entityobject", "name", "Deposit"));

        print(new RateDraftDelValidator(), rateDraft);
        print(new ExRateDraftDelValidator(), exRateDraft);
        print(new RateDraftConfigSaveValidator(), draftConfig);
        // A config with no entry rows at all, which the save validator answers with the
        // dimension-configuration-missing message.
        print(new ExRateDraftConfigSaveValidator(), bill("mrm_exratedraftconfig", "id", 11L));
        print(new GapAnalysisDelValidator(), gapAnalysis);
        print(new ExRateGapAnalysisDelValidator(), exRateGap);
        print(new PredictDeleteValidator(), predict);
        print(new PredictSaveValidator(), predict);

        DynamicObject cny = bill("bd_currency", "id", 1L, "number", "CNY");
        DynamicObject quote = saved("md_forexquote", "id", 9L, "number", "FQ-1");
        // The only quote row is USD/CNY, so the USD gap row converts at 7.1. The EUR row has no
        // quote and, as EUR does in the test, should leave EUR/CNY in tipPairs.
        row(quote, "entryentity", "fxquote", "USD/CNY", "buyprice", new BigDecimal("7.1"), "sellprice", new BigDecimal("7.2"));
        DynamicObject scenario = bill("mrm_scenariosimulation", "id", 12L);
        // One LPR row, dated before both gap dates, so a getRate for LPR on either date finds it:
        // 3.1 percent before, with a change of 50 bp.
        row(scenario, "entryentity", "date", date("2025-12-01"), "referencerate", lpr,
                "yieldcurve", bill("mrm_yieldcurve", "name", "CNY treasury"), "rate", new BigDecimal("3.1"), "bp", new BigDecimal("50"));
        DynamicObject gapDetail = bill("mrm_gap_analysis_detail", "subject", bill("mrm_subject", "id", 13L), "sectionindex", 1);
        row(gapDetail, "entryentity", "draftdata", rateDraft, "entrycurrency", bill("bd_currency", "id", 2L, "number", "USD"),
                "amount", new BigDecimal("1000000"), "gapamount", new BigDecimal("1000000"), "gapdate", date("2026-01-01"));
        // A fixed-rate draft that is never saved; in the test, fixed-rate rows are converted but
        // get no before, after or change figures.
        row(gapDetail, "entryentity", "draftdata", bill("mrm_ratedraft", "id", 14L, "ratetype", "fixed"),
                "entrycurrency", bill("bd_currency", "id", 3L, "number", "EUR"),
                "amount", new BigDecimal("500"), "gapamount", new BigDecimal("-500"), "gapdate", date("2026-03-01"));
        DynamicObject sensitivityDetail = bill("mrm_sensitivity_detail", "subject", bill("mrm_subject", "id", 13L), "sectionindex", 1);
        Set<String> tipPairs = new HashSet<>();

        // In the test, a single float row made analysis return false, and this call also has one
        // float row.
        boolean noFigures = SensitivityAnalysisService.analysis(tipPairs, date("2025-12-31"), date("2026-12-31"), true,
                new DynamicObject[] {gapDetail}, new DynamicObject[] {sensitivityDetail},
                new ScenarioSimulationService(scenario), 12L, "yield_curve", cny, quote);
        for (DynamicObject row : sensitivityDetail.getDynamicObjectCollection("entryentity")) {
            System.out.println("sensitivity row " + row.getDynamicObject("entrycurrency").getString("number") + " " + row.get("amount")
                    + ": gap " + row.get("gapamount") + ", before " + row.get("beforeamount") + ", after " + row.get("afteramount")
                    + ", change " + row.get("changeamt") + "\n  condition: " + row.get("condition"));
        }
        System.out.println("unquoted pairs: " + tipPairs + ", no figures: " + noFigures);
    }

    /**
     * messages gets a one-bill array here, so get(0) is that bill's list of messages, empty when
     * the validator found nothing.
     */
    private static void print(AbstractTmcBizOppValidator validator, DynamicObject bill) {
        System.out.println(validator.getClass().getSimpleName() + ": " + messages(validator, bill).get(0));
    }
}

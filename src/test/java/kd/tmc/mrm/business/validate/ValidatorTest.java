/*
 * Runs each delete and save validator through Bills.messages, which returns one list of messages
 * per bill, in the order the bills are given. Each delete test saves the bills that refer to the
 * bill under check. It then passes that bill with a second, unreferenced bill of the same entity,
 * whose expected list is NONE. The expected texts are the validators' exact messages, so any
 * change in wording, punctuation or join character fails these tests.
 */
package kd.tmc.mrm.business.validate;

import static kd.tmc.mrm.Bills.bill;
import static kd.tmc.mrm.Bills.messages;
import static kd.tmc.mrm.Bills.row;
import static kd.tmc.mrm.Bills.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.mrm.business.validate.draft.ExRateDraftConfigSaveValidator;
import kd.tmc.mrm.business.validate.draft.ExRateDraftDelValidator;
import kd.tmc.mrm.business.validate.draft.RateDraftConfigSaveValidator;
import kd.tmc.mrm.business.validate.draft.RateDraftDelValidator;
import kd.tmc.mrm.business.validate.exrateopen.ExRateGapAnalysisDelValidator;
import kd.tmc.mrm.business.validate.predict.PredictDeleteValidator;
import kd.tmc.mrm.business.validate.predict.PredictSaveValidator;
import kd.tmc.mrm.business.validate.rateopen.GapAnalysisDelValidator;

class ValidatorTest {

    /**
     * Expected for a bill that no saved bill refers to, or that passes the save check.
     */
    private static final List<String> NONE = Collections.emptyList();

    @Test
    void rateDraftDeleteNamesEveryKindOfBillUsingTheDraft() {
        DynamicObject draft = bill("mrm_ratedraft", "id", 201L);
        saved("mrm_analysisobj", "id", 2011L, "number", "AO-1", "draft", draft);
        saved("mrm_gap_analysis", "id", 2012L, "billno", "GA-1", "draft", draft);
        saved("mrm_sensitivity", "id", 2013L, "billno", "SA-1", "draft", draft);

        // The three kinds of user come back as three separate messages, in this order: analysis
        // object, gap analysis, sensitivity analysis.
        assertEquals(Arrays.asList(Arrays.asList(
                "该利率业务底稿已生成分析对象“AO-1”。删除底稿前请先删除关联分析对象。",
                "该利率业务底稿已被缺口分析“GA-1”引用。删除底稿前请先删除缺口分析。",
                "该利率业务底稿已被敏感性分析“SA-1”引用，删除底稿前请先删除敏感性分析。"), NONE),
                messages(new RateDraftDelValidator(), draft, bill("mrm_ratedraft", "id", 202L)));
    }

    @Test
    void exRateDraftDeleteNamesEveryKindOfBillUsingTheDraft() {
        DynamicObject draft = bill("mrm_exratedraft", "id", 211L);
        saved("mrm_exrate_analysisobj", "id", 2111L, "number", "EAO-1", "draft", draft);
        saved("mrm_exrate_gap_analysis", "id", 2112L, "billno", "EGA-1", "draft", draft);
        saved("mrm_exrate_sensitivity", "id", 2113L, "billno", "ESA-1", "draft", draft);

        assertEquals(Arrays.asList(Arrays.asList(
                "该汇率业务底稿已生成分析对象“EAO-1”，删除底稿前请先删除关联分析对象。",
                "该汇率业务底稿已被敞口分析“EGA-1”引用，删除底稿前请先删除敞口分析。",
                "该汇率业务底稿已被敏感性分析ESA-1引用，删除底稿前请先删除敏感性分析。"), NONE),
                messages(new ExRateDraftDelValidator(), draft, bill("mrm_exratedraft", "id", 212L)));
    }

    @Test
    void draftDeleteListsTheFirstTenUsers() {
        DynamicObject rateDraft = bill("mrm_ratedraft", "id", 221L);
        DynamicObject exRateDraft = bill("mrm_exratedraft", "id", 231L);
        // Eleven analysis objects, AO-10 to AO-20, use each draft. Only the first ten are named,
        // comma-joined in number order, and "..." stands for the rest.
        for (long i = 10; i < 21; i++) {
            saved("mrm_analysisobj", "id", 2200L + i, "number", "AO-" + i, "draft", rateDraft);
            saved("mrm_exrate_analysisobj", "id", 2300L + i, "number", "AO-" + i, "draft", exRateDraft);
        }
        String firstTen = "AO-10,AO-11,AO-12,AO-13,AO-14,AO-15,AO-16,AO-17,AO-18,AO-19,...";

        assertEquals("该利率业务底稿已生成分析对象“" + firstTen + "”。删除底稿前请先删除关联分析对象。",
                messages(new RateDraftDelValidator(), rateDraft).get(0).get(0));
        assertEquals("该汇率业务底稿已生成分析对象“" + firstTen + "”，删除底稿前请先删除关联分析对象。",
                messages(new ExRateDraftDelValidator(), exRateDraft).get(0).get(0));
    }

    @Test
    void draftConfigSaveChecksTheDimensionRowsAndTheirRules() {
        // r2 and r3 are saved disabled and r4 enabled, while r9 is never saved, so it counts as a
        // rule that does not exist.
        saved("botp_convertrule", "id", "r2", "enabled", false);
        saved("botp_convertrule", "id", "r3", "enabled", false);
        saved("botp_convertrule", "id", "r4", "enabled", true);
        DynamicObject config = bill("mrm_draftconfig", "id", 241L);
        String[][] rows = {{"r9", "Missing"}, {"r2", "Loan"}, {"r3", "Deposit"}, {"r4", "Bond"}};
        for (String[] rule : rows) {
            row(config, "entryentity", "ruleid", rule[0], "sourcebill", bill("bos_entityobject", "name", rule[1]));
        }
        // A rule used on two rows, and a row with no source bill, still give the same messages.
        row(config, "entryentity", "ruleid", "r2", "sourcebill", bill("bos_entityobject", "name", "Loan"));
        // A row with the enabled rule r4 and no source bill.
        row(config, "entryentity", "ruleid", "r4");
        // The first row of this config has a one-blank rule id, and the test expects no message at
        // all for this bill, even though its second row names r9.
        DynamicObject blankRule = bill("mrm_draftconfig", "id", 242L);
        row(blankRule, "entryentity", "ruleid", " ", "sourcebill", bill("bos_entityobject", "name", "Loan"));
        row(blankRule, "entryentity", "ruleid", "r9", "sourcebill", bill("bos_entityobject", "name", "Missing"));

        // Both config validators meet the same expectations. The config with no rows gets the
        // not-filled message. The main config gets one message for the missing rule and one for
        // the disabled rules, joined with 、 in row order, with the repeated r2 row naming Loan
        // only once.
        for (AbstractTmcBizOppValidator validator : Arrays.asList(new RateDraftConfigSaveValidator(), new ExRateDraftConfigSaveValidator())) {
            assertEquals(Arrays.asList(
                    Collections.singletonList("维度配置未填写，请修改。"),
                    Arrays.asList("“Missing”对应的转换规则不存在。", "“Loan、Deposit”对应的转换规则已禁用。"),
                    NONE),
                    messages(validator, bill("mrm_draftconfig", "id", 240L), config, blankRule));
        }
    }

    @Test
    void gapAnalysisDeleteNamesTheSensitivityAnalyses() {
        DynamicObject gapAnalysis = bill("mrm_gap_analysis", "id", 301L);
        // Two sensitivity analyses point at the gap analysis, and their bill numbers are joined
        // with a comma in a single message.
        saved("mrm_sensitivity", "id", 3011L, "billno", "SA-7", "gapanalysis", gapAnalysis);
        saved("mrm_sensitivity", "id", 3012L, "billno", "SA-8", "gapanalysis", gapAnalysis);

        assertEquals(Arrays.asList(Collections.singletonList("删除失败，该重定价缺口分析单据已被敏感性分析单据“SA-7,SA-8”引用。删除前请先解除引用关系。"), NONE),
                messages(new GapAnalysisDelValidator(), gapAnalysis, bill("mrm_gap_analysis", "id", 302L)));
    }

    @Test
    void exRateGapAnalysisDeleteNamesTheSensitivityEntity() {
        DynamicObject gapAnalysis = bill("mrm_exrate_gap_analysis", "id", 311L);
        saved("mrm_exrate_sensitivity", "id", 3111L, "billno", "ESA-7", "exrategap", gapAnalysis);

        // Unlike the rate gap analysis, the exchange-rate message names the referring entity, not
        // the bill number ESA-7.
        assertEquals(Arrays.asList(Collections.singletonList("已被“汇率敏感性分析”引用，删除前请先解除引用关系。"), NONE),
                messages(new ExRateGapAnalysisDelValidator(), gapAnalysis, bill("mrm_exrate_gap_analysis", "id", 312L)));
    }

    @Test
    void predictDeleteNamesTheAnalysisObjectsUsingTheBill() {
        DynamicObject predict = bill("mrm_predict", "id", 5L);
        // The predict bill is referenced from an entry row of each analysis object, not from a
        // header field.
        row(saved("mrm_analysisobj", "id", 51L, "number", "AO-001"), "draftdataentry", "draftdatabillno", predict);
        row(saved("mrm_analysisobj", "id", 52L, "number", "AO-002"), "draftdataentry", "draftdatabillno", predict);

        assertEquals(Arrays.asList(Collections.singletonList("被分析对象引用，请从以下分析对象中移除后再删除：“AO-001,AO-002”。"), NONE),
                messages(new PredictDeleteValidator(), predict, bill("mrm_predict", "id", 6L)));
    }

    @Test
    void predictSaveWantsThePrincipalCashFlowsToAddUpToTheAmount() {
        // 60 + 40.00 equals 100 by value even though the scales differ, so the balanced bill gets
        // no message.
        DynamicObject balanced = bill("mrm_predict", "amount", new BigDecimal("100"));
        row(balanced, "capcashflowentry", "capamount", new BigDecimal("60"));
        row(balanced, "capcashflowentry", "capamount", new BigDecimal("40.00"));
        DynamicObject unbalanced = bill("mrm_predict", "amount", new BigDecimal("100"));
        // 99.99 falls 0.01 short of 100, and that alone is enough for the message.
        row(unbalanced, "capcashflowentry", "capamount", new BigDecimal("99.99"));

        assertEquals(Arrays.asList(NONE, Collections.singletonList("本金现金流金额的合计应等于业务信息的金额，请修改。")),
                messages(new PredictSaveValidator(), balanced, unbalanced));
    }
}

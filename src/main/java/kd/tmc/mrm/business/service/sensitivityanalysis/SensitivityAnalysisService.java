/*
 * Builds sensitivity-analysis detail rows from repricing-gap detail rows. For floating-rate rows
 * it also works out the interest before and after a simulated rate change. analysis walks each gap
 * detail and finds its sensitivity counterpart by subject and section index. It copies every entry
 * row across, converts the amount into the report currency through exChangeAmount, and fills the
 * before, after and change amounts from the rates of the given ScenarioSimulationService. The
 * quote cache and the caller's set of unquoted pairs are shared by all rows of one call, so each
 * currency pair goes to market data at most once per call.
 */
package kd.tmc.mrm.business.service.sensitivityanalysis;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.service.MarketDataServiceHelper;
import kd.tmc.fbp.common.model.ForexQuoteInfo;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.TcDateUtils;
import kd.tmc.mrm.business.service.scenariosimulation.ScenarioSimulationService;
import kd.tmc.mrm.common.enums.RateTypeEnum;
import kd.tmc.mrm.common.enums.ScenarioTypeEnum;

import org.apache.commons.lang3.tuple.Pair;

public class SensitivityAnalysisService {


    /**
     * Private constructor, since the class is used only through its static method.
     */
    private SensitivityAnalysisService(){

    }

    /**
     * Fills senAnalysisDetails in place and returns true when no entry row met the floating-rate
     * conditions, meaning no interest figure was calculated. A gap detail without a matching
     * sensitivity detail throws KDBizException and stops the run; rows added before that point
     * stay in the objects. tipPairs receives every currency pair that had no quote and was
     * converted at rate 1.
     */
    public static boolean analysis(Set<String> tipPairs, Date draftTime, Date evaluateEndDate, Boolean isContains, DynamicObject[] gapAnalysisDetailsiInDBs,
                                   DynamicObject[] senAnalysisDetails, ScenarioSimulationService scenarioSimulationService,
                                   Long scenarioSimulationId, String scenarioType, DynamicObject reportCurrency, DynamicObject forexQuoteObj) {
        boolean isEmpty = true;
        // Cache of quote pair name to (sell, buy) prices, local to this call and filled by
        // exChangeAmount.
        Map<String, Pair<BigDecimal, BigDecimal>> forexQuote = new HashMap<>();
        String evaluateEndDateStr = TcDateUtils.formatString(evaluateEndDate,"yyyy-MM-dd");
        for (DynamicObject gapAnalysisDetailsiInDB : gapAnalysisDetailsiInDBs) {
            DynamicObject sensitivityObj = Arrays.stream(senAnalysisDetails).filter(o -> o.getDynamicObject("subject").getPkValue().equals(gapAnalysisDetailsiInDB.getDynamicObject("subject").getPkValue())
                    && o.get("sectionindex").equals(gapAnalysisDetailsiInDB.get("sectionindex"))).findFirst().orElse(null);
            if (sensitivityObj == null) {
                throw new KDBizException("sensitivity obj is null");
            }
            sensitivityObj.set("scenariosimulationf7", scenarioSimulationId);
            DynamicObjectCollection entryEntity = gapAnalysisDetailsiInDB.getDynamicObjectCollection("entryentity");
            for (DynamicObject gapAnalysisDetailsiInDBRow : entryEntity) {
                // A new row is appended for every gap entry row, so running this twice on the same
                // sensitivity details doubles their entry rows.
                DynamicObjectCollection sensitivityEntryEntity = sensitivityObj.getDynamicObjectCollection("entryentity");
                DynamicObject sensitivityDetailRow = sensitivityEntryEntity.addNew();
                sensitivityDetailRow.set("draftdata", gapAnalysisDetailsiInDBRow.get("draftdata"));
                sensitivityDetailRow.set("entrycurrency", gapAnalysisDetailsiInDBRow.get("entrycurrency"));
                sensitivityDetailRow.set("capcashflowno", gapAnalysisDetailsiInDBRow.get("capcashflowno"));
                sensitivityDetailRow.set("date", gapAnalysisDetailsiInDBRow.get("date"));
                sensitivityDetailRow.set("nextdate", gapAnalysisDetailsiInDBRow.get("nextdate"));
                // 金额
                sensitivityDetailRow.set("amount", gapAnalysisDetailsiInDBRow.get("amount"));
                sensitivityDetailRow.set("ruledesc", gapAnalysisDetailsiInDBRow.get("ruledesc"));
                //汇率转换
                BigDecimal gapamount;
                // Conversion happens only when the row currency differs from the report currency,
                // and the result is rounded half-up to 2 decimals, e.g. 100 USD at a USD/CNY buy
                // price of 7.1 gives 710.00.
                if(!reportCurrency.getPkValue().equals(gapAnalysisDetailsiInDBRow.getDynamicObject("entrycurrency").getPkValue())){
                    gapamount = exChangeAmount(tipPairs, forexQuote,gapAnalysisDetailsiInDBRow.getDynamicObject("entrycurrency").getString("number"),reportCurrency.getString("number"),forexQuoteObj,gapAnalysisDetailsiInDBRow.getBigDecimal("amount")).setScale(2,BigDecimal.ROUND_HALF_UP);
                }else{
                    gapamount = gapAnalysisDetailsiInDBRow.getBigDecimal("amount");
                }
                // The converted amount takes the sign of the row's stored gapamount: a negative
                // stored gap negates it, while a zero or positive one leaves it unchanged.
                if (gapAnalysisDetailsiInDBRow.getBigDecimal("gapamount").compareTo(BigDecimal.ZERO) < 0) {
                    gapamount = gapamount.negate();
                }
                sensitivityDetailRow.set("gapamount", gapamount);
                sensitivityDetailRow.set("datatype", gapAnalysisDetailsiInDBRow.get("datatype"));
                sensitivityDetailRow.set("viewdraftdata", "view");
                Date gapdate = gapAnalysisDetailsiInDBRow.getDate("gapdate");
                String ratetype = gapAnalysisDetailsiInDBRow.getDynamicObject("draftdata").getString("ratetype");
                // Interest figures are produced only for floating-rate rows whose gap date is
                // before evaluateEndDate (or on it when isContains) and differs from draftTime;
                // other rows keep just the copied fields and leave isEmpty untouched.
                if (RateTypeEnum.FLOAT.getValue().equals(ratetype) && gapdate != null && (
                        (isContains && gapdate.compareTo(evaluateEndDate) <= 0) || (!isContains && gapdate.compareTo(evaluateEndDate) < 0)
                ) && gapdate.compareTo(draftTime) != 0){
                    // A gap date earlier than the draft time aborts the whole run, asking for the
                    // gap calculation to be redone before the sensitivity analysis.
                    if (gapdate.compareTo(draftTime) < 0) {
                        throw new KDBizException(ResManager.loadKDString("所选的“重定价缺口分析”对象里的“存续业务分析对象”已更新，请先重新进行缺口计算，再进行敏感性分析。", "SensitivityAnalysisService_8", "tmc-mrm-business", new Object[0]));
                    }
                    isEmpty = false;
                    DynamicObject referencerate = gapAnalysisDetailsiInDBRow.getDynamicObject("draftdata").getDynamicObject("referencerate");
                    // Rates are looked up by the date with its time part removed and by the
                    // draft's reference rate id, or null when the draft has none; missing
                    // before_rate or bp entries count as zero.
                    Map<String, Object> rate = scenarioSimulationService.getRate(TcDateUtils.truncateDate(gapdate), referencerate == null ? null : referencerate.getLong("id"));
                    BigDecimal beforeRate = rate.get("before_rate") == null ? BigDecimal.ZERO : (BigDecimal) rate.get("before_rate");
                    BigDecimal bp = rate.get("bp") == null ? BigDecimal.ZERO : (BigDecimal) rate.get("bp");
                    // Rates are in percent and bp is in basis points, so bp/100 is added: before
                    // 3.5 with bp 25 gives after 3.75.
                    BigDecimal afterRate = beforeRate.add(bp.divide(Constants.ONE_HUNDRED, 10, BigDecimal.ROUND_HALF_UP));
                    String calcParam = String.format("Interest Period: From %s to %s", TcDateUtils.formatString(gapdate,"yyyy-MM-dd"), evaluateEndDateStr) + "; \n";
                    // For the interest-change scenario type, the description omits the pre- and
                    // post-change rates and keeps only the period, the bp change, and any curve or
                    // reference rate.
                    if (!ScenarioTypeEnum.INTEREST_CHANGE.getValue().equals(scenarioType)) {
                        calcParam += "Pre-Change Interest Rate:" + beforeRate.stripTrailingZeros().toPlainString() + "%; \n";
                        calcParam += "Post-Change Interest Rate:" + afterRate.stripTrailingZeros().toPlainString() + "%; \n";
                    }
                    calcParam += String.format("Interest Rate Change: %s basis points (bp)", bp.stripTrailingZeros().toPlainString()) + "; \n";
                    if (rate.get("yield_curve") != null) {
                        calcParam += "Yield Curve:" + rate.get("yield_curve") + "; \n";
                    }
                    if (rate.get("ref_rate") != null) {
                        calcParam += "Reference Rate:" + rate.get("ref_rate") + "; \n";
                    }

                    String basisStr = gapAnalysisDetailsiInDBRow.getDynamicObject("draftdata").getString("basis");
                    // A blank basis falls back to Actual_360; a non-blank value that is not a
                    // BasisEnum constant name makes valueOf throw IllegalArgumentException.
                    BasisEnum basis = EmptyUtil.isNoEmpty(basisStr) ?  BasisEnum.valueOf(basisStr) : BasisEnum.Actual_360;
                    BigDecimal yrBasis = TermHelper.getBaseBasis(gapdate, evaluateEndDate, basis, null);
                    // Rates turn from percent into fractions only after calcParam is built, so the
                    // description still shows percent values (3.75 becomes 0.0375).
                    beforeRate = beforeRate.divide(Constants.ONE_HUNDRED, 10, BigDecimal.ROUND_HALF_UP);
                    afterRate = afterRate.divide(Constants.ONE_HUNDRED, 10, BigDecimal.ROUND_HALF_UP);
                    sensitivityDetailRow.set("condition", calcParam);
                    // Example: gapamount 1000000, rates 0.035 and 0.0375, basis factor 0.5 give
                    // 17500.00 and 18750.00, so changeamt is 1250.00.
                    BigDecimal beforeAmount = gapamount.multiply(beforeRate).multiply(yrBasis);
                    BigDecimal afterAmount = gapamount.multiply(afterRate).multiply(yrBasis);
                    beforeAmount = beforeAmount.setScale(2,BigDecimal.ROUND_HALF_UP);
                    afterAmount = afterAmount.setScale(2,BigDecimal.ROUND_HALF_UP);
                    sensitivityDetailRow.set("beforeamount", beforeAmount);
                    sensitivityDetailRow.set("afteramount", afterAmount);
                    sensitivityDetailRow.set("changeamt", afterAmount.subtract(beforeAmount));
                }
            }
        }
        return isEmpty;
    }

    /**
     * Converts amount from billCurrency to reportCurrency. It looks for the direct pair and then
     * the inverse pair in the per-call cache, and only on a miss asks market data for the direct
     * pair.
     */
    private static BigDecimal exChangeAmount(Set<String> tipPairs, Map<String, Pair<BigDecimal, BigDecimal>> forexQuote, String billCurrency,
                                      String reportCurrency, DynamicObject forexQuoteObj, BigDecimal amount){
        String pair =  billCurrency+ "/"+ reportCurrency;
        String inversePair =  reportCurrency+ "/"+ billCurrency;
        String fxQuote;
        BigDecimal sellPrice,buyPrice;
        if(forexQuote.containsKey(pair)){
            Pair<BigDecimal,BigDecimal> v  = forexQuote.get(pair);
            fxQuote = pair;
            sellPrice = v.getKey();
            buyPrice = v.getValue();
        }else if(forexQuote.containsKey(inversePair)){
            Pair<BigDecimal,BigDecimal> v  = forexQuote.get(inversePair);
            fxQuote = inversePair;
            sellPrice = v.getKey();
            buyPrice = v.getValue();
        }else{
            // The quote is read from the forex quote object given by forexQuoteObj's id; a null
            // result means no quote exists for the pair.
            ForexQuoteInfo info = MarketDataServiceHelper.getForexQuoteInfoWithoutThrow(forexQuoteObj.getLong("id"), pair, null, null);
            if (info == null) {
                tipPairs.add(pair);
                // Caching (1, 1) under the direct pair means later rows with the same currencies
                // skip the lookup, take the multiply branch and are converted at 1 again.
                forexQuote.put(pair, Pair.of(BigDecimal.ONE, BigDecimal.ONE));
                return amount;
            }
            fxQuote = info.getFxquote();
            sellPrice = info.getSellPrice();
            buyPrice = info.getBuyPrice();
            // The cache key is the quote name the market data returned, which may be the inverse
            // pair, so the inverse-pair lookup above finds it next time.
            forexQuote.put(fxQuote, Pair.of(sellPrice, buyPrice));
        }

        // A quote quoted as report/bill currency is divided by its sell price at 10 decimals: 100
        // USD with CNY/USD sell 0.14 gives 714.2857142857. Otherwise the amount is multiplied by
        // the buy price.
        if(fxQuote.startsWith(reportCurrency)){
            if (EmptyUtil.isEmpty(sellPrice)) {
                throw new KDBizException(String.format(ResManager.loadKDString("外汇报价“%1s”中货币对为“%2s”的卖出价为空，请检查。", "SensitivityAnalysisService_10", "tmc-mrm-business", new Object[0]), forexQuoteObj.get("number"), pair));
            }
            return amount.divide(sellPrice, 10, BigDecimal.ROUND_HALF_UP);
        }else{
            return amount.multiply(buyPrice);
        }
    }
}

/*
 * Stand-in for the treasury library's forex quote: the quoted pair and its prices.
 */
package kd.tmc.fbp.common.model;

import java.math.BigDecimal;

public class ForexQuoteInfo {

    private final String fxquote;
    private final BigDecimal sellPrice;
    private final BigDecimal buyPrice;

    public ForexQuoteInfo(String fxquote, BigDecimal sellPrice, BigDecimal buyPrice) {
        this.fxquote = fxquote;
        this.sellPrice = sellPrice;
        this.buyPrice = buyPrice;
    }

    public String getFxquote() {
        return fxquote;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }
}

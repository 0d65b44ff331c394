/*
 * Stand-in for the treasury library's market data service: a forex quote is a bill of
 * md_forexquote in the stand-in store, whose entryentity rows hold fxquote (such as USD/CNY),
 * buyprice and sellprice.
 */
package kd.tmc.fbp.common.helper.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.model.ForexQuoteInfo;

public class MarketDataServiceHelper {

    /** The row quoting the pair, else the row quoting its inverse, else null. */
    public static ForexQuoteInfo getForexQuoteInfoWithoutThrow(Long forexQuoteId, String pair, Date date, Object unused) {
        String[] currencies = pair.split("/");
        String inversePair = currencies[1] + "/" + currencies[0];
        DynamicObject inverse = null;
        for (DynamicObject quote : QueryServiceHelper.find("md_forexquote", new QFilter("id", "=", forexQuoteId).toArray(), 1)) {
            for (DynamicObject row : quote.getDynamicObjectCollection("entryentity")) {
                if (pair.equals(row.getString("fxquote"))) {
                    return new ForexQuoteInfo(pair, row.getBigDecimal("sellprice"), row.getBigDecimal("buyprice"));
                }
                if (inversePair.equals(row.getString("fxquote"))) {
                    inverse = row;
                }
            }
        }
        return inverse == null ? null : new ForexQuoteInfo(inversePair, inverse.getBigDecimal("sellprice"), inverse.getBigDecimal("buyprice"));
    }
}

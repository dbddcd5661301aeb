/*
 * Holds the counts of open binary bets for one pair, with a call count and a put count for each of
 * the intraday, daily, weekly and monthly periods. Parsing first lets the DataRow base read the
 * id, action and tracking attributes, then reads the pair id and the eight counts. The base
 * constructor is given "id", so BinaryBetsCountRecList stores and looks up each record by that
 * attribute.
 */
package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.BinaryBetsCount;

import org.xml.sax.Attributes;

/**
 * Counts of open binary bets of a pair.
 */
public class BinaryBetsCountRec
        extends DataRow
        implements BinaryBetsCount {
    int intradayCall;
    int intradayPut;
    int dailyCall;
    int dailyPut;
    int weeklyCall;
    int weeklyPut;
    int monthlyCall;
    int monthlyPut;
    String pairId;

    @Override
    public void parseAttributes(String qName, Attributes atts) throws ApiConvertException {
        // Elements with any other name are ignored, and every field keeps its earlier value.
        if (qName.equals("pair") || qName.equals("open_bets_count")) {
            super.parseAttributes(qName, atts);
            // The pair id passes its current value as the fallback, while each count below passes
            // 0.
            pairId = XMLUtil.getString(atts, pairId, "instrmt_id");
            intradayCall = XMLUtil.getInt(atts, 0, "intraday_call");
            intradayPut = XMLUtil.getInt(atts, 0, "intraday_put");
            dailyCall = XMLUtil.getInt(atts, 0, "daily_call");
            dailyPut = XMLUtil.getInt(atts, 0, "daily_put");
            weeklyCall = XMLUtil.getInt(atts, 0, "weekly_call");
            weeklyPut = XMLUtil.getInt(atts, 0, "weekly_put");
            monthlyCall = XMLUtil.getInt(atts, 0, "monthly_call");
            monthlyPut = XMLUtil.getInt(atts, 0, "monthly_put");
        }
    }

    /**
     * The record id is read from the "id" attribute and not from another attribute name.
     */
    public BinaryBetsCountRec() {
        super("id");
    }


    public int getIntradayCall() {
        return intradayCall;
    }

    public int getIntradayPut() {
        return intradayPut;
    }

    public int getDailyCall() {
        return dailyCall;
    }

    public int getDailyPut() {
        return dailyPut;
    }

    public int getWeeklyCall() {
        return weeklyCall;
    }

    public int getWeeklyPut() {
        return weeklyPut;
    }

    public int getMonthlyCall() {
        return monthlyCall;
    }

    public int getMonthlyPut() {
        return monthlyPut;
    }

    @Override
    public String getPairId() {
        return pairId;
    }


}

/*
 * Keeps history candles, building one CandleRec per "candle" element and storing it under its
 * record id. Rows sit in a TreeMap ordered by Util.cmpStringsAsNums on the ids, so position 0 and
 * getFirst both return the candle whose id sorts lowest. getLast returns the one whose id sorts
 * highest.
 */
package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.Candle;
import cytalor.api.interfaces.CandleList;

import java.util.logging.Logger;

import org.xml.sax.Attributes;

/**
 * List of history candles.
 */
public class CandleRecList
        extends DataRowList
        implements CandleList {

    /**
     * Parse event from ApiDataContainer
     */
    public synchronized void parseAttributes(String qName, Attributes atts)
            throws ApiConvertException {
        if (qName.equals("candle")) {
            CandleRec candle = new CandleRec();
            candle.parseAttributes(qName, atts);
            addRow(candle);
        }
    }

    /**
     * Returns Candle record by index
     */
    public synchronized Candle getCandle(int index) {
        // The index is a position in id order, and an index outside 0 to count minus one gives
        // null.
        return (Candle) getRow(index);
    }

    protected DataRowList createDataRowList() {
        return new CandleRecList();
    }

    public Candle getFirst() {
        // Gives null when the list holds no candles.
        return (Candle) getFirstRec();
    }

    public Candle getLast() {
        return (Candle) getLastRec();
    }

    protected Logger getProcessMessageLogger() {
        return null;
    }
}

/*
 * Holds one history candle read from an XML candle element: parseAttributes fills the time and the
 * four prices from that element's attributes and then sets the row id from the time, and the
 * getters serve them through the Candle interface.
 */
package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.Candle;

import java.util.Date;

import org.xml.sax.Attributes;

/**
 * A history candle. It is identified by its time, so CandleRecList keeps candles in time order.
 */
class CandleRec extends DataRow implements Candle {
    private Date time;
    private double open = 0;
    private double close = 0;
    private double high = 0;
    private double low = 0;

    public void parseAttributes(String qName, Attributes atts) throws ApiConvertException {
        // Any other element name is ignored, so the fields keep the values they had.
        if (qName.equals("candle")) {
            time = XMLUtil.getDate(atts, time, Names.DT);
            open = XMLUtil.getDouble(atts, open, Names.OPEN);
            close = XMLUtil.getDouble(atts, close, Names.CLOSE);
            high = XMLUtil.getDouble(atts, high, Names.HIGH);
            low = XMLUtil.getDouble(atts, low, Names.LOW);
            // The id is the time turned into text, so two candles with the same time get the same
            // id.
            setID(Util.dateToString(time));
        }
    }

    public Date getTime() {
        return time;
    }

    public double getOpen() {
        return open;
    }

    public double getClose() {
        return close;
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }
}

/*
 * One price tick parsed from a tick element: the rate and dt attributes fill rate and time, each
 * passing the current value as default.
 */
package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.Tick;

import java.util.Date;

import org.xml.sax.Attributes;

class TickRec extends DataRow implements Tick {
    private Date time;
    private double rate = 0;

    public void parseAttributes(String qName, Attributes atts) throws ApiConvertException {
        if (qName.equals("tick")) {
            rate = XMLUtil.getDouble(atts, rate, "rate");
            time = XMLUtil.getDate(atts, time, "dt");
        }
    }

    public Date getTime() {
        return time;
    }

    public double getRate() {
        return rate;
    }

}

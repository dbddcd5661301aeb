/*
 * Reads one "point" element into a date and a rate, and uses the formatted date as the row id. The
 * setters let the date and rate be changed later without changing that id.
 */
package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.LineChartPoint;

import java.util.Date;

import org.xml.sax.Attributes;

public class LineChartPointRec extends DataRow implements LineChartPoint {
    private Date date;
    private double rate;

	public void parseAttributes(String qName, Attributes atts) throws ApiConvertException {
        if (qName.equals("point")) {
            date = XMLUtil.getDate(atts, null, "dt");
            rate = XMLUtil.getDouble(atts, 0, "rate");
            // The id comes from Util.dateToString, so two points with the same dt attribute get
            // the same id.
            setID(Util.dateToString(date));
        }
    }

    public Date getDate() {
        return date;
    }

    /**
     * The double field is boxed into a Double when returned.
     */
    public Double getRate() {
        return rate;
    }

	/**
	 * This does not update the row id set during parsing.
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}
}

package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.ChartInterval;

import org.xml.sax.Attributes;

/**
 * Chart interval record.
 */
class ChartIntervalRec
        extends DataRow
        implements ChartInterval {
    /**
     * Stays 0 and null until an "interval" element is parsed.
     */
    private int duration = 0; // Chart quote duration in seconds.
    private String name = null; // Chart type name.

    /**
     * Parse event from ApiDataContainer
     */
    public void parseAttributes(String qName, Attributes atts)
            throws ApiConvertException {
        // Other element names leave the record unchanged.
        if (qName.equals("interval")) {
            super.parseAttributes(qName, atts);
            duration = XMLUtil.getInt(atts, duration, "duration");
            name = XMLUtil.getString(atts, name, "name");
        }
    }

    /**
     * Returns Chart quote duration in seconds.
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Returns Chart type name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns string representation of the record.
     */
    public String toString() {
        // Returns null if no name attribute was parsed.
        return getName();
    }

}

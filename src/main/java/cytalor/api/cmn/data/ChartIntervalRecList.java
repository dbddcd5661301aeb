/*
 * Holds chart interval records, building one ChartIntervalRec per "interval" element and storing
 * it under its "id" attribute, the DataRow default. Callers fetch records by position or by id.
 * These methods synchronize on the list object, and the DataRowList lock is taken inside each call
 * as well.
 */
package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.ChartInterval;
import cytalor.api.interfaces.ChartIntervalList;

import java.util.logging.Logger;

import org.xml.sax.Attributes;

/**
 * List of chart interval records.
 */
public class ChartIntervalRecList
        extends DataRowList implements ChartIntervalList {
    /**
     * Parse event from ApiDataContainer
     */
    public synchronized void parseAttributes(String qName, Attributes atts)
            throws ApiConvertException {
        // Elements with any other name are ignored.
        if (qName.equals("interval")) {
            ChartIntervalRec interval = new ChartIntervalRec();
            interval.parseAttributes(qName, atts);
            addRow(interval);
        }
    }

    /**
     * Returns chart interval record by index.
     */
    public synchronized ChartInterval getChartInterval(int index) {
        // The position counts in id order, and an out-of-range index gives null.
        return (ChartInterval) getRow(index);
    }

    /**
     * Returns chart interval record by id.
     */
    public synchronized ChartInterval getChartInterval(String id) {
        // Gives null when no interval has this id.
        return (ChartInterval) getRow(id);
    }

    protected DataRowList createDataRowList() {
        return new ChartIntervalRecList();
    }

    protected Logger getProcessMessageLogger() {
        return null;
    }
}

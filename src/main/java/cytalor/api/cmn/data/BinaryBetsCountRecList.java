/*
 * Builds one BinaryBetsCountRec for each "pair" element and stores it under its id, so that
 * getBinaryBetsCount can return it by that id.
 */
package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.BinaryBetsCount;
import cytalor.api.interfaces.BinaryBetsCountList;

import java.util.logging.Logger;

import org.xml.sax.Attributes;

/**
 * Storage of BinaryBetsCountRec records.
 */
public class BinaryBetsCountRecList
        extends DataRowList
        implements BinaryBetsCountList {
    @Override
    protected DataRowList createDataRowList() {
        return new BinaryBetsCountRecList();
    }

    @Override
    protected Logger getProcessMessageLogger() {
        // Because this returns null, processMessage builds no message string and logs nothing.
        return null;
    }

    /**
     * Parse event from ApiDataContainer
     */
    @Override
    public void parseAttributes(String qName, Attributes atts)
            throws ApiConvertException {
        // Only "pair" creates a record here, although the record itself also accepts
        // "open_bets_count".
        if (qName.equals("pair")) {
            BinaryBetsCountRec bets = new BinaryBetsCountRec();
            bets.parseAttributes(qName, atts);
            // Rows live in a TreeMap keyed by id, so a later pair with an equal id replaces the
            // earlier one.
            addRow(bets);
        }
    }

    /**
     * Gives null when no row has this id.
     */
    public BinaryBetsCount getBinaryBetsCount(String id) {
        return (BinaryBetsCount) getRow(id);
    }
}

/*
 * Builds a list of ticks from XML. parseXMLAndCreate makes an empty list and parses the message
 * into it. Each tick element becomes a TickRec whose ID is the row count before it is added,
 * giving IDs 0, 1, 2 in document order.
 */
package cytalor.api.cmn.data;

import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiServerException;
import cytalor.api.interfaces.Tick;
import cytalor.api.interfaces.TickList;

import java.net.URL;
import java.util.logging.Logger;

import org.xml.sax.Attributes;

public class TickRecList extends DataRowList implements TickList {
    public static TickRecList parseXMLAndCreate(ApiDataContainer apiData, String xmlData, URL url) throws ApiServerException, ApiParseException, ApiConnectException {
        TickRecList ticks = new TickRecList();
        ticks.parseMessage(apiData, xmlData, url);
        return ticks;
    } 

    public synchronized void parseAttributes(String name, Attributes atts) throws ApiConvertException {
        if (name.equals("tick")) {
            TickRec tick = new TickRec();
            // The ID is taken before addRow, so the first tick gets 0.
            tick.setID(String.valueOf(getCount()));
            tick.parseAttributes(name, atts);
            addRow(tick);
        }
    }

    public synchronized Tick getTick(int index) {
        return (TickRec) super.getRow(index);
    }

    @Override
    protected DataRowList createDataRowList() {
        // Returns a fresh empty list of the same type.
        return new TickRecList();
    }

    @Override
    protected Logger getProcessMessageLogger() {
        return null;
    }

}

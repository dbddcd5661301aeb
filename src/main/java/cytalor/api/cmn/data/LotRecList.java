/*
 * Lists lot counts per account. Rows come either from "account" elements during parsing or from
 * setLots calls. Every public member that touches the rows is synchronized on the list, so
 * parsing, lookups and updates do not overlap. Lookup by account id or by index casts the stored
 * row back to LotRec.
 */
package cytalor.api.cmn.data;

import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiRestrictedException;
import cytalor.api.exceptions.ApiServerException;
import cytalor.api.interfaces.Lot;
import cytalor.api.interfaces.LotList;

import java.net.URL;
import java.util.logging.Logger;

import org.xml.sax.Attributes;

public class LotRecList extends DataRowList implements LotList {
	
	/**
	 * Builds a new list and fills it through the base class's parseMessage, which can raise
	 * server, parse or connection errors.
	 */
	public static LotRecList createAndParseXML(ApiDataContainer apiData, String xmlData, URL url) 
	throws ApiServerException, ApiParseException, ApiConnectException {
		LotRecList lots = new LotRecList();
		lots.parseMessage(apiData, xmlData, url);
		return lots;
	}	
	
    /**
     * Each account element adds a new LotRec whose id is its acct_id.
     */
    public synchronized void parseAttributes(String qName, Attributes atts) throws ApiConvertException  {   	
        if (qName.equals("account")) {
        	LotRec lot = new LotRec(); 
            lot.parseAttributes(qName, atts);
	        addRow(lot);
    	}
	}

    public synchronized Lot getLot(String accountID){
        return getLotRec(accountID);
    }

    /**
     * Private, and it returns the concrete LotRec so setLots can call the package-level setters.
     */
    private synchronized LotRec getLotRec(String accountID){
        return (LotRec)getRow(accountID);        
    }

	public synchronized Lot getLot(int index) {
		// Looks up by position rather than by account id.
		return (LotRec)super.getRow(index);
	}
	    
    /**
     * The account id is checked first through ValueChecker. A missing row is created with that id
     * and trade id. The lot count is set in both cases, but the trade id only when the row is
     * created. Example: setLots("A", 2, "T1") adds a row; a later setLots("A", 5, "T2") sets the
     * count to 5 and keeps "T1".
     */
    public synchronized void setLots(String accountID, double lotCount, String tradeID) throws ApiRestrictedException{
    	ValueChecker.checkStringParam(accountID, "accountID" );
    	LotRec lot = getLotRec(accountID);
        if (lot == null) {    	
        	lot = new LotRec();
        	lot.setID(accountID);
        	lot.setTradeID(tradeID);
        	addRow(lot);      
        }
        lot.setLotCount(lotCount);        
    }
    
    public synchronized void setLots(String accountID, double lotCount) throws ApiRestrictedException{
    	// A row created through this overload has a null trade id.
    	this.setLots(accountID, lotCount, null);
    }
    
	@Override
	protected DataRowList createDataRowList() {
		return new LotRecList();
	}
	
	@Override
	protected Logger getProcessMessageLogger() {
		return null;
	}    	
}

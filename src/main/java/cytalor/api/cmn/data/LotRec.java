/*
 * Holds a lot count for one account. The id comes from the acct_id attribute through the DataRow
 * base, and the count from max_lot. The trade id is never read from XML; only the package-private
 * setter sets it.
 */
package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.Lot;

import org.xml.sax.Attributes;

public class LotRec extends DataRow implements Lot {
	private double lotCount = 0;
	private String tradeID = null;

    public LotRec() {
    	super("acct_id"); // core attribute for id
	}
    
	public void parseAttributes(String qName, Attributes atts) throws ApiConvertException  {   	
        if (qName.equals("account")) {
            super.parseAttributes(qName, atts);
            // The double is rounded to the nearest whole number and stored as a double again.
            // Example: max_lot "2.5" gives 3.0, and "2.4" gives 2.0.
            lotCount = (int)Math.round(XMLUtil.getDouble(atts, 0, "max_lot"));
        }
    }

	/**
	 * Returns the same value as getMaxLotCount, but boxed.
	 */
	public Double getLotCount() {
		return lotCount;
	}
	public double getMaxLotCount() {
		return lotCount;
	}	
	public void setLotCount(double lotCount) {
		this.lotCount = lotCount;
	}
	public String getTradeID() {
		return tradeID;
	}
	/**
	 * Package-private, so only code in this package, such as LotRecList, can set it.
	 */
	void setTradeID(String tradeID) {
		this.tradeID = tradeID;
	}
}

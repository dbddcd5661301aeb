/*
 * Keeps the account id, equity and used margin read from an "equity_warning" element. Other
 * element names leave the fields unchanged, so they stay at "" and 0 if no such element arrives.
 */
package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.EquityWarning;

import org.xml.sax.Attributes;

public class EquityWarningRec extends Data implements EquityWarning{

	private String accountID = "";
	private double equity = 0;
	private double usedMargin = 0;
	
	public String getAccount() {
		return accountID;
	}

	public double getEquity() {
		return equity;
	}

	public double getUsedMargin() {
		return usedMargin;
	}

	public void parseAttributes(String name, Attributes atts)
			throws ApiConvertException {
		if (name.equals("equity_warning")){
	    	// The attributes are read under their short names: acct_id, equity and used_mrgn.
	    	accountID = XMLUtil.getString(atts, "", "acct_id");
	    	equity = XMLUtil.getDouble(atts, 0, "equity"); 
	    	usedMargin = XMLUtil.getDouble(atts, 0, "used_mrgn");
		}
	}

}

/*
 * Reads a "margin_call" element into an account id, a level, a time and a number, and exposes them
 * through the MarginCall getters. Other element names leave the defaults: "", "", null and 0.
 */
package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.MarginCallMessage;

import java.util.Date;

import org.xml.sax.Attributes;

public class MarginCallMessageRec extends Data implements MarginCallMessage {

	private String _accountID = "";
	private String _marginLevel = "";
	private Date _marginTime = null; 
	private int _marginNumber = 0;
	
	public void parseAttributes(String qName, Attributes atts) throws ApiConvertException  {
        if (qName.equals("margin_call")){
        	_accountID = XMLUtil.getString(atts, "", "acct_id");
            // The level is kept as the raw attribute string, not as a number.
            _marginLevel = XMLUtil.getString(atts, "", "level");
            // Conversion is done by XMLUtil.getDate, and a failure there surfaces as
            // ApiConvertException.
            _marginTime = XMLUtil.getDate(atts, null, "time");
            _marginNumber = XMLUtil.getInt(atts, 0, "number");
        }
	}

	public String getAccountID() {
		return _accountID;
	}

	public String getMCLevel() {
		return _marginLevel;
	}

	public Date getMCTime() {
		return _marginTime;
	}

	public int getMCNumber() {
		return _marginNumber;
	}		
}

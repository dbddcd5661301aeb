/*
 * Takes the address attribute from a "logon" element, and stays "" if none arrives.
 */
package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;

import org.xml.sax.Attributes;

public class LogonMessageRec extends Data{

	private String address = "";
	
	public void parseAttributes(String qName, Attributes atts) throws ApiConvertException  {
        if (qName.equals("logon")){
    	    address = XMLUtil.getString(atts, "", "address");
        }
	}
	
	public String getAddress() {
		return address;
	}
}

/*
 * Holds an error code, message and details, filled either from an ApiException or from an "error"
 * element. toString joins the three into one line.
 */
package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiException;
import cytalor.api.interfaces.ErrorData;

import org.xml.sax.Attributes;

public class ErrorDataRec extends Data implements ErrorData{
	
	private int code = 0;
	private String message = "";
	private String details = "";
	
	public ErrorDataRec() {
		super();
	}

	/**
	 * Copies all three values from the exception, details included.
	 */
	public ErrorDataRec(ApiException exception) {
		code = exception.getErrorCode();
		message = exception.getErrorMessage();
		details = exception.getErrorDetails();
	}

	public void parseAttributes(String qName, Attributes atts) throws ApiConvertException {
		if (qName.equals("error")) {
	    	code = XMLUtil.getInt(atts, 0, "code");
	    	message = XMLUtil.getString(atts, "", "message");
	    	// Details are always cleared here because the XML path reads only code and message. A
	    	// record reused for a second error element therefore never keeps old details.
	    	details = "";
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getDetails() {
		return details;
	}
	
	/**
	 * Example: code 5 and message "x" give "Errors Code=5 Message=x Details=".
	 */
	public String toString() {
	    return "Errors " +
	        "Code="         + code +
	        " Message=" + message +
	        " Details=" + details;
	}
}

/*
 * One option expiration read from an exp XML element: its date, name, stop-trading minutes and
 * type. The name is also used as the row ID.
 */
package cytalor.api.data;

import cytalor.api.cmn.data.DataRow;
import cytalor.api.cmn.data.XMLUtil;
import cytalor.api.enums.BOExpirationType;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.OptionExpirationDate;

import java.util.Calendar;
import java.util.Date;

import org.xml.sax.Attributes;

public class OptionExpirationDateRec extends DataRow implements
		OptionExpirationDate {
	private BOExpirationType type;
	private Date expirationDT = null;
	private String name = "";
	private int stopTrading = 0;

	@Override
	public void parseAttributes(String qName, Attributes atts)
			throws ApiConvertException {
		if (qName.equals("exp")) {
			// Each read passes the current field as its fallback, so a missing attribute keeps the
			// previous value. A missing type becomes INTRADAY.
			expirationDT = XMLUtil.getDate(atts, expirationDT, "dt");
			name = XMLUtil.getString(atts, name, "text");
			stopTrading = XMLUtil.getInteger(atts, stopTrading, "stop");
			type = BOExpirationType.fromString(XMLUtil.getString(atts,
					BOExpirationType.INTRADAY.toString(), "type"));
			this.setID(name);
		}
	}

	@Override
	public Date getExpirationDT() {
		return expirationDT;
	}

	@Override
	public String getExpirationName() {
		return name;
	}

	@Override
	public BOExpirationType getExpType() {
		return type;
	}

	@Override
	public Date getStopTradingDT() {
		Calendar cal = Calendar.getInstance();
		// Example: an expiration at 15:00 with a stop of 5 gives 14:55, and a stop of 0 gives the
		// expiration time itself.
		cal.setTime(expirationDT);
		// trading stops stopTrading minutes before expiration
		cal.add(Calendar.MINUTE, -stopTrading);
		return cal.getTime();
	}

}

/*
 * List of option expiration dates parsed from exp XML elements, each stored as an
 * OptionExpirationDateRec whose ID is its text attribute. Lookups go either by that text or by
 * expiration type.
 */
package cytalor.api.data;

import cytalor.api.cmn.data.DataRowList;
import cytalor.api.enums.BOExpirationType;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.OptionExpirationDate;
import cytalor.api.interfaces.OptionExpirationDateList;

import java.util.Enumeration;
import java.util.logging.Logger;

import org.xml.sax.Attributes;

public class OptionExpirationDateListRec extends DataRowList implements
		OptionExpirationDateList {

	@Override
	protected DataRowList createDataRowList() {
		return new OptionExpirationDateListRec();
	}

	@Override
	public synchronized void parseAttributes(String qName, Attributes atts)
			throws ApiConvertException {
		if (qName.equals("exp")) {
			OptionExpirationDateRec expDate = new OptionExpirationDateRec();
			expDate.parseAttributes(qName, atts);
			addRow(expDate);
		}
	}

	/**
	 * Return expiration date by its text
	 * 
	 * @param text
	 *            - identifier
	 * @return the expiration date or null
	 */
	@Override
	public synchronized OptionExpirationDate getExpirationDate(String text) {
		// Each record sets its ID from its text attribute, and that text is what getRow is given
		// here.
		return (OptionExpirationDate) getRow(text);
	}

	@Override
	protected Logger getProcessMessageLogger() {
		return null;
	}

	@Override
	public synchronized OptionExpirationDate getExpirationDate(BOExpirationType type) {
		Enumeration<OptionExpirationDate> en = this.getEnumeration();
		while (en.hasMoreElements()) {
			OptionExpirationDate date = en.nextElement();
			// Types are compared by identity, and the first match in enumeration order is
			// returned. With no match the result is null.
			if (date.getExpType() == type) {
				return date;
			}
		}
		return null;
	}
}

package cytalor.api.data;

import cytalor.api.cmn.data.XMLUtil;
import cytalor.api.cmn.messenger.MessageInterface;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiServerException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.xml.sax.Attributes;

/**
 * 
 * Expiration date and time of the option.
 * 
 * 
 */

public class IntradayExpirationImpl extends AbstractExpiration {

	/**
	 * Cached per instance, so each instance's period fixes only its own value until that time
	 * passes.
	 */
	private Calendar nextExpiration;

	private SimpleDateFormat DTFORMAT = new SimpleDateFormat("yyyyMMddHHmmss");

	private String firstExpiration;
	private String lastExpiration;
	// The period between expirations
	private long period;

	private static final TimeZone serverTZ = TimeZone.getTimeZone("GMT");

	public IntradayExpirationImpl() {
		super();
	}

	public IntradayExpirationImpl(String firstExpiration,
			String lastExpiration, long period, int stop, boolean isActive) {
		super();
		this.firstExpiration = firstExpiration;
		this.lastExpiration = lastExpiration;
		this.period = period;
	}

	public long getPeriod() {
		return period;
	}

	public void setPeriod(long period) {
		this.period = period;
	}

	// expirations are counted in steps of period minutes from 10:30 GMT
	@Override
	public synchronized Date getNextExpirationDate() {
		Calendar now = new GregorianCalendar(serverTZ);
		// The value is recomputed only once the cached time is past. Until then it is returned
		// whatever this instance's period is.
		if (nextExpiration == null || nextExpiration.before(now)) {
			// the first expiration
			Calendar cs = (Calendar) now.clone();
			cs.set(Calendar.HOUR_OF_DAY, 10);
			cs.set(Calendar.MINUTE, 30);
			cs.set(Calendar.SECOND, 0);
			// the last expiration
			Calendar cf = (Calendar) now.clone();
			cf.set(Calendar.HOUR_OF_DAY, 20);
			cf.set(Calendar.MINUTE, 30);
			cf.set(Calendar.SECOND, 0);
			// find the next expiration
			long n = now.before(cs) ? -1 : (now.getTimeInMillis() - cs.getTimeInMillis())
					/ (period * 60l * 1000l);
			// n counts whole periods since 10:30 GMT today. With period 30 at 11:47, n = 77/30 = 2
			// and m = 90, so the next expiration is 12:00. Before 10:30, n is -1, so 10:30 is next.
			// A period of 0 divides by zero.
			long m = (n + 1) * period;
			nextExpiration = (Calendar) cs.clone();
			nextExpiration.add(Calendar.MINUTE, (int) m);
			// past the last expiration, the next is the first one of the following day
			if (nextExpiration.after(cf)) {
				nextExpiration = (Calendar) cs.clone();
				nextExpiration.add(Calendar.DAY_OF_YEAR, 1);
			}
		}
		return nextExpiration.getTime();
	}

	/**
	 * to transfer to server
	 * 
	 * @return the next expiration formatted as yyyyMMddHHmmss
	 */
	@Override
	public synchronized String getStringForServer() {
		// getNextExpirationDate must have run first, since nextExpiration is null until then. The
		// GMT calendar makes the text GMT.
		DTFORMAT.setCalendar(nextExpiration);
		return DTFORMAT.format(nextExpiration.getTime());
	}

	@Override
	public void parseAttributes(String name, Attributes atts)
			throws ApiConvertException {
		super.parseAttributes(name, atts);
		// the first expiration
		firstExpiration = XMLUtil.getString(atts, firstExpiration,
				"first_contract");
		// the last expiration
		lastExpiration = XMLUtil
				.getString(atts, lastExpiration, "last_contract");
	}

	@Override
	public void onFieldChangeMessage(MessageInterface message)
			throws ApiServerException, ApiParseException, ApiConnectException {
	}

}

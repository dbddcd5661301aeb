/*
 * Computes the next daily expiration of a binary option from a time of day read from a daily XML
 * element, taken in the server's time zone. parseAttributes stores the schedule and clears
 * expirationDate. Each getter rebuilds expirationDate, expirationLastDate and stopBetDate together
 * once the cached expiration is missing or no longer after the current server time. The current
 * time comes from the data provider's server clock, with the local clock as fallback.
 */
package cytalor.api.data;

import cytalor.api.cmn.data.DataRow;
import cytalor.api.cmn.data.Util;
import cytalor.api.cmn.data.XMLUtil;
import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiException;
import cytalor.api.interfaces.BinaryOptionExpirationDate;

import java.util.Calendar;
import java.util.Date;

import org.xml.sax.Attributes;

/**
 * Binary options daily expirations
 */
public class BinaryOptionDaily extends DataRow implements BinaryOptionExpirationDate
{
	/**
	 * Expiration date
	 */
	private Date		expirationDate;
	/**
	 *Expiration last date
	 */
	private Date		expirationLastDate;
	/**
	 * Stop bet date
	 */
	private Date		stopBetDate;
	/**
	 * Active state
	 */
	private boolean active;
	/**
	 * Stop value
	 */
	private int stop;
	/**
	 * Time value
	 */
	private long		time;
	
	Long diff = null;
	
	private int			serverTimeZone;
	
	
	private final ApiDataContainer				_apiData;
	
	public BinaryOptionDaily(ApiDataContainer apiData)
	{
		active = false;
		stop = 0;
		_apiData = apiData; 
		// The server time zone value is read once here and used for every later conversion.
		serverTimeZone = _apiData.getRules().getTimeZone();
		
	}
	
	@Override
	public void parseAttributes(String qName, Attributes atts) throws ApiConvertException
    {
		if (qName.equals("daily"))
		{
			super.parseAttributes(qName, atts);
			active = XMLUtil.getBoolean(atts, false, "active");
			stop = XMLUtil.getInt(atts, 0, "stop");
			time = XMLUtil.getTime(atts, 0, "time");
			// Clearing the cache makes the next getter call recompute all three dates from the new
			// attributes.
			expirationDate = null;
		}			
    }
	/**
	 * Set actual expiration date
	 */
	private void setExpirationDate()
	{
		Date startDate = serverTimeToDate((int) time);
		Date now = getCurrentDate();
		// For time 61,200,000 ms the start is today's 17:00 in the server zone; if that has
		// already passed, the expiration becomes tomorrow's 17:00, otherwise today's.
		if (startDate.before(now))
		{
			Calendar c = Calendar.getInstance();
			c.setTime(startDate);
			c.add(Calendar.DAY_OF_YEAR, 1);
			expirationDate = c.getTime();
		}
		else 
		{
			expirationDate = startDate;
		}
		
		// Both helpers derive from expirationDate, so they must run after it is set: the last
		// expiration is one day earlier and the stop bet date is stop minutes earlier, e.g. 16:55
		// for stop 5.
		setExpirationLastDate();
		setStopBetDate();
	}
	/**
	 * Set stop bet date
	 */
	private void setStopBetDate()
	{
		Calendar stopBetCalendar = Calendar.getInstance();
		stopBetCalendar.setTime(expirationDate);
		stopBetCalendar.add(Calendar.MINUTE, -stop);
		stopBetDate = stopBetCalendar.getTime();
		
	}
	/**
	 * Set last expiration date
	 */
	private void setExpirationLastDate()
	{
		Calendar lastExpirationDate = Calendar.getInstance();
		lastExpirationDate.setTime(expirationDate);
		lastExpirationDate.add(Calendar.DAY_OF_YEAR, -1);
		expirationLastDate = lastExpirationDate.getTime();
	}

	private Date serverTimeToDate(int timeMillis)
	{
		// Takes today's midnight in the server zone and adds the time-of-day milliseconds, so a
		// value past one day lands on a later date.
		Calendar date = Calendar.getInstance(Util.gmtZone(serverTimeZone));
		date.set(Calendar.HOUR_OF_DAY, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);
		date.add(Calendar.MILLISECOND, timeMillis);
		
		return date.getTime();
	}
	/**
	 * Get active state
	 */
	@Override
	public boolean isActive()
	{
		return active;
	}
	/**
	 * Get expiration date
	 */
	@Override
	public Date getExpirationDate()
	{
		// Recompute whenever the cached expiration is not strictly after now, so a passed
		// expiration rolls forward on the next read.
		if (expirationDate == null || !expirationDate.after(getCurrentDate()))
		{
			setExpirationDate();
		}
		return expirationDate;
	}
	/**
	 * Get stop bet date
	 */
	@Override
	public Date getStopBetDate()
	{
		if (expirationDate == null || !expirationDate.after(getCurrentDate()))
		{
			setExpirationDate();
		}
		return stopBetDate;
	}
	/**
	 * Get last expiration date
	 */
	@Override
	public Date getExpirationLastDate()
	{
		if (expirationDate == null || !expirationDate.after(getCurrentDate()))
		{
			setExpirationDate();
		}
		return expirationLastDate;
	}
	/**
	 * Get current server date
	 */
	private Date getCurrentDate()
	{
		// Falls back to the local clock when the server time cannot be read.
		Date date = null;
		try
		{
			date = _apiData.getDataProvider().getServerTime();
		}
		catch (ApiException e)
		{
			date = new Date();
		}
		return date;
	}
	@Override
	public long getLength()
	{
		return 24*60*60*1000;
	}
	@Override
	public boolean equals(Object obj)
	{
		// Equality depends only on the parsed active, stop and time values, not on the cached
		// dates.
		boolean result = false;
		if (obj instanceof BinaryOptionDaily)
		{
			BinaryOptionDaily other = (BinaryOptionDaily) obj;
			if (other.active == active &&
					other.stop == stop &&
					
					other.time == time)
			{
				result = true;
			}
		}
		return result;
	}

}

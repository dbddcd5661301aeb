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
 * Giving intraday binary options data
 */
public class BinaryOptionIntraday extends DataRow implements BinaryOptionExpirationDate
{
	/**
	 * Expiration date
	 */
	private Date	expirationDate;
	/**
	 * Last expiration date
	 */
	private Date	expirationLastDate;
	/**
	 * Stop bet date
	 */
	private Date	stopBetDate;
	/**
	 * Data container
	 */
	private ApiDataContainer				_apiData	= null;
	
	
	/**
	 * Time at which contract become available for trading in milliseconds starting from midnight
	 */
	private long first_contract;
	/**
	 * Time at which contract close for trading in milliseconds starting from midnight
	 */
	private long last_contract;
	/**
	 * Length of contract in minutes
	 */
	private int length;
	/**
	 * Stop bet time in minutes
	 */
	private int	stop;
	/**
	 * Option is active
	 */
	private boolean active;
	
	/**
	 * Derived dates are cached in the fields above. The getters rebuild them whenever the cached
	 * expiration is missing or already reached.
	 */
	Long diff = null;
	
	private int serverTimeZone;
	/**
	 * Initialize default value
	 * 
	 * @param apiData
	 */
	public BinaryOptionIntraday(ApiDataContainer apiData)
	{
		active = false;
		stop = 0;
		// Stays -1 until a length attribute arrives.
		length = -1;
		_apiData = apiData;
		serverTimeZone = _apiData.getRules().getTimeZone();
		
	}

	@Override
    public void parseAttributes(String qName, Attributes atts) throws ApiConvertException
    {
		if (qName.equals("intraday"))
		{
			super.parseAttributes(qName, atts);
			// Old values are kept to decide whether the cached expiration still holds.
			int lengthOld = length;
			int stopOld = stop;
			long firstContractTimeOld = first_contract;
			long lastContractTimeOld = last_contract;
			
			active = XMLUtil.getBoolean(atts, false, "active");
			// The default is the current length, so a missing attribute leaves it unchanged; stop
			// and contract times fall back to 0 instead.
			length = XMLUtil.getInt(atts, length, "length");
			stop = XMLUtil.getInt(atts, 0, "stop");
			first_contract = XMLUtil.getTime(atts, 0, "first_contract");
			last_contract = XMLUtil.getTime(atts, 0, "last_contract");
			// Only a schedule change drops the cached expiration; a change of active alone keeps
			// it.
			if (lengthOld != length ||
					stopOld != stop ||
					firstContractTimeOld != first_contract ||
					lastContractTimeOld != last_contract)
					{
						expirationDate = null;
					}
			
		}			

    }
	@Override
	public boolean isActive()
	{
		return active;
	}
	
	
	@Override
	public Date getExpirationDate()
	{
		// Recompute when nothing is cached or the cached expiration is not strictly after server
		// time, so it advances to the next slot once reached.
		if (expirationDate == null || !expirationDate.after(getCurrentDate()))
		{
			setExpirationDate();
		}
		
		return expirationDate;
	}
	@Override
	public Date getExpirationLastDate()
	{
		if (expirationDate == null || !expirationDate.after(getCurrentDate()))
		{
			setExpirationDate();
		}
		
		return expirationLastDate;
	}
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
	 * Get date for the given time of the current day in server's timezone
	 * @param timeMillis
	 * @return
	 */
	private Date serverTimeToDate(int timeMillis)
	{
		Calendar date = Calendar.getInstance(Util.gmtZone(serverTimeZone));
		date.set(Calendar.HOUR_OF_DAY, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		// Milliseconds are zeroed so equal times of day give equal Dates, which the equality
		// branch in setExpirationDate compares.
		date.set(Calendar.MILLISECOND, 0);
		date.add(Calendar.MILLISECOND, timeMillis);
		
		return date.getTime();
	}
	private void setExpirationDate()
	{
		Date now = getCurrentDate();
		Date firstContractDate = serverTimeToDate((int)first_contract);
		Date lastContractDate = serverTimeToDate((int)last_contract);
		// A first contract later than the last means the window crosses midnight, and an equal
		// one a window of a whole day. Before today's end the start moves to the previous day,
		// e.g. 22:00 to 02:00 becomes yesterday 22:00 to today 02:00; otherwise the end moves to
		// the next day.
		if (!firstContractDate.before(lastContractDate))
		{
			Calendar c = Calendar.getInstance();
			if (now.before(lastContractDate))
			{
				c.setTime(firstContractDate);
				c.add(Calendar.DAY_OF_YEAR,	-1);
				firstContractDate = c.getTime();
			}
			else
			{
				c.setTime(lastContractDate);
				c.add(Calendar.DAY_OF_YEAR,	1);
				lastContractDate = c.getTime();
			}
		}
		// Before the window, the first expiration is one contract length after the first contract.
		if (now.before(firstContractDate))
		{
			//current date before first contract
			Calendar newExpirationDate = Calendar.getInstance();
			newExpirationDate.setTime(firstContractDate);
			newExpirationDate.add(Calendar.MINUTE, length);
			expirationDate = newExpirationDate.getTime();
		}
		else if (now.before(lastContractDate))
		{
			//current date between first and last contract
			long timeFromStart = now.getTime() - firstContractDate.getTime();
			long countWas =  timeFromStart / getLength() ;
			Calendar newExpirationDate = Calendar.getInstance();
			newExpirationDate.setTime(firstContractDate);
			newExpirationDate.add(Calendar.MILLISECOND, (int)(getLength() * (countWas+1)));
			expirationDate = newExpirationDate.getTime();
		}
		else 
		{
			//current date after last contract
			Calendar newExpirationDate = Calendar.getInstance();
			// After the window, the next expiration is tomorrow's first slot.
			newExpirationDate.setTime(firstContractDate);
			newExpirationDate.add(Calendar.DAY_OF_YEAR, 1);
			newExpirationDate.add(Calendar.MINUTE, length);
			expirationDate = newExpirationDate.getTime();
		}
		
		setExpirationLastDate();
		setStopBetDate();
		
		
	}
	/**
	 * Set last expiration date
	 */
	private void setExpirationLastDate()
	{
		Calendar lastExpirationDate = Calendar.getInstance();
		lastExpirationDate.setTime(expirationDate);
		// The previous expiration is one contract length earlier.
		lastExpirationDate.add(Calendar.MINUTE, -length);
		expirationLastDate = lastExpirationDate.getTime();
	}

	private void setStopBetDate()
	{
		Calendar stopBetCalendar = Calendar.getInstance();
		stopBetCalendar.setTime(expirationDate);
		stopBetCalendar.add(Calendar.MINUTE, -stop);
		stopBetDate = stopBetCalendar.getTime();
		
	}
	
	@Override
	public long getLength()
	{
		// Int arithmetic in milliseconds, e.g. length 15 gives 900,000.
		return length*60*1000;
	}
	
	private Date getCurrentDate()
	{
		// Falls back to the local clock when the server time cannot be read.
		Date now = null;
		try
		{
			now = _apiData.getDataProvider().getServerTime();
		}
		catch (ApiException e)
		{
			now = new Date();
		}
		return now;
	}
	@Override
	public boolean equals(Object obj)
	{
		boolean result = false;
		if (obj instanceof BinaryOptionIntraday)
		{
			BinaryOptionIntraday other = (BinaryOptionIntraday) obj;
			// Only parsed attributes are compared; cached dates are ignored.
			if (other.active == active &&
					other.stop == stop &&
					other.length == length &&
					other.first_contract == first_contract &&
					other.last_contract == last_contract)
			{
				result = true;
			}
		}
		return result;
	}
}

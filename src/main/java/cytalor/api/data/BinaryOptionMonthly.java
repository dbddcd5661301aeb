/*
 * Computes the monthly expiration of a binary option from a day code and a time of day read from a
 * monthly XML element, using the server's time zone. setExpirationDate builds candidate dates in
 * the previous, current and next month. It takes the current month's date if that has not passed
 * and otherwise next month's, and records the candidate before it as the last expiration;
 * setStopBetDate then subtracts the stop minutes. The getters recompute all three dates once the
 * cached expiration is missing or no longer after the current server time, and parseAttributes
 * clears that cache.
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
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.xml.sax.Attributes;

/**
 * Giving binary options monthly data
 */
public class BinaryOptionMonthly extends DataRow implements BinaryOptionExpirationDate
{

	/**
	 * Expiration date
	 */
	private Date	expirationDate;
	/**
	 * Expiration last date
	 */
	private Date	expirationLastDate;
	/**
	 * Stop bet date
	 */
	private Date	stopBetDate;
	
	private ApiDataContainer _apiData = null;
	/**
	 * Option is active
	 */
	private boolean active;
	/**
	 * Option day
	 */
	private String day;
	/**
	 * Option stop time
	 */
	private int stop;
	/**
	 * Option time in server's timezone in miliseconds
	 */
	private long		time;
	
	Long diff = null;
	
	private int serverTimeZone;
	/**
	 * Setup default value
	 * 
	 * @param apiData
	 */
	public BinaryOptionMonthly(ApiDataContainer apiData)
	{
		active = false;
		day = null;
		stop = 0;
		_apiData = apiData;	
		// The server time zone value is read once at construction.
		serverTimeZone = _apiData.getRules().getTimeZone();
	}

	@Override
	public void parseAttributes(String qName, Attributes atts) throws ApiConvertException
	{
		if (qName.equals("monthly"))
		{
			super.parseAttributes(qName, atts);
			active = XMLUtil.getBoolean(atts, false, "active");
			// The day code is either a numeric day of month or one of the LAST_ and PRE_LAST_
			// names handled in setExpirationDate; a missing attribute leaves it null.
			day = XMLUtil.getString(atts, null, "day");
			stop = XMLUtil.getInt(atts, 0, "stop");
			time = XMLUtil.getTime(atts, 0, "time");
			expirationDate = null;
		}
	}
	/**
	 * Get option active status
	 */
	@Override
	public boolean isActive()
	{
		return active;
	}
	
	/**
	 * Get last day of specified day of week
	 * @param cal
	 * @param dow
	 * @return
	 */
	private static int getLastDayOfWeek(Calendar cal, int dow)
	{
		// Setting the weekday and DAY_OF_WEEK_IN_MONTH -1 selects the last such weekday of the
		// calendar's month; this changes the calendar, but its date is overwritten later anyway.
		cal.set(Calendar.DAY_OF_WEEK, dow);
		cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1); // -1 means "last"
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Set expiration date
	 */
	private void setExpirationDate()
	{
		Date current_date = getCurrentDate();

		// All four calendars share the server zone, so day numbers and midnights are the server's,
		// not the JVM's.
		TimeZone zone = Util.gmtZone(serverTimeZone);
		GregorianCalendar cur_date = new GregorianCalendar(zone);
		GregorianCalendar exp_date = new GregorianCalendar(zone);
		GregorianCalendar nex_date = new GregorianCalendar(zone);
		GregorianCalendar prev_date = new GregorianCalendar(zone);

		cur_date.setTime(current_date);
		nex_date.setTime(current_date);
		exp_date.setTime(current_date);
		prev_date.setTime(current_date);

		// Adding a month clamps the day to the target month's length, e.g. 31 January becomes 28
		// or 29 February, so each calendar stays inside its own month for the maximum and weekday
		// lookups.
		nex_date.add(Calendar.MONTH, 1);
		prev_date.add(Calendar.MONTH, -1);

		int daynext = 0;
		int dayprev = 0;
		int _day = 0;

		// Each branch fills the day number for the current, next and previous month separately,
		// since month lengths and weekdays differ between them.
		if (day.equals("LAST_MO"))
		{
			_day = getLastDayOfWeek(exp_date, Calendar.MONDAY);
			daynext = getLastDayOfWeek(nex_date, Calendar.MONDAY);
			dayprev = getLastDayOfWeek(prev_date, Calendar.MONDAY);
		}
		else if (day.equals("LAST_TU"))
		{
			_day = getLastDayOfWeek(exp_date, Calendar.TUESDAY);
			daynext = getLastDayOfWeek(nex_date, Calendar.TUESDAY);
			dayprev = getLastDayOfWeek(prev_date, Calendar.TUESDAY);
		}
		else if (day.equals("LAST_WE"))
		{
			_day = getLastDayOfWeek(exp_date, Calendar.WEDNESDAY);
			daynext = getLastDayOfWeek(nex_date, Calendar.WEDNESDAY);
			dayprev = getLastDayOfWeek(prev_date, Calendar.WEDNESDAY);
		}
		else if (day.equals("LAST_TH"))
		{
			_day = getLastDayOfWeek(exp_date, Calendar.THURSDAY);
			daynext = getLastDayOfWeek(nex_date, Calendar.THURSDAY);
			dayprev = getLastDayOfWeek(prev_date, Calendar.THURSDAY);
		}
		else if (day.equals("LAST_FR"))
		{
			_day = getLastDayOfWeek(exp_date, Calendar.FRIDAY);
			daynext = getLastDayOfWeek(nex_date, Calendar.FRIDAY);
			dayprev = getLastDayOfWeek(prev_date, Calendar.FRIDAY);
		}
		else if (day.equals("LAST_SA"))
		{
			_day = getLastDayOfWeek(exp_date, Calendar.SATURDAY);
			daynext = getLastDayOfWeek(nex_date, Calendar.SATURDAY);
			dayprev = getLastDayOfWeek(prev_date, Calendar.SATURDAY);
		}
		else if (day.equals("LAST_SU"))
		{
			_day = getLastDayOfWeek(exp_date, Calendar.SUNDAY);
			daynext = getLastDayOfWeek(nex_date, Calendar.SUNDAY);
			dayprev = getLastDayOfWeek(prev_date, Calendar.SUNDAY);
		}
		else if (day.equals("LAST_MONTH"))
		{
			// LAST_MONTH takes the month's length, e.g. 30 in April; PRE_LAST_MONTH below takes
			// one less.
			_day = cur_date.getActualMaximum(Calendar.DAY_OF_MONTH);
			daynext = nex_date.getActualMaximum(Calendar.DAY_OF_MONTH);
			dayprev = prev_date.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		else if (day.equals("PRE_LAST_MONTH"))
		{
			_day = (int) cur_date.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;
			daynext = (int) nex_date.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;
			dayprev = (int) prev_date.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;
		}
		else if (day.equals("LAST_BUS"))
		{
			// The calendar is moved to the last day so its weekday can be checked: a Sunday moves
			// the day back two, to Friday, and a Saturday back one, to Friday.
			exp_date.set(Calendar.DATE, cur_date.getActualMaximum(Calendar.DATE));
			_day = cur_date.getActualMaximum(Calendar.DAY_OF_MONTH);

			nex_date.set(Calendar.DATE, nex_date.getActualMaximum(Calendar.DATE));
			daynext = nex_date.getActualMaximum(Calendar.DAY_OF_MONTH);

			prev_date.set(Calendar.DATE, prev_date.getActualMaximum(Calendar.DATE));
			dayprev = prev_date.getActualMaximum(Calendar.DAY_OF_MONTH);
			if (prev_date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			{
				dayprev = prev_date.getActualMaximum(Calendar.DAY_OF_MONTH) - 2;
			}
			if (prev_date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
			{
				dayprev = prev_date.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;
			}

			if (exp_date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			{
				_day = cur_date.getActualMaximum(Calendar.DAY_OF_MONTH) - 2;
			}

			if (exp_date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
			{
				_day = cur_date.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;
			}

			if (nex_date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			{
				daynext = nex_date.getActualMaximum(Calendar.DAY_OF_MONTH) - 2;
			}

			if (nex_date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
			{
				daynext = nex_date.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;
			}
		}
		else if (day.equals("PRE_LAST_BUS"))
		{
			// Here the day checked is the one before the last: if it is a Sunday the result is
			// three days before the end, if a Saturday two days before, e.g. 27 in a 30-day month
			// whose 29th is a Sunday.
			exp_date.set(Calendar.DATE, cur_date.getActualMaximum(Calendar.DATE) - 1);
			_day = (int) cur_date.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;

			nex_date.set(Calendar.DATE, nex_date.getActualMaximum(Calendar.DATE) - 1);
			daynext = nex_date.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;
			prev_date.set(Calendar.DATE, prev_date.getActualMaximum(Calendar.DATE) - 1);
			dayprev = prev_date.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;
			if (prev_date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			{
				dayprev = prev_date.getActualMaximum(Calendar.DAY_OF_MONTH) - 3;
			}
			if (prev_date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
			{
				dayprev = prev_date.getActualMaximum(Calendar.DAY_OF_MONTH) - 2;
			}

			if (exp_date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			{
				_day = cur_date.getActualMaximum(Calendar.DAY_OF_MONTH) - 3;
			}
			if (exp_date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
			{
				_day = cur_date.getActualMaximum(Calendar.DAY_OF_MONTH) - 2;
			}
			if (nex_date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			{
				daynext = nex_date.getActualMaximum(Calendar.DAY_OF_MONTH) - 3;
			}
			if (nex_date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
			{
				daynext = nex_date.getActualMaximum(Calendar.DAY_OF_MONTH) - 2;
			}
		}
		else
		{
			// Any other code is parsed as a plain day number for all three months; a non-numeric
			// code makes parseInt throw NumberFormatException, and a number beyond a month's
			// length rolls into the following month because the calendars are lenient.
			_day = Integer.parseInt(day);
			daynext = _day;
			dayprev = _day;
		}

		// Each candidate is set to midnight of its chosen day and then shifted by time
		// milliseconds, e.g. time 61,200,000 gives 17:00 on that day.
		nex_date.set(Calendar.DATE, daynext);
		nex_date.set(Calendar.HOUR_OF_DAY, 0);
		nex_date.set(Calendar.MINUTE, 0);
		nex_date.set(Calendar.SECOND, 0);
		nex_date.set(Calendar.MILLISECOND, 0);
		nex_date.add(Calendar.MILLISECOND, (int) time);

		exp_date.set(Calendar.DATE, _day);
		exp_date.set(Calendar.HOUR_OF_DAY, 0);
		exp_date.set(Calendar.MINUTE, 0);
		exp_date.set(Calendar.SECOND, 0);
		exp_date.set(Calendar.MILLISECOND, 0);
		exp_date.add(Calendar.MILLISECOND, (int) time);

		prev_date.set(Calendar.DATE, dayprev);
		prev_date.set(Calendar.HOUR_OF_DAY, 0);
		prev_date.set(Calendar.MINUTE, 0);
		prev_date.set(Calendar.SECOND, 0);
		prev_date.set(Calendar.MILLISECOND, 0);
		prev_date.add(Calendar.MILLISECOND, (int) time);

		// Compared with a freshly read server time: if this month's date has passed, next month's
		// becomes the expiration and this month's the last one; otherwise this month's is the
		// expiration and last month's the last one.
		if (exp_date.getTime().before(getCurrentDate()))
		{
			expirationDate = nex_date.getTime();
			expirationLastDate = exp_date.getTime();
		}
		else
		{
			expirationDate = exp_date.getTime();
			expirationLastDate = prev_date.getTime();
		}
		
		// Only the stop bet date is derived here, since the last expiration was already taken from
		// the month candidates above.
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
	 * Get expiration date
	 */
	@Override
	public Date getExpirationDate()
	{
		// A cached expiration equal to or before now triggers a rebuild, which rolls the schedule
		// into the next month.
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
	 * Get expiration last date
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
	public long getLength()
	{
		// The span of the current monthly period, so it varies with month length, e.g. 28 days
		// between expirations at the same time on 31 January and 28 February; either getter may
		// recompute the dates first.
		return getExpirationDate().getTime()-getExpirationLastDate().getTime();
	}

	@Override
	public boolean equals(Object obj)
	{
		boolean result = false;
		// Only the parsed active, stop, day and time values decide equality; the cached dates are
		// ignored.
		if (obj instanceof BinaryOptionMonthly)
		{
			BinaryOptionMonthly other = (BinaryOptionMonthly) obj;
			if (other.active == active &&
					other.stop == stop &&
					(other.day == null ? day == null : other.day.equals(day)) &&
					other.time == time)
			{
				result = true;
			}
		}
		return result;
	}

}

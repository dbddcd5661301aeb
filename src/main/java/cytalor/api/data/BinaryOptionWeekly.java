/*
 * Works out a weekly binary option expiry from a two-letter day code, a time of day and a stop
 * interval read from "weekly" XML. The next expiry is computed lazily: each public date getter
 * recomputes it when it is unset or no longer after the server's current time. The stop-bet date
 * and the previous expiry are derived from it in the same pass. Parsing clears the cached expiry
 * so that new attributes take effect on the next call.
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

public class BinaryOptionWeekly extends DataRow implements BinaryOptionExpirationDate {
  private Date expirationDate;
  private Date expirationLastDate;
  private Date stopBetDate;
  private boolean active;
  private String day;
  private int stop;
  private long time;
  private int serverTimeZone;

  private ApiDataContainer _apiData = null;

  /**
   * Needs a non-null container, since the server time zone is read from its rules here.
   */
  public BinaryOptionWeekly(ApiDataContainer apiData) {
    active = false;
    day = null;
    stop = 0;

    _apiData = apiData;
    serverTimeZone = _apiData.getRules().getTimeZone();
  }

  public void parseAttributes(String qName, Attributes atts) throws ApiConvertException {
    if(qName.equals("weekly")) {
      super.parseAttributes(qName, atts);
      active = XMLUtil.getBoolean(atts, false, "active");
      day = XMLUtil.getString(atts, null, "day");
      stop = XMLUtil.getInt(atts, 0, "stop");
      time = XMLUtil.getTime(atts, 0, "time");

      expirationDate = null;
    }
  }

  public boolean isActive() {
    return active;
  }

  private void setExpirationDate() {
    // timeToDate lands on the given weekday of the current calendar week, so a moment already past
    // is moved one week on. For example, with day MO and time 3600000 read on a Thursday, this
    // week's Monday 01:00 is past, giving the next Monday 01:00.
    Date startDate = timeToDate((int) time, stringToDayOfWeek(day));
    if(startDate.before(getCurrentDate())) {
      Calendar c = Calendar.getInstance();
      c.setTime(startDate);
      c.add(Calendar.WEEK_OF_YEAR, 1);
      expirationDate = c.getTime();
    } else {
      expirationDate = startDate;
    }

    // Both derived dates read expirationDate, so they must run after it is set.
    setExpirationLastDate();
    setStopBetDate();
  }

  private void setStopBetDate() {
    Calendar stopBetCalendar = Calendar.getInstance();
    stopBetCalendar.setTime(expirationDate);
    // stop is taken as minutes before expiry; e.g. stop 5 makes the stop-bet time 5 minutes before
    // the expiry.
    stopBetCalendar.add(Calendar.MINUTE, -stop);
    stopBetDate = stopBetCalendar.getTime();
  }

  private void setExpirationLastDate() {
    Calendar lastExpirationDate = Calendar.getInstance();
    lastExpirationDate.setTime(expirationDate);
    lastExpirationDate.add(Calendar.WEEK_OF_YEAR, -1);
    expirationLastDate = lastExpirationDate.getTime();
  }

  /**
   * Clears the time of day and then adds timeMillis as an offset from midnight in the zone
   * Util.gmtZone gives for serverTimeZone.
   */
  private Date timeToDate(int timeMillis, int dayOfWeek) {
    Calendar date = Calendar.getInstance(Util.gmtZone(serverTimeZone));
    date.set(Calendar.DAY_OF_WEEK, dayOfWeek);
    date.set(Calendar.HOUR_OF_DAY, 0);
    date.set(Calendar.MINUTE, 0);
    date.set(Calendar.SECOND, 0);
    date.set(Calendar.MILLISECOND, 0);
    date.add(Calendar.MILLISECOND, timeMillis);
    return date.getTime();
  }

  /**
   * Two-letter codes are matched without case; any other code gives 0, which matches none of
   * Calendar's day constants.
   */
  private int stringToDayOfWeek(String day) {
    int i = 0;
    if(day.equalsIgnoreCase("MO")) {
      i = Calendar.MONDAY;
    } else if(day.equalsIgnoreCase("TU")) {
      i = Calendar.TUESDAY;
    } else if(day.equalsIgnoreCase("WE")) {
      i = Calendar.WEDNESDAY;
    } else if(day.equalsIgnoreCase("TH")) {
      i = Calendar.THURSDAY;
    } else if(day.equalsIgnoreCase("FR")) {
      i = Calendar.FRIDAY;
    } else if(day.equalsIgnoreCase("SA")) {
      i = Calendar.SATURDAY;
    } else if(day.equalsIgnoreCase("SU")) {
      i = Calendar.SUNDAY;
    }
    return i;
  }

  public Date getExpirationDate() {
    // An expiry equal to the current time also counts as stale and is recomputed.
    if(expirationDate == null || !expirationDate.after(getCurrentDate())) {
      setExpirationDate();
    }

    return expirationDate;
  }

  public Date getStopBetDate() {
    if(expirationDate == null || !expirationDate.after(getCurrentDate())) {
      setExpirationDate();
    }

    return stopBetDate;
  }

  public Date getExpirationLastDate() {
    if(expirationDate == null || !expirationDate.after(getCurrentDate())) {
      setExpirationDate();
    }

    return expirationLastDate;
  }

  /**
   * Falls back to the device clock when the server time cannot be read.
   */
  private Date getCurrentDate() {
    Date serverTime;
    try {
      serverTime = _apiData.getDataProvider().getServerTime();
    } catch(ApiException e) {
      serverTime = new Date();
    }
    return serverTime;
  }

  public long getLength() {
    return 7L * 24 * 60 * 60 * 1000;
  }

  public boolean equals(Object obj) {
    // Anything that is not a BinaryOptionWeekly, including null, is unequal; cached dates take no
    // part in the comparison.
    if(obj instanceof BinaryOptionWeekly) {
      BinaryOptionWeekly other = (BinaryOptionWeekly) obj;
      // Equality compares active, stop, time and day.
      return other.active == active && other.stop == stop && other.time == time
          && (day == null ? other.day == null : day.equals(other.day));
    }
    return false;
  }
}

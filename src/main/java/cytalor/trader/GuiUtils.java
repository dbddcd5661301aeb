/*
 * Formats numbers, rates, money, lots, times and chart intervals as display strings for the
 * Android UI. Most formatters share the single US-locale NumberFormat NF_US and set its
 * fraction-digit limits before each format. Money output is prefixed with a currency sign held in
 * static state set through setCurrencySign.
 */
package cytalor.trader;

import cytalor.api.interfaces.ChartInterval;

import android.content.res.Resources;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GuiUtils
{
	
	 public static long MIN_IN_MS = 60000;
	 public static long HOUR_IN_MS = 60*MIN_IN_MS;
	 public static long DAY_IN_MS = 24*HOUR_IN_MS;
	
	/**
	 * Prefix used only by numberToMoney.
	 */
	private static String currencySign = "";
	
	public static void setCurrencySign(String currencySign) {
		// Null is stored as empty so concatenation never produces the text "null".
		if (currencySign == null)GuiUtils.currencySign = "";
		else GuiUtils.currencySign = currencySign;
	}
	
	/**
	 * Shared instance: its digit settings persist between calls, so every method sets both limits
	 * before formatting.
	 */
	static final NumberFormat NF_US = NumberFormat.getNumberInstance(Locale.US);
	public static String pipstoString(double pips, int precision)
	{
		NF_US.setMaximumFractionDigits(precision);
		NF_US.setMinimumFractionDigits(precision);
		return NF_US.format(pips);
	}
	
	public static String pipsPLtoString(double pips, int precision)
	{
		// Shows at least `precision` digits but keeps up to eight, so small fractional P/L values
		// are not cut off.
		NF_US.setMaximumFractionDigits(8);
		NF_US.setMinimumFractionDigits(precision);
		return NF_US.format(pips);
	}
	
	public static String amountToString(double amount)
	{
		NF_US.setMaximumFractionDigits(6);
		NF_US.setMinimumFractionDigits(0);
		return NF_US.format(amount);
	}
	
	public static String lotsToString(double lots, int lotPrecision)
	{
	// Whole lot counts print with no fraction; other values keep up to ten digits. lotPrecision is
	// not read.
	if (lots % 1 == 0)
	{
		NF_US.setMaximumFractionDigits(0);
		NF_US.setMinimumFractionDigits(0);
		return NF_US.format(lots);
	} else
	{
		NF_US.setMaximumFractionDigits(10);
		NF_US.setMinimumFractionDigits(0);
		return NF_US.format(lots);
	}
	}
	
	public static int buySellToString(int code)
	{
		// Code 0 maps to Buy; any other value maps to Sell.
		if (code == 0)return R.string.Buy;
		else return R.string.Sell;
	}
	
	private static String timeElementToString(int data)
	{
		return (data < 10 ? "0" : "") + String.valueOf(data);
	}
	
	public static String minutesSecondsToString(int minutes, int seconds)
	{
		return timeElementToString(minutes) + ":" + timeElementToString(seconds);
	}
	
	public static String timeToString(Date date)
	{
		// A time exactly on the hour shows the weekday instead of minutes and seconds.
		if (date.getMinutes() == 0 && date.getSeconds() == 0)
		{
			return dayOfWeekToString(date);
		}
		else
		{
			return minutesSecondsToString(date.getMinutes(), date.getSeconds());
		}
	}
	
	private static String dayOfWeekToString(Date date)
	{
		Calendar c = Calendar.getInstance();
		 c.setTime(date); 
		int h = c.get(Calendar.DAY_OF_WEEK);
		String str = null;
		switch (h)
		{
		case Calendar.SUNDAY:
			str = "Sun";
			break;
		case Calendar.MONDAY:
			str = "Mon";
			break;
		case Calendar.TUESDAY:
			str = "Tue";
			break;
		case Calendar.WEDNESDAY:
			str = "Wed";
			break;
		case Calendar.THURSDAY:
			str = "Thu";
			break;
		case Calendar.FRIDAY:
			str = "Frd";
			break;
		case Calendar.SATURDAY:
			str = "Sat";
			break;
		}
		// Remains null if DAY_OF_WEEK matches none of the cases.
		return str;
	}
	
	public static String numberToMoney(double val, int digits)
	{
		NF_US.setMaximumFractionDigits(digits);
		NF_US.setMinimumFractionDigits(digits);
		// The minus sign goes before the currency sign. For example, -3.5 with digits 2 and sign
		// "$" gives "-$3.50".
		return (val < 0 ? ("-" + currencySign + NF_US.format(Math.abs(val))):
			currencySign + NF_US.format(val));
	}
	
	public static String moneyToString(double rate, int digits)
	{
		// new BigDecimal(double) uses the exact binary value, and toString keeps trailing zeros,
		// so 2.5 with digits 2 gives "2.50".
		return new BigDecimal(rate).setScale(digits, BigDecimal.ROUND_HALF_UP).toString();
	}
		
	public static String rateToString(double rate, double mult)
	{
		// The digit count comes from the multiplier: 0.0001 gives 4, and a multiplier of 1 or more
		// clamps to 0. For example, rate 1.23456 with multiplier 0.0001 becomes "1.2346".
		int rateDigits = Math.max((int)Math.round(-Math.log(mult)/Math.log(10)), 0); 
		double roundedQuote = new BigDecimal(rate).setScale(rateDigits,  BigDecimal.ROUND_HALF_UP).doubleValue();
		String s = "";
		NF_US.setMaximumFractionDigits(rateDigits);
		NF_US.setMinimumFractionDigits(rateDigits);
		s = NF_US.format(roundedQuote);
		return s;
	}
	
	public static String chartIntervaltoString(ChartInterval ci, Resources res )
	{
		String ret = null;
		// Durations are in minutes, judging by the labels: 60 is one hour, 1440 a day and 10080 a
		// week. Any other value falls back to the interval's own name.
		switch(ci.getDuration())
		{
		case 1:ret = "1 " + res.getString(R.string.Minute); break;
		case 5:ret = "5 " + res.getString(R.string.Minutes); break;
		case 15:ret ="15 " +  res.getString(R.string.Minutes); break;
		case 30:ret = "30 " + res.getString(R.string.Minutes); break;
		case 60:ret = "1 " +res.getString(R.string.Hour); break;
		case 120:ret = "2 " + res.getString(R.string.Hours); break;
		case 240:ret = "4 " + res.getString(R.string.Hours); break;
		case 480:ret = "8 " + res.getString(R.string.Hours); break;
		case 1440:ret = "1 " + res.getString(R.string.Day); break;
		case 10080:ret = "1 " + res.getString(R.string.Week); break;
		case 43830:ret = "1 " + res.getString(R.string.Month); break;
		default: ret = ci.getName();
		}
		return ret;
	}
	
}

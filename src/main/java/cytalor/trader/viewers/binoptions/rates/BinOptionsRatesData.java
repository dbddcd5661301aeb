/*
 * Shows one pair's row in a binary-options rate list for one expiration type. loadRateData runs on
 * a worker thread: it reads server time, the expiration window and the first tick of the current
 * interval, and it arms timers that reload at the next period and count down to the stop-bet time.
 * update() turns the pair's sell rate into split text parts, a colour, an arrow, and the change in
 * pips and percent from the interval's start rate. updateView() writes these into a recycled row
 * view and reads the countdown calendar that the timer threads change. Clicks check for a usable
 * account, then open the buy or chart screen.
 */
package cytalor.trader.viewers.binoptions.rates;

import cytalor.api.enums.BOExpirationType;
import cytalor.api.interfaces.Account;
import cytalor.api.interfaces.BinaryOptionExpirationDate;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.Tick;
import cytalor.trader.R;
import cytalor.trader.viewers.binoptions.BinOptChartView;
import cytalor.trader.viewers.binoptions.BinOptionBuyView;
import cytalor.trader.viewers.cmn.AbstractData;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class BinOptionsRatesData extends AbstractData implements View.OnClickListener{
	private BinOptionsRatesView _context;
	private BOExpirationType _expType;	
	private boolean can_trade;
	/**
	 * True when the latest change in sell rate was a fall, so an unchanged rate still shows the
	 * arrow of the last move.
	 */
	private boolean last_sell_gt;
	/**
	 * As an ARGB int, -1 is opaque white.
	 */
	private int defaultColor;
	 
    private String _rate;
    private String _sell2;
    private String _sell3;
    private String _sell4;
    private String _pairName;
    
    private int rateDrawable;
    private int sellDrawable;
    private double percentChange;
    private String percentChangeValue;
    private int changeinPips;
    
    private int sellColor;
    /**
     * Rate at the start of the current interval; 0 means unknown, and update and updateView then
     * treat the row as closed.
     */
    private double rateOnBeginInterval = -1;
    private Date expDate = null;
	private Pair _pair;
	/**
	 * Written by the worker thread and read by the UI, so it is volatile; while true the row shows
	 * only a progress bar.
	 */
	private volatile boolean loading;
	/**
	 * These formats are applied to timeleftCal, whose fields hold the time left counted up from a
	 * zeroed base, not a real date.
	 */
	private SimpleDateFormat moreOneDayFormat = new SimpleDateFormat("d'd' HH'h' mm'm'");
	private SimpleDateFormat lessOneDayFormat = new SimpleDateFormat("HH'h' mm'm'");
	private SimpleDateFormat lessOneHourFormat = new SimpleDateFormat("mm'm'");
	private SimpleDateFormat lessFiveMinFormat = new SimpleDateFormat("mm'm' ss's'");
	
	private SimpleDateFormat startTradingDateFormat = new SimpleDateFormat("MM/dd HH:mm");
	/**
	 * Non-null while the trading window has not opened yet; updateView then shows when it opens.
	 */
	private Date startTradingDate = null;

	boolean isChartLoaded = false;

	/**
	 * Shared with both timer tasks and updateView; readers copy the reference and lock the
	 * calendar itself.
	 */
	private volatile Calendar timeleftCal;
	/**
	 * Thresholds one second and five minutes above the zeroed base, used to end the countdown or
	 * switch to seconds.
	 */
	private Calendar timeoutCalendar;
	private Calendar fiveMinCalendar;
	private SimpleDateFormat curFormat;
	private Timer newPeriodTimer;
	private Timer timeLeftTimer;
	
	public BinOptionsRatesData(BinOptionsRatesView context, Pair pair, BOExpirationType expType) {
		_context	= context;
		_expType	= expType;
		_pair	= pair;
		defaultColor = -1;
		sellColor = defaultColor;
		_pairName	= _pair.getName();
		loadRateData();
	}

	/**
	 * Returns at once if a load is running, the pair is null, the activity is hidden or another
	 * expiration type is shown; synchronized so two callers cannot both pass the loading check.
	 */
	public synchronized void loadRateData() {
		if (loading || _pair == null || !_context.isActivityVisiable() || !_expType.equals(_context.getCurrentExpPeriod())) {
			return;
		}
		loading = true;
		// Set before the thread starts so update() shows the closed state until a start rate is
		// found.
		rateOnBeginInterval = 0;
		new Thread(new Runnable() {
			public void run() {
				try {
					BinaryOptionExpirationDate expiration = _pair.getBinaryOptionExpirationDate(_expType);
					Date serverDate = _context.getService().serverTime();
					Date expDate = expiration.getExpirationDate();
					long serverTime = serverDate.getTime();
					long expDateTime = expDate.getTime();
					// Trading opens one expiration length before expiry: with expiry 12:00 and a
					// one-hour length it opens at 11:00, so at server time 10:30 only
					// startTradingDate is set and the load ends.
					long startTradingTime = expDateTime - expiration.getLength();
					if (serverTime < startTradingTime) {
						startTradingDateFormat.setTimeZone(TimeZone.getDefault());	
						startTradingDate = new Date(startTradingTime);
						return;
					} else {
						startTradingDate = null;
					}
					// An inactive expiration or a zero cross rate leaves rateOnBeginInterval at 0,
					// so the row stays closed.
					if (expiration.isActive() && _pair.getCrossRecalcRate() != 0) {
						long serverDateTime = _context.getService().serverTime().getTime();
						Date expStartDate = expiration.getExpirationLastDate();
						long closeTradingDateTime = expiration.getStopBetDate().getTime();
						// Only one reload stays pending; an earlier timer is cancelled before a
						// new one is made.
						if (newPeriodTimer != null) {
							newPeriodTimer.cancel();
						}
						newPeriodTimer = new Timer(_pair.getName() + " New period timer") ;
						long timeToUpdate = expDate.getTime() - serverDateTime;
						// When more than one period is left before expiry, no countdown is shown,
						// a reload is scheduled and the method returns before reading a start
						// rate, so the row stays closed.
						if (timeToUpdate > expiration.getLength()) {
							timeleftCal = null;
							timeToUpdate -= expiration.getLength();
							newPeriodTimer.schedule(new TimerTask() {
								public void run() {
									loadRateData();
								}
							}, timeToUpdate - expiration.getLength());
							return;
						} else {
							// A negative delay means expiry has passed by the server clock; the
							// reload is retried after two seconds.
							if (timeToUpdate < 0) {
								timeToUpdate = 2000;
							}
							newPeriodTimer.schedule(new TimerTask() {
								public void run() {
									loadRateData();
								}
							}, timeToUpdate);
						}
						// Example: stop-bet 10 min 30 s away gives 630000 ms, so timeleftCal
						// becomes base plus 630 s, lessOneHourFormat is used and the minute timer
						// runs.
						long timeToStopTrading = closeTradingDateTime - serverDateTime;
						if (timeToStopTrading < 0) {
							timeleftCal = null;
						} else {
							// counts down from the time left until betting stops, relative to a zeroed calendar
							timeleftCal = new GregorianCalendar();
							timeleftCal.set(Calendar.DAY_OF_YEAR, 0);
							timeleftCal.set(Calendar.HOUR_OF_DAY, 0);
							timeleftCal.set(Calendar.MINUTE, 0);
							timeleftCal.set(Calendar.SECOND, 0);
							timeleftCal.set(Calendar.MILLISECOND, 0);
							timeoutCalendar = (Calendar)timeleftCal.clone();
							timeoutCalendar.add(Calendar.SECOND, 1);
							fiveMinCalendar = (Calendar)timeleftCal.clone();
							fiveMinCalendar.add(Calendar.MINUTE, 5);
							// Milliseconds left are cut down to whole seconds.
							timeleftCal.add(Calendar.SECOND, (int)(timeToStopTrading / 1000));
							if (timeLeftTimer != null) {
								timeLeftTimer.cancel();
							}
							timeLeftTimer = new Timer(_pair.getName() + " Timeleft timer");
							// Bounds are strict: exactly one hour left is not above ONE_HOUR, so
							// it falls to lessOneHourFormat.
							if (timeToStopTrading > ONE_DAY) {
								curFormat = moreOneDayFormat;
							} else if (timeToStopTrading > ONE_HOUR) {
								curFormat = lessOneDayFormat;
							} else if (timeToStopTrading > FIVE_MIN) {
								curFormat = lessOneHourFormat;
							} else {
								curFormat = lessFiveMinFormat;
							}
							// Above five minutes the countdown ticks per minute, down to one
							// second it ticks per second, and one second or less counts as closed.
							if (timeToStopTrading > FIVE_MIN) {								 
								timeLeftTimer.schedule(new TimerTaskMinutes(), ONE_MIN, ONE_MIN);
							} else if (timeToStopTrading > 1000) {
								timeLeftTimer.schedule(new TimerTaskSeconds(), 1000, 1000);
							} else {
								timeleftCal = null;
							}
						}
						// The first tick from the interval start gives the base rate; with no tick
						// the current sell rate is used, so the change starts at zero.
						Enumeration<?> en = _context.getService().getApi().getTickHistory(_pair.getID(), 1, expStartDate, null).getEnumeration();
						if (en.hasMoreElements()) {
							rateOnBeginInterval = ((Tick)en.nextElement()).getRate();
						} else {
							if (_pair.getCrossRecalcRate() != 0) {
								rateOnBeginInterval = _pair.getSellRate();
							}
						}
					}
				} catch (Exception e) {
					// Any failure leaves the start rate at 0, which shows the row as closed.
					rateOnBeginInterval = 0;
				}
				finally {
					// Runs on every path, including the early returns; the row redraws on the next
					// update() or getView() call.
					loading = false;
				}
			}
		}).start();
	}
	
	/**
	 * Orders rows by the pair's sort order, ascending, by subtracting the two values.
	 */
	public int compareTo(Object another) {
		return _pair.getSortOrder() - ((BinOptionsRatesData)another)._pair.getSortOrder();
	}

	public String getID(){
		return _pair.getID();
	}

	/**
	 * Takes the new pair object only when its ID matches, so later rate reads use fresh data.
	 */
	public boolean updateOnPair(Pair newPair) {
		if(newPair.getID().equals(_pair.getID())){
			_pair = newPair;
			return true;
		}
		else
			return false;
	}

	/**
	 * Row views are recycled, so this row owns the view only while the holder's id is this pair's
	 * ID.
	 */
	public boolean isShown(){
		return _view != null && getID().equals(((ViewHolder)_view.getTag()).id);
	}


	public View getView(View convertView) {
		ViewHolder viewHolder;
		// On first use the layout is inflated and its child lookups are cached in a ViewHolder
		// kept as the view's tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(_context, R.layout.binary_rate, null);
			viewHolder._pairName = (TextView) convertView.findViewById(R.id.PairName); 
			viewHolder._sell2 = (TextView) convertView.findViewById(R.id.Bid2);
			viewHolder._sell3 = (TextView) convertView.findViewById(R.id.Bid3);
			viewHolder._sell4 = (TextView) convertView.findViewById(R.id.Bid4);
			viewHolder._aboveButton = (Button) convertView.findViewById(R.id.aboveButton);
			viewHolder._belowButton = (Button) convertView.findViewById(R.id.belowButton);
			viewHolder._progressBar = convertView.findViewById(R.id.progressBar);
			viewHolder._rateView = convertView.findViewById(R.id.rateView);
			viewHolder._expDate = (TextView)convertView.findViewById(R.id.expDate);
			viewHolder._rateChanges = (TextView)convertView.findViewById(R.id.rateChanges);
			viewHolder._details = convertView.findViewById(R.id.Details);
			viewHolder._unavailableText = (TextView)convertView.findViewById(R.id.unavailableText);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Id and listeners are set every time because a recycled view may have shown another pair.
		viewHolder.id = getID();
		viewHolder._aboveButton.setOnClickListener(this);
		viewHolder._belowButton.setOnClickListener(this);
		viewHolder._details.setOnClickListener(this);
		viewHolder._pairName.setText(_pairName);

		_view	= convertView;
		updateView();
		return convertView;
	}

	public void update() {
		// While loading, before opening or with no start rate, values are not recomputed, but the
		// view still redraws to show that state.
		if (loading || startTradingDate != null || rateOnBeginInterval == 0 || _pair.getCrossRecalcRate() == 0) {
			updateView();
			return;
		}
		_sell2 = "";
		_sell3 = "";
		_sell4 = "";

		// Integer.MIN_VALUE marks no previous rate; colour and arrow then keep their old values.
		if(_pair.getPrevSellRate() != Integer.MIN_VALUE){
			if(_pair.getPrevSellRate() > _pair.getSellRate()){
				last_sell_gt = true;
				sellColor = _context.getResources().getColor(R.color.RatesRed);
				sellDrawable = R.drawable.arrow_0;
			}
			else if(_pair.getPrevSellRate() < _pair.getSellRate()){
				last_sell_gt = false;
				sellColor = _context.getResources().getColor(R.color.RatesGreen);
				sellDrawable = R.drawable.arrow_0;
			}
			else{
				sellColor = defaultColor;
				// With no change the colour resets and the arrow follows the last move: arrow_2
				// after a fall, arrow_1 otherwise.
				if(last_sell_gt) sellDrawable = R.drawable.arrow_2; else sellDrawable = R.drawable.arrow_1;
			}
		}

		_rate = _pair.getSellRateString();
		// Splits the rate text into head, highlighted big part and tail for three text views.
		Pair.PriceParts sellParts = _pair.highLightCharsInRate(_rate);
		_sell2 = sellParts.head;
		_sell3 = sellParts.big;
		_sell4 = sellParts.tail;
		
		rateDrawable = R.drawable.rate_5;
		try {
			// Pips are (sell − start) / multiplier, rounded half up; with 1.2350 against 1.2340
			// and a 0.0001 multiplier that is 10 pips, and the percent is 1.2350·100/1.2340 − 100
			// ≈ 0.08. new BigDecimal throws NumberFormatException on NaN or infinity, which keeps
			// the earlier values.
			changeinPips = (int)(new BigDecimal((_pair.getSellRate() - rateOnBeginInterval) / _pair.getMultiplier()).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
			percentChange = new BigDecimal(_pair.getSellRate() * 100 / rateOnBeginInterval - 100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		} catch (NumberFormatException e) {
		}
		updateView();
	}
	
	private void updateView() {
		// Checks go in order: loading, not yet open, no start rate, then the full rate display.
		if (isShown()) {
			final ViewHolder viewHolder = (ViewHolder) _view.getTag();
			viewHolder._pairName.setCompoundDrawablesWithIntrinsicBounds(rateDrawable, 0, 0, 0);
			if (loading) {	
				viewHolder._progressBar.setVisibility(View.VISIBLE);
				viewHolder._rateView.setVisibility(View.GONE);
				viewHolder._unavailableText.setVisibility(View.GONE);
				viewHolder._aboveButton.setEnabled(false);
				viewHolder._belowButton.setEnabled(false);
				viewHolder._details.setEnabled(false);
				viewHolder._expDate.setText("");
				return;
			}
			if (startTradingDate != null) {
				viewHolder._progressBar.setVisibility(View.GONE);
				viewHolder._rateView.setVisibility(View.GONE);
				viewHolder._unavailableText.setVisibility(View.VISIBLE);
				viewHolder._unavailableText.setText(_context.getResources().getString(R.string.AVAILABLE_AT) + startTradingDateFormat.format(startTradingDate));
				viewHolder._aboveButton.setEnabled(false);
				viewHolder._belowButton.setEnabled(false);
				viewHolder._details.setEnabled(false);
				viewHolder._expDate.setText(R.string.CLOSED);
				return;
			}
			if (rateOnBeginInterval == 0 || _pair.getCrossRecalcRate() == 0) {
				viewHolder._progressBar.setVisibility(View.GONE);
				viewHolder._rateView.setVisibility(View.GONE);
				viewHolder._unavailableText.setVisibility(View.GONE);
				viewHolder._aboveButton.setEnabled(false);
				viewHolder._belowButton.setEnabled(false);
				viewHolder._details.setEnabled(false);
				viewHolder._expDate.setText(R.string.CLOSED);
				return;
			}
			viewHolder._progressBar.setVisibility(View.GONE);
			viewHolder._rateView.setVisibility(View.VISIBLE);
			viewHolder._unavailableText.setVisibility(View.GONE);

			viewHolder._details.setEnabled(true);
			// Copied locally because a timer thread may null the field at any moment.
			Calendar cal = timeleftCal;
			if (cal == null) {
				viewHolder._expDate.setText(R.string.CLOSED);
				viewHolder._aboveButton.setEnabled(false);
				viewHolder._belowButton.setEnabled(false);
			} else {
				Date timeLeft;
				// Locks the same object the timer tasks lock while they change it, so the read
				// never sees a half-done add.
				synchronized (cal) {
					timeLeft = cal.getTime();
				}
				viewHolder._expDate.setText(curFormat.format(timeLeft));
				viewHolder._aboveButton.setEnabled(true);
				viewHolder._belowButton.setEnabled(true);
			}
			// A zero change prints as "0" rather than "0.0".
			if (percentChange != 0) {
				percentChangeValue = Double.toString(percentChange);
			} else {
				percentChangeValue = "0";
			}
			// Only positive changes get a "+"; a negative value already carries its minus sign.
			viewHolder._rateChanges.setText(String.format(_context.getResources().getString(R.string.change_in_pips), changeinPips > 0 ? "+" : "", changeinPips, percentChangeValue, "%"));
			int colorRes = defaultColor;
			if (changeinPips < 0) {
				colorRes = _context.getResources().getColor(R.color.RatesRed);
			} else if (changeinPips > 0) {
				colorRes = _context.getResources().getColor(R.color.RatesGreen);
			} 
			viewHolder._rateChanges.setTextColor(colorRes);
			viewHolder._sell2.setText(_sell2);
			viewHolder._sell3.setText(_sell3);
			viewHolder._sell4.setText(_sell4);
			viewHolder._sell3.setTextColor(sellColor);
			viewHolder._sell4.setCompoundDrawablesWithIntrinsicBounds(0, sellDrawable, 0, 0);
		} 
	}

	

	private boolean isValidByInterval(){
		return _context.getService().isPairValidByInterval(getID());
	}

	/**
	 * The current pair is set on the service first; a click then goes on only if some non-group
	 * account allows this pair type, or the rules allow all types.
	 */
	public void onClick(View v) {
		_context.getService().setCurrentPair(_pair);
		Boolean hasAccount = false;
		Enumeration<?> accEn = _context.getService().getApi().getAccounts().getEnumeration();
		Boolean isAllPairTypeAccess = _context.getService().getApi().getRules().isAllPairTypesAccess();
		while (accEn.hasMoreElements()) {
 			Account acc = (Account)accEn.nextElement();
				if (!acc.isGroupAccount() && 
						(isAllPairTypeAccess ||	acc.getPairTypes().contains(_pair.getType()))){
					hasAccount = true;
					break;
				}
			}
			if (!hasAccount) {
				_context.showMessageBox(_context.getResources().getString(R.string.no_accounts_for_trading));
				return;
			}	
			Intent intent = new Intent();
			// Above opens the buy screen as CALL, below as PUT, Details opens the chart; any other
			// view does nothing.
			if(v.getId() == R.id.aboveButton){
				intent.setClass(_context, BinOptionBuyView.class);
				intent.putExtra("call_put", "CALL");
			}
			else if(v.getId() == R.id.belowButton){
				intent.setClass(_context, BinOptionBuyView.class);
				intent.putExtra("call_put", "PUT");
			}
			else if (v.getId() == R.id.Details){
				intent.setClass(_context, BinOptChartView.class);
			}
			else
				return;
			_context.startActivity(intent);
			
	}

	/**
	 * Cancels both timers, so no reload or countdown tick runs afterwards.
	 */
	public void onDestroy() {
		if (timeLeftTimer != null) {
			timeLeftTimer.cancel();
		}
		if (newPeriodTimer != null) {
			newPeriodTimer.cancel();
		}
	}

	/**
	 * Each minute it takes one minute off the countdown: under one second left it ends, when the
	 * day field reaches the base day it drops the day format, and under five minutes it moves to a
	 * per-second timer.
	 */
	private class TimerTaskMinutes extends TimerTask {
		public void run() {
			Calendar cal = timeleftCal;
			if (cal != null) {
				synchronized (cal) {
					cal.add(Calendar.MINUTE, -1);
				}
				if (timeoutCalendar.after(cal)) {
					cancel();
					timeLeftTimer.cancel();
					timeleftCal = null;
				} else if (curFormat == moreOneDayFormat && cal.get(Calendar.DAY_OF_YEAR)
						== timeoutCalendar.get(Calendar.DAY_OF_YEAR)) {
					curFormat = lessOneDayFormat; // less than day left
				} else if (fiveMinCalendar.after(cal)) {
					cancel();
					timeLeftTimer.cancel();
					curFormat = lessFiveMinFormat;
					// A cancelled java.util.Timer cannot take new tasks, so a new one replaces it.
					timeLeftTimer = new Timer();
					timeLeftTimer.schedule(new TimerTaskSeconds(), 1000, 1000);
				}
			}
		}
	}

	/**
	 * Takes one second off each second; under one second left it nulls timeleftCal, so updateView
	 * shows closed.
	 */
	private class TimerTaskSeconds extends TimerTask {
		public void run() {
			Calendar cal = timeleftCal;
			if (cal != null) {
				synchronized (cal) {
					cal.add(Calendar.SECOND, -1);
				}
				if (timeoutCalendar.after(cal)) {
					timeleftCal = null;
					cancel();
					timeLeftTimer.cancel();
				} 
			}
		}
	}
	/**
	 * Caches one row's child views, with the ID of the pair the row currently shows.
	 */
	protected static class ViewHolder{
		protected String id;
		protected Button _aboveButton;
		protected Button _belowButton;
		protected View _rateView;
		protected View _details;
		protected View _progressBar;
		protected TextView _pairName;
		protected TextView _expDate;
		protected TextView _sell2;
		protected TextView _sell3;
		protected TextView _sell4;
		protected TextView _rateChanges;
		protected TextView _unavailableText;
	}

	/**
	 * Durations in milliseconds, used as countdown thresholds and timer periods.
	 */
	static final int ONE_SEC = 1000;
	static final int ONE_MIN = 60 * ONE_SEC;
	static final int FIVE_MIN = 5 * ONE_MIN;
	static final int ONE_HOUR = 60 * ONE_MIN;
	static final int ONE_DAY = 24 * ONE_HOUR;
	
}

/*
 * Wraps one binary option for display, either as a row of the active-bets list or as a page of the
 * details gallery, depending on the type of the hosting activity. The constructor formats the
 * fixed texts once and measures the time left against the service's server time. It then starts a
 * Timer whose tasks count a calendar down, first by minutes and then by seconds, under this
 * object's lock. Hosts call update() periodically to recompute the payout colours, and
 * updateView() applies them only while the bound view still shows this option. Hosts must call
 * onDestroy() to stop the countdown timer.
 */
package cytalor.trader.viewers.binoptions.active;

import cytalor.api.enums.BOExpirationType;
import cytalor.api.interfaces.BinaryOption;
import cytalor.api.interfaces.Pair;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.cmn.AbstractData;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class ActiveBetData extends AbstractData {
	private final BinaryOption bo;
	private final AbstractActivityTrading context;
	
	private String pair;
	private String condition;
	private String length;
	private int sideImage;
	private String winPayout;
	private String losePayout;
	
	/**
	 * The four countdown formats are compared by identity with curFormat, so curFormat must always
	 * point at one of these instances and never at a newly built format.
	 */
	private SimpleDateFormat moreOneDayFormat = new SimpleDateFormat("d'd' HH'h' mm'm'");
	private SimpleDateFormat lessOneDayFormat = new SimpleDateFormat("HH'h' mm'm'");
	private SimpleDateFormat lessOneHourFormat = new SimpleDateFormat("mm'm'");
	private SimpleDateFormat lessFiveMinFormat = new SimpleDateFormat("mm'm' ss's'");
	
	/**
	 * Millisecond constants; ONE_DAY is 86,400,000, which still fits in an int.
	 */
	static final int ONE_SEC = 1000;
	static final int ONE_MIN = ONE_SEC * 60;
	static final int FIVE_MIN = ONE_MIN * 5;
	static final int ONE_HOUR = ONE_MIN * 60;
	static final int ONE_DAY = ONE_HOUR * 24;
	
	/**
	 * The colours applied to the view and the colours last computed by update(); updateView()
	 * writes a colour to its view only when the two differ.
	 */
	private int winPayoutColor;
	private int losePayoutColor;
	private int winPayoutColorNew;
	private int losePayoutColorNew;
	
	private SimpleDateFormat curFormat;
	/**
	 * Countdown calendar holding a shared base instant plus the time left; it is null once the
	 * time is out, and showTimeLeft then leaves the text unchanged.
	 */
	private Calendar timeleftCal;
	
	/**
	 * Base plus one second; the countdown is over once timeleftCal falls before it.
	 */
	private Calendar timeoutCalendar;

	/**
	 * Base plus five minutes; once timeleftCal falls before it, the minute countdown switches to
	 * seconds.
	 */
	private Calendar fiveMinCalendar;
	
	private Timer timer;	
	private boolean destroyed;

	public ActiveBetData (AbstractActivityTrading _context, BinaryOption _bo) {
		context = _context;
		bo = _bo;
		
		pair = bo.getPair().getShortName();
		
		// A strike of zero or below leaves the condition text empty.
		condition = bo.getStrike() > 0 ? bo.getStrikeString() : ""; 
		
		// An intraday length is a duration in milliseconds; formatting it as a date in GMT makes
		// the offset from the epoch read as plain hours and minutes with no zone shift.
		if (bo.getExpPeriod().equals(BOExpirationType.INTRADAY)) {
			SimpleDateFormat format;
			if (bo.getLength() < ONE_HOUR) {
				format = new SimpleDateFormat(
								context.getResources().getString(R.string.intraday_length_min));
			} else {
				format = new SimpleDateFormat(
								context.getResources().getString(R.string.intraday_length_hour));
			}
			
			format.setTimeZone(TimeZone.getTimeZone("GMT"));			
			length = format.format(new Date(_bo.getLength()));
		} else {
			length = context.getResources().getString(
						bo.getExpPeriod().GetStringResource());
		}
		
		// call/put value 0 is shown as a sell
		sideImage = bo.getCallPut() == 0 ? R.drawable.sell : R.drawable.buy;
		
		winPayout = GuiUtils.numberToMoney(bo.getCost(), 2);
		losePayout = GuiUtils.numberToMoney(bo.getLosePayout(), 2);
		
		// Time left in milliseconds between expiry and server time; it chooses both the starting
		// format and the timer task. For example, 90 minutes (5,400,000 ms) is above ONE_HOUR but
		// below ONE_DAY, so it picks lessOneDayFormat and the minute task.
		int timeLeft = (int) (bo.getExpirationDT().getTime() - _context.getService().serverTime().getTime());
		
		if (timeLeft > ONE_DAY)
			curFormat = moreOneDayFormat; // more than one day left
		else if (timeLeft > ONE_HOUR)
			curFormat = lessOneDayFormat; // less than day left
		else if (timeLeft > FIVE_MIN)
			curFormat = lessOneHourFormat; // less than hour left
		else
			curFormat = lessFiveMinFormat; // less than 5 min left
		
		timeleftCal = new GregorianCalendar(); // calendar to calculate timeleft
		timeleftCal.set(Calendar.DAY_OF_YEAR, 0); // the same day, zero time (12:00 AM)
		timeleftCal.set(Calendar.HOUR_OF_DAY, 0);
		timeleftCal.set(Calendar.MINUTE, 0);
		timeleftCal.set(Calendar.SECOND, 0);
		timeleftCal.set(Calendar.MILLISECOND, 0);
		
		timeoutCalendar = (Calendar) timeleftCal.clone(); // calendar which is used
		timeoutCalendar.add(Calendar.SECOND, 1); // for testing on timeout
		
		fiveMinCalendar = (Calendar) timeleftCal.clone(); // same logic as above
		fiveMinCalendar.add(Calendar.MINUTE, 5);
		
		// All three calendars share one base instant, so comparing them compares remaining
		// durations; with 90 minutes left the base's zero time fields make lessOneDayFormat read
		// 01h 30m.
		timeleftCal.add(Calendar.MILLISECOND, timeLeft); // add timeleft to zero calendar

		// With less than one second left nothing is scheduled, but the Timer still exists so
		// onDestroy() can cancel it.
		timer = new Timer();
		if (timeLeft > FIVE_MIN) {
			// more than five minutes left, refresh timeleft every minute
			timer.schedule(new TimerTaskMinutes(), ONE_MIN, ONE_MIN);
		} else if (timeLeft > ONE_SEC) {
			// less than five minutes left, refresh timeleft every second
			timer.schedule(new TimerTaskSeconds(), ONE_SEC, ONE_SEC);
		} else {
			// time is already out
			timeleftCal = null;
		}
		
		// With no view bound yet, updateView() does nothing here; the computed colours reach a
		// list row on a later update() call after getView().
		update();
	}
	
	/**
	 * Runs every second: removes one second and, once less than one second remains, clears the
	 * calendar and cancels itself, so the text keeps its last shown value.
	 */
	private class TimerTaskSeconds extends TimerTask {
		@Override
		public void run() {
			synchronized (ActiveBetData.this) {
				timeleftCal.add(Calendar.SECOND, -1);
				if (timeoutCalendar.after(timeleftCal)) {
					timeleftCal = null;
					cancel();
				}
			}
		}
	}
	
	/**
	 * Runs every minute under the same lock as onDestroy(). It removes one minute and stops both
	 * task and timer when under one second remains. Below five minutes it replaces the timer with
	 * a per-second one. For example, starting at 90 minutes, the tick that leaves exactly 5
	 * minutes does not switch because the calendars are equal; the next tick leaves 4 minutes and
	 * the seconds task takes over.
	 */
	private class TimerTaskMinutes extends TimerTask {
		@Override
		public void run() {
			synchronized (ActiveBetData.this) {
			timeleftCal.add(Calendar.MINUTE, -1); // one minute less
			
			if (timeoutCalendar.after(timeleftCal)) {
				cancel();
				timer.cancel(); // stop this timer task and timer
				timeleftCal = null;
				return;
			}
			
			// timeoutCalendar has the base's day, so a matching day on timeleftCal means less than
			// a day remains and the day field is dropped from the text.
			if (curFormat == moreOneDayFormat && timeleftCal.get(Calendar.DAY_OF_YEAR)
					== timeoutCalendar.get(Calendar.DAY_OF_YEAR)) {
				curFormat = lessOneDayFormat; // less than day left
			}
			
			if (fiveMinCalendar.after(timeleftCal)) {
				// only five minutes left, change timeleft text style and refresh view
				// every second
				cancel();
				timer.cancel(); // stop this timer task and timer
				curFormat = lessFiveMinFormat;
				// Checked under the lock that onDestroy() takes, so no new timer can start after
				// destruction.
				if (!destroyed) {
					timer = new Timer(); // start new timer
					timer.schedule(new TimerTaskSeconds(), ONE_SEC, ONE_SEC);
				}
			}						
			}
		}
	}

	public BinaryOption getOption() {
		return bo;
	}

	@Override
	public String getID() {
		return bo.getID();
	}

	/**
	 * Orders the most recently opened option first by negating the open-date comparison; an item
	 * compared with itself gives 0 without reading any dates.
	 */
	@Override
	public int compareTo(Object obj) {
		ActiveBetData that = (ActiveBetData) obj;
		return this == that ? 0 : -(this.getOption().getOpenDT()
							.compareTo(that.getOption().getOpenDT()));
	}

	@Override
	public void update() {
		if (bo != null && bo.getPair() != null && context != null) {
			boolean isUp = (bo.getPair().getSellRate() >= bo.getStrike()) ^
									(bo.getCallPut() == 0);
			
			if (isUp) {
				winPayoutColorNew = context.getResources().getColor(R.color.AccountPLGreen);
				losePayoutColorNew = context.getResources().getColor(R.color.White);
			} else {
				winPayoutColorNew = context.getResources().getColor(R.color.White);
				losePayoutColorNew = context.getResources().getColor(R.color.AccountPLRed);
			}
			updateView();
		}
	}

	@Override
	public boolean isShown() {
		if (_view == null) 
			return false;
		
		boolean isActivityVisible = context.isActivityVisiable();
		String curId = getID();
		String viewId = ((ViewHolder)(_view.getTag())).id;
		return (_view != null && isActivityVisible && curId.equals(viewId));
	}
	
	/**
	 * Shows the time left unless the countdown has ended. The timer threads change and clear the
	 * calendar under the same lock.
	 */
	private synchronized void showTimeLeft(TextView timeLeft) {
		if (timeleftCal != null) {
			timeLeft.setText(curFormat.format(timeleftCal.getTime()));
		}
	}

	/**
	 * currentRate is bound only by the gallery layout, so the null check skips it for list rows.
	 */
	private void updateView() {
		if (isShown()) {
			ViewHolder viewHolder = (ViewHolder)_view.getTag();
			if (winPayoutColor != winPayoutColorNew) {
				winPayoutColor = winPayoutColorNew;
				viewHolder.winPayout.setTextColor(winPayoutColor);
			}
			
			if (losePayoutColor != losePayoutColorNew) {
				losePayoutColor = losePayoutColorNew;
				viewHolder.losePayout.setTextColor(losePayoutColor);
			}
			
			showTimeLeft(viewHolder.timeLeft);
			if (viewHolder.currentRate != null) {
				viewHolder.currentRate.setText(bo.getPair().getSellRateString());
			}
		}
	}
	
	@Override
	public boolean updateOnPair(Pair pair) {
		return bo.getPair().getID().equals(pair.getID());
	}
		
	@Override
	public View getView(View convertView) {
		if (context instanceof ActiveBetsGalleryView) {
			return getViewGallery();
		} else {
			ViewHolder viewHolder;
			
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.active_bet, null);
				viewHolder = new ViewHolder();
				viewHolder.pair =(TextView) convertView.findViewById(R.id.pair);
				viewHolder.condition = (TextView) convertView.findViewById(R.id.price);
				viewHolder.winPayout =(TextView) convertView.findViewById(R.id.winpayout);
				viewHolder.losePayout =(TextView) convertView.findViewById(R.id.losepayout);
				viewHolder.length =(TextView) convertView.findViewById(R.id.length);
				viewHolder.timeLeft =(TextView) convertView.findViewById(R.id.timeleft);	
				viewHolder.side = (ImageView) convertView.findViewById(R.id.updownimage);
				convertView.setTag(viewHolder);
			} else 
				viewHolder = (ViewHolder) convertView.getTag();
				
			// Written so that isShown() can tell whether this row still shows this option after
			// recycling.
			viewHolder.id = getID();
			viewHolder.pair.setText(pair);
			
			viewHolder.condition.setText(condition);
			viewHolder.winPayout.setText(winPayout);
			viewHolder.losePayout.setText(losePayout);
			viewHolder.length.setText(length);
	
			showTimeLeft(viewHolder.timeLeft);
			
			viewHolder.side.setImageResource(sideImage);
			// These are the applied colours, so a recycled row takes this option's colours rather
			// than those of the option it showed before.
			viewHolder.winPayout.setTextColor(winPayoutColor);
			viewHolder.losePayout.setTextColor(losePayoutColor);
			
			// The last row built becomes the target of updateView().
			_view = convertView;
			return convertView;
		}
	}
	
	/**
	 * Inflates the details page once per item and keeps it in _view. Every call refills all fields
	 * from the option, with open and expiry dates and times formatted in the default time zone.
	 */
	public View getViewGallery() {
		ViewHolder viewHolder;
		if (_view == null) {
			_view = View.inflate(context, R.layout.active_bet_details_data, null);
			viewHolder = new ViewHolder();
			viewHolder.header = (TextView) _view.findViewById(R.id.Header);
			viewHolder.pair =(TextView) _view.findViewById(R.id.pair);
			viewHolder.condition = (TextView) _view.findViewById(R.id.condition);
			viewHolder.premium = (TextView) _view.findViewById(R.id.premium);
			viewHolder.winPayout =(TextView) _view.findViewById(R.id.winpayout);
			viewHolder.losePayout =(TextView) _view.findViewById(R.id.losepayout);
			viewHolder.account = (TextView) _view.findViewById(R.id.account);
			viewHolder.type = (TextView) _view.findViewById(R.id.type);
			viewHolder.timeLeft =(TextView) _view.findViewById(R.id.timeleft);
			viewHolder.openDate = (TextView) _view.findViewById(R.id.openD);
			viewHolder.openTime = (TextView) _view.findViewById(R.id.openT);
			viewHolder.expDate = (TextView) _view.findViewById(R.id.expD);
			viewHolder.expTime = (TextView) _view.findViewById(R.id.expT);
			viewHolder.side = (ImageView) _view.findViewById(R.id.side);
			viewHolder.slash = (TextView) _view.findViewById(R.id.slash);
			viewHolder.currentRate = (TextView) _view.findViewById(R.id.currentrate);
			_view.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder)_view.getTag();
			
			viewHolder.id = getID();
			viewHolder.header.setText(context.getResources().
					getString(R.string.BetNumber) + bo.getID());
			viewHolder.pair.setText(bo.getPair().getShortName());
	
			viewHolder.condition.setText(bo.getStrikeString());		
			viewHolder.account.setText(bo.getAccountID());
			
			viewHolder.openDate.setText(
				new SimpleDateFormat("MMM dd, yyyy").format(bo.getOpenDT()));
			viewHolder.openTime.setText(
					new SimpleDateFormat("hh:mm a").format(bo.getOpenDT()));
			
			viewHolder.expDate.setText(
					new SimpleDateFormat("MMM dd, yyyy").format(bo.getExpirationDT()));
			viewHolder.expTime.setText(
					new SimpleDateFormat("hh:mm a").format(bo.getExpirationDT()));

			viewHolder.premium.setText(String.valueOf(bo.getAmount()));
			
			viewHolder.side.setImageResource(bo.getCallPut() == 0 ? R.drawable.sell : R.drawable.buy);
			
			viewHolder.type.setText(
					context.getResources().
							getString(bo.getExpPeriod().GetStringResource()));
			
			viewHolder.winPayout.setText(GuiUtils.numberToMoney(bo.getCost(), 2));
			// A lose payout of zero or below hides both the amount and its slash.
			if (bo.getLosePayout() > 0)
				viewHolder.losePayout.setText(GuiUtils.numberToMoney(bo.getLosePayout(), 2));
			else {
				viewHolder.losePayout.setVisibility(View.INVISIBLE);
				viewHolder.slash.setVisibility(View.INVISIBLE);
			}
			
			// Uses a strict comparison, unlike update(). The results are stored as the applied
			// colours, so updateView() changes them later only if update() computes different
			// ones.
			boolean isUp = (bo.getPair().getSellRate() > bo.getStrike())
							^ (bo.getCallPut() == 0);
			
			if (isUp) {
				winPayoutColor = context.getResources().getColor(R.color.AccountPLGreen);
				losePayoutColor = context.getResources().getColor(R.color.White);
			} else {
				winPayoutColor = context.getResources().getColor(R.color.White);
				losePayoutColor = context.getResources().getColor(R.color.AccountPLRed);
			}
			
			viewHolder.winPayout.setTextColor(winPayoutColor);
			viewHolder.losePayout.setTextColor(losePayoutColor);
			viewHolder.currentRate.setText(bo.getPair().getSellRateString());

			showTimeLeft(viewHolder.timeLeft);
			
		return _view;
	}
	
	/**
	 * Sets the flag and cancels the current timer under the object's lock. A running minute task
	 * therefore either finishes first or sees destroyed and starts no new timer.
	 */
	public void onDestroy() {
		synchronized (this) {
			destroyed = true;
			timer.cancel();
		}
	}
	
	/**
	 * Fields used only by the gallery stay null for list rows, and length is bound only for list
	 * rows.
	 */
	private static class ViewHolder{
		private TextView header;
		private TextView pair;
		private TextView condition;
		private TextView winPayout;
		private TextView losePayout;
		private TextView premium;
		private TextView expDate;
		private TextView expTime;
		private TextView openDate;
		private TextView openTime;
		TextView length;
		private TextView timeLeft;
		private ImageView side;
		private TextView account;
		private TextView type;
		private TextView slash;
		private TextView currentRate;
		String id;
	}
}

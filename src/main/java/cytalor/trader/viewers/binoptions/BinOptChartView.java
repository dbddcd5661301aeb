/*
 * An Android screen that shows a binary option for the service's current pair. It shows a spinner
 * of the pair's active expiration types, a countdown to the stop-bet time, payout and put/call
 * percentages, and a chart. The chart has a history area and line, a flat current-rate line, and
 * vertical start, stop-bet and end markers. onApiServiceConnected fills the spinner, and a
 * selection runs showExpirationChart. That method loads data and starts timers on a background
 * thread, then draws through drawChart on the UI thread. After that, updatePair moves the live
 * rate, AddPointHandler appends one point per period, and timer tasks run the countdown until
 * onPause cancels them.
 */
package cytalor.trader.viewers.binoptions;

import cytalor.api.cmn.data.LineChartPointRec;
import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.enums.BOExpirationType;
import cytalor.api.exceptions.ApiException;
import cytalor.api.interfaces.Account;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.BinaryBetsCount;
import cytalor.api.interfaces.BinaryOptionExpirationDate;
import cytalor.api.interfaces.LineChartList;
import cytalor.api.interfaces.LineChartPoint;
import cytalor.api.interfaces.Pair;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.artfulbits.aiCharts.Base.ChartArea;
import com.artfulbits.aiCharts.Base.ChartAxis;
import com.artfulbits.aiCharts.Base.ChartPoint;
import com.artfulbits.aiCharts.Base.ChartSeries;
import com.artfulbits.aiCharts.ChartView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

public class BinOptChartView extends AbstractActivityTrading implements AdapterView.OnItemSelectedListener {
	
	private static final double CHART_HORIZONTAL_LINES_COUNT = 3.0;
	/**
	 * Fraction of the rate range added above and below the chart in setVerticalRange; a range of
	 * 1.2000 to 1.2100 gets 0.0005 of padding on each side.
	 */
	private static final double CHART_VETRICAL_PADDING_PERCENT = 0.05;
	private static final int CHART_VERTICAL_LINES_COUNT = 3;
	/**
	 * Target number of points for the option's range, passed to getOptimalPeriodForExpiration.
	 */
	private static final int CHART_POINTS_COUNT = 60;
	
	/**
	 * Countdown formats applied to timeleftCal. showExpirationChart picks one by the time left
	 * before betting stops, and TimerTaskMinutes narrows it as time runs down.
	 */
	private static final SimpleDateFormat moreOneDayFormat = new SimpleDateFormat("d'd' HH'h' mm'm'");
	private static final SimpleDateFormat lessOneDayFormat = new SimpleDateFormat("HH'h' mm'm'");
	private static final SimpleDateFormat lessOneHourFormat = new SimpleDateFormat("mm'm'");
	private static final SimpleDateFormat lessFiveMinFormat = new SimpleDateFormat("mm'm' ss's'");
	
	/**
	 * Axis label formats, one per expiration type, handed out by ExpirationWrapper.
	 */
	private static final SimpleDateFormat intradayChartLabelFormat = new SimpleDateFormat("HH:mm");
	private static final SimpleDateFormat dailyChartLabelFormat = new SimpleDateFormat("HH:mm");
	private static final SimpleDateFormat weeklyChartLabelFormat = new SimpleDateFormat("MM.dd HH:mm");
	private static final SimpleDateFormat monthlyChartLabelFormat = new SimpleDateFormat("MM.dd HH:mm");
	
	/**
	 * Formats for the expiration date shown in spinner items, chosen per type by
	 * ExpirationWrapper.
	 */
	private static final SimpleDateFormat spinnerIntradayFormat = new SimpleDateFormat("HH:mm");
	private static final SimpleDateFormat spinnerDailyFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
	private static final SimpleDateFormat spinnerWeeklyFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
	private static final SimpleDateFormat spinnerMonthlyFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
	
	/**
	 * Milliseconds, compared with millisecond differences of server dates and used as Timer delays
	 * and periods.
	 */
	static final int ONE_DAY = 24 * 60 * 60 * 1000;
	static final int ONE_HOUR = 60 * 60 * 1000;
	static final int FIVE_MIN = 5 * 60 * 1000;
	static final int ONE_MIN = 60 * 1000;
	static final int ONE_SEC = 1000;
	
	private Button aboveButton;
	private Button backButton;
	private Button belowButton;
	
	private Pair pair;
	
	private Spinner expSpinner;
	private TextView time;
	private TextView payoutPercent;
	private TextView belowPercent;
	private TextView abovePercent;
	private ProgressBar progressBar;
	private TextView currentRate;
	private ChartView chartView;
	
	private int priceFormat;
	
	/**
	 * Expiration data of the selected type. It is set on the background thread of
	 * showExpirationChart and read later by drawChart on the UI thread.
	 */
	private BinaryOptionExpirationDate binOpt;
	
	/**
	 * timeleftCal counts down from a zeroed base plus the seconds left. timeoutCalendar is that
	 * zero base, and fiveMinCalendar is the base plus five minutes. The timer tasks compare
	 * against both to end the countdown or switch it to seconds. A null timeleftCal means betting
	 * is closed.
	 */
	private Calendar timeleftCal;
	private Calendar timeoutCalendar;
	private Calendar fiveMinCalendar;
	
	private Timer timeleftTimer;
	private Timer expireTimer;
	
	/**
	 * True when the stop-bet date differs from the expiration date. Then the countdown's end only
	 * disables bidding, and expireTimer starts the next period at expiration. Otherwise the
	 * countdown's end starts the next period itself.
	 */
	private boolean hasStopTrading;
	
	/**
	 * Put and call shares as whole percentages that add up to 100; the progress bar shows the put
	 * share.
	 */
	private int belowPercentValue;
	private int abovePercentValue;
	private int payoutPercentValue;
	private double currentRateValue;
	private String currentRateValueString;
	
	/**
	 * Raw API history, which may be null after a failed request. The chart spans chartBeginDate to
	 * chartEndDate. lastHistoryPointDate stays null until drawRateLine runs, and updateChart
	 * ignores rates until then.
	 */
	private LineChartList points;
	private Date chartBeginDate;
	private Date chartEndDate;
	private Date lastHistoryPointDate;
	
	private ChartSeries areaSeries;
	private ChartSeries lineSeries;
	private ChartSeries startSeries;
	private ChartSeries rateSeries;
	private ChartSeries stopSeries;
	private ChartSeries endSeries;
	
	/**
	 * Newest points of the area and line series. updateChart moves their Y to the live rate, and
	 * AddPointHandler replaces them as points are appended.
	 */
	private ChartPoint lastAreaPoint;
	private ChartPoint lastLinePoint;
	
	private SimpleDateFormat xAxysFormat;
	private ChartArea mainChartArea;
	private NumberFormat yAxysFormat;
	
	
	/**
	 * Chart x positions are point indices. Index 0 is chartBeginDate, each step is period seconds,
	 * and pointsPadding empty slots sit on each side of the option's range.
	 */
	private int pointsPadding;
	private int period;
	private int totalChartPointsCount;
	private int endPointNum;
	private int stopBetPointNum;
	private int lastHistoryPointNum;
	
	/**
	 * Date of the newest area point, advanced by one period for each point that AddPointHandler
	 * appends.
	 */
	private Calendar lastAreaPointCalendar = Calendar.getInstance();
	
	private ExpirationWrapper curExpWrapper;
	
	/**
	 * Padded y-axis bounds; the top points of the marker lines sit at maxY.
	 */
	private double maxY = 0.0;
	private double minY = Double.MAX_VALUE;
	
	/**
	 * Unpadded range of the charted rates; updateChart widens it when the live rate leaves it.
	 */
	private double maxChartRate = 0.0;
	private double minChartRate = Double.MAX_VALUE;
	
	private SimpleDateFormat curFormat;
	
	SimpleDateFormat testFormat = new SimpleDateFormat("HH:mm:ss");
	
	/**
	 * Message 0 asks for new points. showExpirationChart and onPause drop pending ones so that a
	 * stale schedule does not append to a rebuilt chart.
	 */
	private AddPointHandler pointHandler = new AddPointHandler();
	
	ArrayAdapter<ExpirationWrapper> spinnerAdapter;
	
	@Override
	protected ApiListener getApiListener() {
		return apiListener;
	}
	
	/**
	 * Receives pair and bet updates from the API; every widget change is posted through
	 * runOnUiThread.
	 */
	private final ApiListener apiListener = new DefaultApiListener() {
		@Override
		public void deletePair(Pair oldPair) {
			// Closes the screen when its own pair is removed.
			if (pair != null && oldPair.getID().equals(pair.getID()))
				finish();
		}
		@Override
		public void betsChanged(BinaryBetsCount bets) {
			// Takes the put count for the selected expiration type. A zero count returns early and
			// leaves the shown percentages as they were. A put count of 35 shows 35% below and 65%
			// above.
			if (curExpWrapper == null || pair == null)
				return;
			if (bets.getPairId().equals(pair.getID())) {
				switch(curExpWrapper.type) {
					case INTRADAY:
						if (bets.getIntradayPut() == 0)
							return;
						belowPercentValue = bets.getIntradayPut();
						break;
					case DAILY:
						if (bets.getDailyPut() == 0)
							return;
						belowPercentValue = bets.getDailyPut();
						break;
					case WEEKLY:
						if (bets.getWeeklyPut() == 0)
							return;
						belowPercentValue = bets.getWeeklyPut();
						break;
					case MONTHLY:
						if (bets.getMonthlyPut() == 0)
							return;
						belowPercentValue = bets.getMonthlyPut();
						break;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						abovePercentValue = 100 - belowPercentValue;
						abovePercent.setText(abovePercentValue + "%");
						belowPercent.setText(belowPercentValue + "%");
						progressBar.setProgress(belowPercentValue);
					}
				});
			}
		}
		
		@Override
		public void updatePair(Pair newPair, Pair oldPair) {
			// Only changes to the shown pair matter once the service is connected; the new sell
			// rate is stored before the expiration checks.
			if (!isApiServiceConnected || pair == null || !pair.getID().equals(newPair.getID()))
				return;
			currentRateValue = newPair.getSellRate();
			currentRateValueString = GuiUtils.rateToString(currentRateValue, pair.getPrecision());
			BinaryOptionExpirationDate expDateOld = oldPair.getBinaryOptionExpirationDate(curExpWrapper.type);
			BinaryOptionExpirationDate expDateNew = newPair.getBinaryOptionExpirationDate(curExpWrapper.type);
			// Compares the old and new expiration of the selected type. If it disappears or turns
			// inactive, the screen closes. If it appears or turns active, the update is ignored.
			if (expDateOld == null && expDateNew == null)
				return;
			if (expDateOld == null && expDateNew!= null)
				return;
			if (expDateOld != null && expDateNew == null) {
				finish();
				return;
			}
			if (!expDateOld.isActive() && expDateNew.isActive())
				return;
			if (expDateOld.isActive() && !expDateNew.isActive()) {
				finish();
				return;
			}
			// A different expiration date means a new period, so the whole chart is rebuilt.
			// Otherwise only the live rate moves, and only while the screen is visible.
			if (!expDateOld.equals(expDateNew)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						newPeriod();
					}
				});
			}
			else {
				if (!isActivityVisiable()) 	
					return;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateChart(currentRateValue);
						currentRate.setText(currentRateValueString);
					}
				});
			}
			return;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Base setup with this screen's layout, title layout and title string; it must come before
		// the findViewById calls.
		onCreate(savedInstanceState, R.layout.new_bet, R.layout.custom_title, R.string.BinaryOptions);
		closableOnBranchClose = true;
		backButton = (Button) findViewById(R.id.BackBtn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setText(R.string.rates);
		
		chartView = (ChartView) findViewById(R.id.ChartLayout);
		
		expSpinner = (Spinner) findViewById(R.id.expiresSpinner);
		time = (TextView) findViewById(R.id.time);
		payoutPercent = (TextView) findViewById(R.id.PayoutPercent);
		belowPercent = (TextView) findViewById(R.id.belowPercent);
		abovePercent = (TextView) findViewById(R.id.abovePercent);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		belowButton = (Button) findViewById(R.id.belowButton);
		aboveButton = (Button) findViewById(R.id.aboveButton);
		currentRate = (TextView) findViewById(R.id.currentRate);
		
		// Looks up the chart series now, because onApiServiceConnected and drawChart use them.
		createChart();
		
		spinnerAdapter = new ArrayAdapter<ExpirationWrapper>(this, android.R.layout.simple_spinner_item);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		expSpinner.setAdapter(spinnerAdapter);
		
		// Put button. It requires at least one non-group account allowed to trade this pair's
		// type, unless the rules allow all types. It then stores the selected expiration type in
		// the service for BinOptionBuyView and passes "PUT" as the call_put extra.
		belowButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Boolean hasAccount = false;
				Enumeration<?> accEn = getService().getApi().getAccounts().getEnumeration();
				Boolean isAllPairTypeAccess = getService().getApi().getRules().isAllPairTypesAccess();
				while(accEn.hasMoreElements()) {
					Account acc = (Account)accEn.nextElement();
					if (acc.isGroupAccount())
						continue;
					if (isAllPairTypeAccess || acc.getPairTypes().contains(pair.getType())) {
						// Has suitable accout for trading
						hasAccount = true;
						break;
					}
				}
				if (!hasAccount) {
					showMessageBox(getResources().getString(R.string.no_accounts_for_trading));
					return;
				}
				getService().setCurExpType(curExpWrapper.type);
				Intent intent = new Intent(getApplicationContext(), BinOptionBuyView.class);
				intent.putExtra("call_put", "PUT");
				startActivity(intent);
			}
		});
		
		// Call button, with the same account check as the put button, passing "CALL".
		aboveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Boolean hasAccount = false;
				Enumeration<?> accEn = getService().getApi().getAccounts().getEnumeration();
				Boolean isAllPairTypeAccess = getService().getApi().getRules().isAllPairTypesAccess();
				while(accEn.hasMoreElements()) {
					Account acc = (Account)accEn.nextElement();
					if (acc.isGroupAccount())
						continue;
					if (isAllPairTypeAccess || acc.getPairTypes().contains(pair.getType())) {
						// Has suitable accout for trading
						hasAccount = true;
						break;
					}
				}
				if (!hasAccount) {
					showMessageBox(getResources().getString(R.string.no_accounts_for_trading));
					return;
				}
				getService().setCurExpType(curExpWrapper.type);
				Intent intent = new Intent(getApplicationContext(), BinOptionBuyView.class);
				intent.putExtra("call_put", "CALL");
				startActivity(intent);
			}
		});
		expSpinner.setOnItemSelectedListener(this);
	}

	
	/**
	 * Takes the chosen expiration and its axis format before reloading, so the reload labels the
	 * axis in that type's format.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		curExpWrapper = spinnerAdapter.getItem(position);
		xAxysFormat = curExpWrapper.xAxysFormat;
		showExpirationChart(curExpWrapper.type);
	}

	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	/**
	 * Shows a progress dialog and drops pending point messages. A background thread then reads
	 * server time, sets the timers and point geometry, and fetches history. The UI thread hides
	 * the dialog and draws.
	 */
	private void showExpirationChart(final BOExpirationType type) {
		ShowProgressDialog(getResources().getString(R.string.Retrieving_data));
		pointHandler.removeMessages(0);
		new Thread(new Runnable() {
			public void run() {
				if (getService() == null)
					return;
				binOpt = pair.getBinaryOptionExpirationDate(type);
				Date serverDate = getService().serverTime();
				long serverDateTime = serverDate.getTime();
				long closeTradingDateTime = binOpt.getStopBetDate().getTime();
				long timeToStopTrading;
				final Date expDate = binOpt.getExpirationDate();
				
				long timeToExpire = expDate.getTime() - serverDateTime;
				// The option window has not opened when more than its length remains before
				// expiration. For example, a one-hour option expiring in 90 minutes has not
				// opened. The message then gives the opening time as expiration minus length.
				if (timeToExpire > binOpt.getLength()) {
					runOnUiThread(new Runnable() {
						public void run() {
							time.setText("CLOSED");
							HideProgressDialog();
							Calendar c = new GregorianCalendar();
							c.setTime(expDate);
							c.setTimeInMillis(c.getTimeInMillis() - binOpt.getLength());
							showMessageBox("This binary option will be available at " + xAxysFormat.format(c.getTime()));
						}
					});
				}
				else {
					timeToStopTrading = closeTradingDateTime - serverDateTime;
					
					if (expireTimer != null)
						expireTimer.cancel();
					// With a separate stop-bet time, expireTimer fires at expiration to start the
					// next period; any earlier expireTimer is cancelled first.
					hasStopTrading = expDate.getTime() != closeTradingDateTime;
					if (hasStopTrading) {
						expireTimer = new Timer(pair.getName() + " Expire timer");
						expireTimer.schedule(new TimerTaskExpiration(), timeToExpire);
					}
					// A stop-bet time already in the past leaves timeleftCal null, which
					// setCanBid(false) shows as closed.
					if (timeToStopTrading < 0) 
						timeleftCal = null;
					else {
						// Zeroes the calendar fields to make a base. Clones of it act as the
						// countdown's end mark and its five-minute mark, and the remaining seconds
						// are then added to timeleftCal.
						timeleftCal = new GregorianCalendar();
						timeleftCal.set(Calendar.DAY_OF_YEAR, 0);
						timeleftCal.set(Calendar.HOUR_OF_DAY, 0);
						timeleftCal.set(Calendar.MINUTE, 0);
						timeleftCal.set(Calendar.SECOND, 0);
						timeleftCal.set(Calendar.MILLISECOND, 0);
						
						timeoutCalendar = (Calendar)timeleftCal.clone();
						
						
						fiveMinCalendar = (Calendar)timeleftCal.clone();
						fiveMinCalendar.add(Calendar.MINUTE, 5);
						
						// 7,200,000 ms left adds 7200 seconds. That is over ONE_HOUR but not over
						// ONE_DAY, so lessOneDayFormat applies.
						timeleftCal.add(Calendar.SECOND, (int)(timeToStopTrading / 1000));
						if (timeleftTimer != null)
							timeleftTimer.cancel();
						timeleftTimer = new Timer(pair.getName() + " Timeleft timer");
						if (timeToStopTrading > ONE_DAY)
							curFormat = moreOneDayFormat;
						else if (timeToStopTrading > ONE_HOUR)
							curFormat = lessOneDayFormat;
						else if (timeToStopTrading > FIVE_MIN)
							curFormat = lessOneHourFormat;
						else 
							curFormat = lessFiveMinFormat;
						
						// More than five minutes left ticks once a minute, and more than one
						// second ticks once a second. Anything less counts as closed.
						if (timeToStopTrading > FIVE_MIN)
							timeleftTimer.schedule(new TimerTaskMinutes(), ONE_MIN, ONE_MIN);
						else if (timeToStopTrading > ONE_SEC)
							timeleftTimer.schedule(new TimerTaskSeconds(), ONE_SEC, ONE_SEC);
						else 
							timeleftCal = null;
					}
					payoutPercentValue = getPayoutPercentValue(type);
					belowPercentValue = getBellowPercentValue(type);
					// Seconds per chart point, derived from the option's range; see
					// getOptimalPeriodForExpiration.
					period = getOptimalPeriodForExpiration(binOpt.getExpirationLastDate().getTime(), binOpt.getExpirationDate().getTime(), CHART_POINTS_COUNT);
					// A 3,600,000 ms option with a 120 s period gives 30 points. Padding is 3 on
					// each side, for 36 points in total.
					int binOptPointsCount = (int)(binOpt.getLength()/period / 1000);
					pointsPadding = binOptPointsCount / 10;
					totalChartPointsCount = pointsPadding * 2 + binOptPointsCount;
					Calendar chartDate = Calendar.getInstance();
					chartDate.setTime(binOpt.getExpirationLastDate());
					// The chart starts pointsPadding periods before the option's start and ends
					// the same amount after expiration, 360 s each way in the example above.
					chartDate.add(Calendar.SECOND, -(period * pointsPadding));
					chartBeginDate = chartDate.getTime();
					chartDate.setTime(binOpt.getExpirationDate());
					chartDate.add(Calendar.SECOND, period * pointsPadding);
					chartEndDate = chartDate.getTime();
					points = null;
					// Fetches history up to server time. An ApiException leaves points null, which
					// drawChart reports as charts unavailable.
					try {
						points = getService().getApi().getLineChartHistory(pair.getID(), chartBeginDate, serverDate, period);
					} catch (ApiException e) {
					}
					runOnUiThread(new Runnable() {
						public void run() {
							HideProgressDialog();
							// Bidding is enabled only while a countdown is running.
							setCanBid(timeleftCal != null);
							payoutPercent.setText(payoutPercentValue + "%");
							abovePercent.setText(abovePercentValue + "%");
							belowPercent.setText(belowPercentValue + "%");
							progressBar.setProgress(belowPercentValue);
							drawChart(chartBeginDate, chartEndDate, binOpt.getExpirationLastDate(), binOpt.getStopBetDate(), binOpt.getExpirationDate());
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Difference in milliseconds between two dates, with each date's zone and DST offsets added.
	 * When till falls in DST and from does not, the result is one hour more than the raw
	 * difference.
	 */
	protected long getTimeBeetween(Date from, Date till) {
		Calendar dateFrom = Calendar.getInstance();
		Calendar dateTill = Calendar.getInstance();
		dateFrom.setTime(from);
		dateTill.setTime(till);
		
		return dateTill.getTimeInMillis()	+ dateTill.get(Calendar.ZONE_OFFSET)
											+ dateTill.get(Calendar.DST_OFFSET)
		- dateFrom.getTimeInMillis() 		- dateFrom.get(Calendar.ZONE_OFFSET)
							 				- dateFrom.get(Calendar.DST_OFFSET);
	}
	
	/**
	 * Gets the payout for the current account's customer id. On ApiException it falls back to the
	 * pair's minimum win payout times 100, so 0.75 becomes 75. The int cast drops any fraction.
	 */
	private int getPayoutPercentValue(BOExpirationType type) {
		int value;
		String custID = getService().getCurrentAccount().getCustID();
		try {
			value = (int)getService().getApi().getBinaryOptionPayout(pair.getID(), type, custID);
		} catch (ApiException e) {
			value =  (int)(pair.getMinWinPayout() * 100);
		}
		return value;
	}


	/**
	 * Sets abovePercentValue from the call count of the given type, with unknown types using the
	 * intraday count. It returns the put share as 100 minus that. An ApiException gives 50/50.
	 */
	private int getBellowPercentValue(BOExpirationType type) {
		try {
			BinaryBetsCount bets = getService().getApi().getBinaryOpenBetsCount().getBinaryBetsCount(pair.getID());
			switch(type) {
				case INTRADAY: abovePercentValue = bets.getIntradayCall(); break;
				case DAILY: abovePercentValue = bets.getDailyCall(); break;
				case WEEKLY: abovePercentValue =  bets.getWeeklyCall(); break;
				case MONTHLY: abovePercentValue =  bets.getMonthlyCall(); break;
				default: abovePercentValue =  bets.getIntradayCall(); break;
			}
		} catch (ApiException e) {
			abovePercentValue = 50;
		}
		return 100 - abovePercentValue;
	}

	/**
	 * Binds the chart area and the series by the names they carry in the layout. It puts the y
	 * axis on the right and sets both axes to hybrid labels.
	 */
	private void createChart() {
		xAxysFormat = new SimpleDateFormat("HH:mm");
		mainChartArea = chartView.getAreas().get(0);
		mainChartArea.getDefaultYAxis().setPosition(ChartAxis.Position.Right);
		areaSeries = chartView.getSeries().get("Area");
		lineSeries = chartView.getSeries().get("Line");
		startSeries = chartView.getSeries().get("StartSeries");
		rateSeries = chartView.getSeries().get("Rate");
		endSeries = chartView.getSeries().get("EndSeries");
		stopSeries = chartView.getSeries().get("StopSeries");
		mainChartArea.getDefaultXAxis().setLabelsMode(ChartAxis.LabelsMode.HybridLabels);
		mainChartArea.getDefaultYAxis().setLabelsMode(ChartAxis.LabelsMode.HybridLabels);
		startSeries.setLabel("Start");
		endSeries.setLabel("End");
		chartView.setBackgroundColor(getResources().getColor(R.color.blue_border_color));
	}
	
	private void drawChart(final Date chartBeginDate, final Date chartEndDate, final Date startLineDate, final Date stopLineDate, final Date expLineDate) {
		// Sets the x axis to span all point indices in three equal intervals, for example 36
		// points with ticks every 12.
		mainChartArea.getDefaultXAxis().getScale().setMinimum(0);
		mainChartArea.getDefaultXAxis().getScale().setMaximum(totalChartPointsCount);
		mainChartArea.getDefaultXAxis().getScale().setInterval(totalChartPointsCount / 3.0);
		// Clears every series and custom label so that a reload never mixes two periods.
		mainChartArea.getDefaultXAxis().getCustomLabels().clear();
		startSeries.getPoints().clear();
		endSeries.getPoints().clear();
		stopSeries.getPoints().clear();
		areaSeries.getPoints().clear();
		lineSeries.getPoints().clear();
		rateSeries.getPoints().clear();
		
		
		// Before the option opens, or without history, only a message is shown and the chart stays
		// empty.
		if (binOpt.getExpirationLastDate().after(getService().serverTime())) {
			showMessageBox("This binary option will be available at " + intradayChartLabelFormat.format(binOpt.getExpirationLastDate()));
			return;
		}
		else if (points == null || points.getCount() == 0) {
			showMessageBox(getString(R.string.Charts_unavailable));
			return;
		}
		
		// Order matters here. getHistoryRatePoints sets the vertical range and maxY, which the
		// markers use for their tops. drawRateLine records the last history index and date used by
		// updateChart and AddPointHandler.
		ArrayList<LineChartPoint> historyChartPoints = getHistoryRatePoints();
		drawHistoryChart(historyChartPoints);
		LineChartPoint lastHistoryPoint = historyChartPoints.get(historyChartPoints.size() - 1);
		lastAreaPointCalendar.setTime(lastHistoryPoint.getDate());
		drawRateLine(historyChartPoints.size(), lastHistoryPoint.getDate(), lastHistoryPoint.getRate());
		
		drawStartLine(startLineDate);
		drawStopBidLine(stopLineDate, expLineDate);
		drawEndLine(expLineDate);
	}
	
	/**
	 * Does nothing until the rate line exists. It widens the y range when the rate leaves it, then
	 * moves the newest history point and the whole rate line to the new rate.
	 */
	private void updateChart(double newRate) {
		if (lastHistoryPointDate == null)
			return;
		if (newRate > maxChartRate) 
			setVerticalRange(minChartRate, newRate);
		if (newRate < minChartRate) 
			setVerticalRange(newRate, maxChartRate);
		lastAreaPoint.setY(newRate);
		lastLinePoint.setY(newRate);
		updateRateLine(newRate);
	}
	
	/**
	 * Gives every rate point the same Y, so the series stays a flat line at the latest rate.
	 */
	private void updateRateLine(double newRate) {
		int max = rateSeries.getPoints().size();
		for (int i = 0; i < max; i++) {
			rateSeries.getPoints().get(i).setY(newRate);
		}
	}
	
	/**
	 * Pads the range by 5% of its height. A flat range pads by 10% of the rate instead, so a
	 * constant 1.25 spans 1.125 to 1.375. Each marker's second point is its top, so it is moved to
	 * the new maxY. The y interval splits the axis into three parts.
	 */
	private void setVerticalRange(double minChartRate, double maxChartRate) {
		this.minChartRate = minChartRate;
		this.maxChartRate = maxChartRate;
		double vertPadding = (double)(maxChartRate - minChartRate) * CHART_VETRICAL_PADDING_PERCENT;
		if (vertPadding == 0)
			vertPadding = minChartRate * 0.1;
		minY = minChartRate - vertPadding;
		maxY = maxChartRate + vertPadding;
		mainChartArea.getDefaultYAxis().getScale().setMinimum(minY);
		mainChartArea.getDefaultYAxis().getScale().setMaximum(maxY);
		if (startSeries.getPoints().size()> 1)
			startSeries.getPoints().get(1).setY(maxY);
		if (endSeries.getPoints().size()> 1)
			endSeries.getPoints().get(1).setY(maxY);
		if (stopSeries.getPoints().size()> 1)
			stopSeries.getPoints().get(1).setY(maxY);
		mainChartArea.getDefaultYAxis().getScale().setInterval((double)(maxY - minY) / 3.0);
	}

	private void drawStopBidLine(Date stopLineDate, Date expLineDate) {
		// When stop-bet and expiration coincide, the stop line is drawn transparent.
		if (stopLineDate.equals(expLineDate)) {
			stopSeries.setBackColor(Color.TRANSPARENT);
		}
		else
			stopSeries.setBackColor(getResources().getColor(R.color.binOptStopLineColor));
		String axisLabel = "";
		Calendar c = Calendar.getInstance();
		c.setTime(expLineDate);
		// Steps back from the expiration index one period at a time and places the line where the
		// date exactly equals the stop-bet date. With expiration at 12:00, a 120 s period and a
		// stop at 11:56, the line lands two points before the end. A stop date off the period grid
		// gets no line.
		for (int pointNum = totalChartPointsCount - pointsPadding; pointNum > pointsPadding + 1; pointNum--) {
			if (c.getTime().equals(stopLineDate)) {
				stopSeries.getPoints().addXY(pointNum, 0).setAxisLabel(axisLabel);
				stopSeries.getPoints().addXY(pointNum, maxY).setAxisLabel(axisLabel);
				stopBetPointNum = pointNum;
				break;
			}
			c.add(Calendar.SECOND, -period);
		}
	}

	private void drawEndLine(final Date expLineDate) {
		// The end marker sits at the first padding slot after the option's points; its date label
		// is also added as a custom x-axis label.
		endPointNum = totalChartPointsCount - pointsPadding;
		endSeries.getPoints().addXY(endPointNum, 0).setAxisLabel(xAxysFormat.format(expLineDate));
		endSeries.getPoints().addXY(endPointNum, maxY);
		mainChartArea.getDefaultXAxis().getCustomLabels().add(new ChartAxis.Label(xAxysFormat.format(expLineDate), totalChartPointsCount - pointsPadding));
	}

	private void drawStartLine(final Date startLineDate) {
		// The start marker sits at index pointsPadding, because chartBeginDate lies that many
		// periods before the option's start.
		startSeries.getPoints().addXY(pointsPadding, 0).setAxisLabel(xAxysFormat.format(startLineDate));
		startSeries.getPoints().addXY(pointsPadding, maxY);
		mainChartArea.getDefaultXAxis().getCustomLabels().add(new ChartAxis.Label(xAxysFormat.format(startLineDate), pointsPadding));
	}

	/**
	 * Draws a flat line at the last rate from the last history index to the right edge. Each point
	 * is labelled with its date so axis labels continue past the history, and the final label is
	 * blanked. AddPointHandler removes one rate point per appended history point.
	 */
	private void drawRateLine(int lastPointNum, Date lastPointDate, double rate) {
		rateSeries.getPoints().clear();
		lastHistoryPointDate = lastPointDate;
		lastHistoryPointNum = lastPointNum - 1;
		Calendar rateCal = Calendar.getInstance();
		rateCal.setTime(lastPointDate);
		for (int pointNum = lastHistoryPointNum; pointNum <= totalChartPointsCount; pointNum++) {
			rateSeries.getPoints().addXY(pointNum, rate).setAxisLabel(xAxysFormat.format(rateCal.getTime()));
			rateCal.add(Calendar.SECOND, period);
		}
		if (rateSeries.getPoints().size() != 0) {
			rateSeries.getPoints().get(rateSeries.getPoints().size() - 1).setAxisLabel("");
		}
	}
	
	/**
	 * X is the list position, so list order sets the time axis. Only area points carry date
	 * labels, with the first one blank. The loop also widens maxY and minY by each rate.
	 */
	private void drawHistoryChart(ArrayList<LineChartPoint> historyRatePoints) {
		int pointNum = 0;
		for (LineChartPoint p: historyRatePoints) {
			double rate = p.getRate();
			lastAreaPoint = areaSeries.getPoints().addXY(pointNum, rate);
			lastLinePoint = lineSeries.getPoints().addXY(pointNum, rate);
			lastLinePoint.setAxisLabel("");
			if (rate > maxY)
				maxY = rate;
			if (rate < minY)
				minY = rate;
			if (pointNum > 0)
				lastAreaPoint.setAxisLabel(xAxysFormat.format(p.getDate()));
			else 
				lastAreaPoint.setAxisLabel("");
			
			pointNum++;
		}
	}
	
	/**
	 * Builds an evenly spaced list from the history. It skips points before chartBeginDate, tracks
	 * the rate range, and fills gaps with copies of the previous rate at period steps. Two points
	 * 180 s apart with a 60 s period get two copies between them.
	 */
	private ArrayList<LineChartPoint> getHistoryRatePoints() {
		Enumeration en = points.getEnumeration();
		LineChartPoint point;
		maxChartRate = 0.0;
		minChartRate = Double.MAX_VALUE;
		
		ArrayList<LineChartPoint> historyRatePoints = new ArrayList<LineChartPoint>();
		LineChartPoint lastPoint = null;
		while(en.hasMoreElements()) {
			point = (LineChartPoint)en.nextElement();
			if (point.getDate().before(chartBeginDate))
				continue;
			double rate = point.getRate();
			if (rate > maxChartRate)
				maxChartRate = rate;
			if (rate < minChartRate)
				minChartRate = rate;
			// When the first kept point is later than chartBeginDate, copies of its rate fill the
			// chart from chartBeginDate up to it.
			if (lastPoint == null) {
				if (point.getDate().after(chartBeginDate)) {
					Calendar c = Calendar.getInstance();
					c.setTime(chartBeginDate);
					while(c.getTime().getTime() < point.getDate().getTime()) {
						LineChartPointRec newPoint = new LineChartPointRec();
						newPoint.setDate(c.getTime());
						newPoint.setRate(point.getRate());
						historyRatePoints.add(newPoint);
						c.add(Calendar.SECOND, period);
					}
				}
			}
			else if (lastPoint != null) {
				Calendar c = Calendar.getInstance();
				while(true) {
					c.setTime(lastPoint.getDate());
					c.add(Calendar.SECOND, period);
					if (c.getTime().before(point.getDate())) {
						LineChartPointRec newPoint = new LineChartPointRec();
						newPoint.setDate(c.getTime());
						newPoint.setRate(lastPoint.getRate());
						historyRatePoints.add(newPoint);
						lastPoint = newPoint;
					}
					else
						break;
					
				};
			}
			historyRatePoints.add(point);
			lastPoint = point;
		}
		
		Calendar pointDate = Calendar.getInstance();
		// Without usable history, the pair's sell rate at chartBeginDate is the seed for the
		// trailing fill; the seed itself is not added.
		if (lastPoint == null) {
			LineChartPointRec newPoint = new LineChartPointRec();
			newPoint.setDate(chartBeginDate);
			newPoint.setRate(pair.getSellRate());
			lastPoint =  newPoint;
			if (pair.getSellRate() > maxChartRate)
				maxChartRate = pair.getSellRate();
			if (pair.getSellRate() < minChartRate)
				minChartRate = pair.getSellRate();
		} 
		
		Date serverDate = getService().serverTime();
		// Extends the list with the last rate in period steps while the next step is still before
		// server time.
		while(true) {
			pointDate.setTime(lastPoint.getDate());
			pointDate.add(Calendar.SECOND, period);
			if (pointDate.getTime().before(serverDate)) {
				LineChartPointRec newPoint = new LineChartPointRec();
				newPoint.setDate(pointDate.getTime());
				newPoint.setRate(lastPoint.getRate());
				historyRatePoints.add(newPoint);
				lastPoint = newPoint;
			}
			else 
				break;
		}
		
		// The first message is due two periods after the last point. With a 60 s period, a last
		// point at 12:00:00 and the server at 12:00:30, it fires at 12:02:00, 90 s later.
		pointDate.add(Calendar.SECOND, period);
		long delay = pointDate.getTime().getTime() - serverDate.getTime();
		pointHandler.sendEmptyMessageDelayed(0, delay);
		
		setVerticalRange(minChartRate, maxChartRate);
		return historyRatePoints;
	}
	
	@Override
	protected void onApiServiceConnected() {
		super.onApiServiceConnected();
		pair = getService().getCurrentPair();
		if (pair == null) {
			finish();
			return;
		}
		// Decimal places from the pair's precision, clamped to 0 to 5; a precision of 0.0001 gives
		// 4 decimals on the y axis.
		priceFormat  = Math.max((int)Math.round( - Math.log(pair.getPrecision()) / Math.log(10)), 0);
		if (priceFormat > 5)
			priceFormat = 5;
		currentRateValue = pair.getSellRate();
		double precision = pair.getPrecision();
		currentRateValueString = GuiUtils.rateToString(currentRateValue, precision);
		currentRate.setText(currentRateValueString);

		yAxysFormat = NumberFormat.getInstance();
		yAxysFormat.setMinimumFractionDigits(priceFormat);
		yAxysFormat.setMaximumFractionDigits(priceFormat);
		
		mainChartArea.getDefaultYAxis().setFormat(yAxysFormat);
		
		
		String pairName = pair.getName();
		
		((TextView)findViewById(R.id.CustomTitle)).setText(pairName);
		
		// Lists only active expirations. The one matching the service's stored type becomes the
		// selection, which triggers onItemSelected.
		for(BOExpirationType type: BOExpirationType.values()) {
			BinaryOptionExpirationDate exp = pair.getBinaryOptionExpirationDate(type);
			if (exp != null && exp.isActive()) {
				ExpirationWrapper expWrapper = new ExpirationWrapper(type, exp);
				spinnerAdapter.add(expWrapper);
				if (getService().getCurExpType().equals(type))
					curExpWrapper = expWrapper;
			}
		}
		expSpinner.setSelection(spinnerAdapter.getPosition(curExpWrapper));
		spinnerAdapter.notifyDataSetChanged();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onPause cancelled the timers and point messages, so a resumed, connected screen rebuilds
		// everything.
		if (isApiServiceConnected) {
			newPeriod();
		}
	}
	
	/**
	 * Refreshes the spinner text, since the expiration date moves with each period, then reloads
	 * the chart.
	 */
	private void newPeriod() {
		curExpWrapper.updateText();
		spinnerAdapter.notifyDataSetChanged();
		showExpirationChart(curExpWrapper.type);
	}
	
	/**
	 * canBid needs a non-null timeleftCal and a chosen curFormat, because the countdown text is
	 * formatted from them.
	 */
	private void setCanBid(boolean canBid) {
		belowButton.setEnabled(canBid);
		aboveButton.setEnabled(canBid);
		if (canBid) {
			time.setText(curFormat.format(timeleftCal.getTime()));
			areaSeries.setBackColor(getResources().getColor(R.color.binOptChartColor));
		}
		else {
			time.setText(R.string.CLOSED);
			areaSeries.setBackColor(getResources().getColor(R.color.binOptChartDisabled) );
		}
	}
	
	/**
	 * Per-second countdown. A tick while the screen is not visible does not decrement. Once the
	 * count passes the zero base it stops. Without a separate stop time it starts the next period;
	 * otherwise it shows closed.
	 */
	private class TimerTaskSeconds extends TimerTask {

		@Override
		public void run() {
			if (timeleftCal == null)
				return;
			if (!isActivityVisiable()) 
				return;
			timeleftCal.add(Calendar.SECOND, -1);
			if (timeoutCalendar.after(timeleftCal)) {
				timeleftCal = null;
				cancel();
				runOnUiThread(new Runnable() {
					public void run() {
						if (!hasStopTrading)
							newPeriod();
						else {
							time.setText(R.string.CLOSED);
							setCanBid(false);
						}
					}
				});
			} else {
				if (isActivityVisiable()) 
					runOnUiThread(new Runnable() {
						public void run() {
							if (timeleftCal == null)
								time.setText(R.string.CLOSED);
							else
								time.setText(curFormat.format(timeleftCal.getTime()));
						}
					});
			}
		}
	}
	
	/**
	 * Per-minute countdown, with the same end handling as the seconds task. When the day field
	 * reaches the base's, it drops the day from the format.
	 */
	private class TimerTaskMinutes extends TimerTask {
		@Override
		public void run() {
			if (timeleftCal == null)
				return;
			if (!isActivityVisiable()) 
				return;
			timeleftCal.add(Calendar.MINUTE, -1);
			if (timeoutCalendar.after(timeleftCal)) {
				cancel();
				timeleftTimer.cancel();
				timeleftCal = null;
				runOnUiThread(new Runnable() {
					public void run() {
						if (!hasStopTrading)
							newPeriod();
						else {
							time.setText(R.string.CLOSED);
							setCanBid(false);
						}
					}
				});
			} else if (curFormat == moreOneDayFormat && timeleftCal.get(Calendar.DAY_OF_YEAR)
					== timeoutCalendar.get(Calendar.DAY_OF_YEAR)) {
				curFormat = lessOneDayFormat; // less than day left
			} else if (fiveMinCalendar.after(timeleftCal)) {
				// Less than five minutes left: switch to a per-second countdown
				cancel();
				timeleftTimer.cancel();
				curFormat = lessFiveMinFormat;
				timeleftTimer = new Timer();
				timeleftTimer.schedule(new TimerTaskSeconds(), ONE_SEC, ONE_SEC);
			}
			if (isActivityVisiable()) 
				runOnUiThread(new Runnable() {
					public void run() {
						time.setText(timeleftCal == null ? "CLOSED" : curFormat.format(timeleftCal.getTime()));
					}
				});
		}
	}
	
	/**
	 * Spinner item for one expiration type. ArrayAdapter shows toString, which is the type's name
	 * followed by its expiration date in the type's spinner format.
	 */
	private class ExpirationWrapper {
		String text;
		final BOExpirationType type;
		final BinaryOptionExpirationDate exp;
		final SimpleDateFormat format;
		final SimpleDateFormat xAxysFormat;
		public ExpirationWrapper(BOExpirationType expType, BinaryOptionExpirationDate expDate) {
			type = expType;
			exp = expDate;
			switch(expType) {
			case INTRADAY: format = spinnerIntradayFormat; xAxysFormat = intradayChartLabelFormat; break;
			case DAILY: format = spinnerDailyFormat;xAxysFormat = dailyChartLabelFormat; break;
			case WEEKLY: format = spinnerWeeklyFormat;xAxysFormat = weeklyChartLabelFormat; break;
			case MONTHLY: format = spinnerMonthlyFormat;xAxysFormat = monthlyChartLabelFormat; break;
			default: format = spinnerIntradayFormat;xAxysFormat = intradayChartLabelFormat; break;
			}
			updateText();
		}
		void updateText() {
			text = getResources().getString(type.GetStringResource()) + " " + format.format(exp.getExpirationDate());
		}
		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * Fires at expiration when a separate stop-bet time exists, and starts the next period if the
	 * screen is visible.
	 */
	private class TimerTaskExpiration extends TimerTask {
		@Override
		public void run() {
			if (!isActivityVisiable()) 
				return;
			runOnUiThread( new Runnable() {
				public void run() {
					newPeriod();
				}
			});
		}
	}
	
	@Override
	public void onPause() {
		// A cancelled Timer cannot be reused, which is why showExpirationChart creates new timers.
		pointHandler.removeMessages(0);
		if (timeleftTimer != null)
			timeleftTimer.cancel();
		if (expireTimer != null)
			expireTimer.cancel();
		super.onPause();
	}
	
	/**
	 * Appends points with the current sell rate until the newest point is within one second of
	 * server time. For each appended point it removes the first rate-line point. It then
	 * reschedules itself one period later and moves the rate line to the current rate.
	 */
	private class AddPointHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (!isActivityVisiable())
				return;
			// Catch the chart up to the current server time, one period at a time
			do {
				lastHistoryPointNum++;
				lastAreaPointCalendar.add(Calendar.SECOND, period);
				lastAreaPoint = areaSeries.getPoints().addXY(lastHistoryPointNum, pair.getSellRate());
				lastAreaPoint.setAxisLabel(xAxysFormat.format(lastAreaPointCalendar.getTime()));
				lastLinePoint = lineSeries.getPoints().addXY(lastHistoryPointNum, pair.getSellRate());
				lastLinePoint.setAxisLabel("");
				rateSeries.getPoints().removeAt(0);
			} while (lastAreaPointCalendar.getTime().getTime() < (getService().serverTime().getTime() - ONE_SEC) );
			pointHandler.sendEmptyMessageDelayed(0, period * 1000);
			updateRateLine(pair.getSellRate());
		}
	};
	
	// Picks a chart period in seconds so that the range spans about pointsCount points
	private int getOptimalPeriodForExpiration(long begin, long end, int pointsCount) {
		// Example: a 24-hour range gives 86,400,000 / 60 / 1000 = 1440 seconds per point. That is
		// under 1800, so the period is 1800 s and the range spans 48 points.
		long delta = end - begin;
		long delta_ = delta / pointsCount / 1000;
		int optimalPeriod = 3;
		
		// Rounds up to the next step in the table. Since each test is strict, exactly 60 s per
		// point selects 120. Below 2 s the period is 2.
		if (delta_ < 2) 
			optimalPeriod = 2;
		else if (delta_ < 3) 
			optimalPeriod = 3;
		else if (delta_ < 4) 
			optimalPeriod = 4;
		else if (delta_ < 5) 
			optimalPeriod = 5; 
		else if (delta_ < 6) 
			optimalPeriod = 6; 
		else if (delta_ < 10) 
			optimalPeriod = 10;
		else if (delta_ < 12) 
			optimalPeriod = 12;
		else if (delta_ < 15) 
			optimalPeriod = 15;
		else if (delta_ < 20) 
			optimalPeriod = 20;
		else if (delta_ < 30) 
			optimalPeriod = 30;
		else if (delta_ < 60) 
			optimalPeriod = 60;
		else if (delta_ < 120) 
			optimalPeriod = 120;
		else if (delta_ < 180) 
			optimalPeriod = 180;
		else if (delta_ < 240) 
			optimalPeriod = 240;
		else if (delta_ < 300) 
			optimalPeriod = 300;
		else if (delta_ < 360) 
			optimalPeriod = 360;  
		else if (delta_ < 600) 
			optimalPeriod = 600;
		else if (delta_ < 720) 
			optimalPeriod = 720;
		else if (delta_ < 900) 
			optimalPeriod = 900;
		else if (delta_ < 1200) 
			optimalPeriod = 1200;
		else if (delta_ < 1800) 
			optimalPeriod = 1800;
		else if (delta_ < 3600) 
			optimalPeriod = 3600;
		else if (delta_ < 7200) 
			optimalPeriod = 7200;
		else if (delta_ < 10800) 
			optimalPeriod = 10800;
		else if (delta_ < 14400) 
			optimalPeriod = 14400;
		else if (delta_ < 21600) 
			optimalPeriod = 21600;
		else if (delta_ < 28800) 
			optimalPeriod = 28800;
		else if (delta_ < 43200) 
			optimalPeriod = 43200;
		else 
			optimalPeriod = 86400;
		
		return optimalPeriod;
	}
	
	
}

/*
 * Shows an Android charting screen for the service's current pair: price history drawn as candles
 * or a line, a live sell-rate line, selected indicators, zoom and pan. onCreate wires the views
 * and the main chart area; once the API service is connected, init reads the pair, interval and
 * chart type, and initCharts sets up the areas and formats. makeCharts clears everything and hands
 * getChartData to callMethodInThread, which fills the shared candles list and posts drawing to the
 * UI thread. ChartIntervalsHandler then rolls the window once per interval through addCandle,
 * while the API listener moves the newest point with each new sell rate. The flags
 * loadingChartsStarted, chartsLoaded and destroyed gate these paths, and compound updates of
 * candles lock on the list itself.
 */
package cytalor.trader.viewers.charts;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.exceptions.ApiException;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.Candle;
import cytalor.api.interfaces.CandleList;
import cytalor.api.interfaces.ChartInterval;
import cytalor.api.interfaces.Pair;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.VersionedGestureDetector;
import cytalor.trader.viewers.AbstractActivity;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.charts.data.ChartCandle;
import cytalor.trader.viewers.charts.indicators.Indicator;
import cytalor.trader.viewers.charts.indicators.viewers.IndicatorsView;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.artfulbits.aiCharts.Base.ChartArea;
import com.artfulbits.aiCharts.Base.ChartAxis;
import com.artfulbits.aiCharts.Base.ChartPoint;
import com.artfulbits.aiCharts.Base.ChartSeries;
import com.artfulbits.aiCharts.Base.ChartType;
import com.artfulbits.aiCharts.ChartView;
import com.artfulbits.aiCharts.Types.ChartCandleStickType;
import com.artfulbits.aiCharts.Types.ChartTypes;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Activity that adds the chart to the trading screen; touches go to a gesture detector and clicks
 * open setup, indicators or the order dialog.
 */
public class ChartsView extends AbstractActivityTrading implements
		View.OnTouchListener, View.OnClickListener {

	private TextView vHeader;
	private View hHeader;
	private TextView hHeaderText;
	private TextView currentRateText;
	/**
	 * Set from the service in init; drawChart and drawLastPoint use it to choose between
	 * close-only points and high/low/open/close points.
	 */
	private ChartType chartType;

	/**
	 * Chooses the layout, the starting zoom and whether the horizontal rate line is drawn; updated
	 * again in onConfigurationChanged.
	 */
	private boolean isLandscape;

	private Button buyBtn;
	private Button sellBtn;
	private Button indicatorsBtn;
	private Button setupBtn;

	private View upPanel;
	private View btnPanel;
	private Button zoomIn;
	private Button zoomOut;

	private ZoomControls zoomControls;
	private ChartView chartView;
	private Pair _pair;
	/**
	 * Its duration is treated as minutes everywhere: multiplied by 60000 for timers and compared
	 * against 60 and 10080 for the axis date format.
	 */
	private ChartInterval _chartInterval;

	/**
	 * Number of candles requested from the history call, through tick_count.
	 */
	public static final int HORIZONTAL_TICK_COUNT = 200;
	/**
	 * In portrait, resetCharts places the zoom window so that it starts this many candles before
	 * the end.
	 */
	public static final int VERTICAL_TICK_COUNT = 15;



	/**
	 * These names link series to areas through setArea, and fixYScale compares a series' area with
	 * mainAreaName to decide which y range a point widens.
	 */
	private static final String mainAreaName = "mainArea";
	private static final String secondAreaName = "secondArea";
	private final ChartArea mainChartArea = new ChartArea(mainAreaName);
	private final ChartArea indicatorsChartArea = new ChartArea(secondAreaName);
	/**
	 * The five fixed series that resetSeries re-adds: candles, the rate line, and the min, max and
	 * zero level lines of the indicator area.
	 */
	private final ChartSeries mainChartSeries = new ChartSeries();
	private final ChartSeries rateChartSeries = new ChartSeries();
	private final ChartSeries indicatorMinChartSeries = new ChartSeries();
	private final ChartSeries indicatorMaxChartSeries = new ChartSeries();
	private final ChartSeries indicatorNullChartSeries = new ChartSeries();
	private final ChartIntervalsHandler iHandler = new ChartIntervalsHandler();

	private VersionedGestureDetector mDetector;

	/**
	 * initCharts picks one by interval length. For example, a 15-minute interval gets "KK:mm a", a
	 * 1440-minute interval gets "MM/dd", and anything over a week gets the full date.
	 */
	private static final SimpleDateFormat lessOneHourFormat = new SimpleDateFormat("KK:mm a");
	private static final SimpleDateFormat lessOneWeekFormat = new SimpleDateFormat("MM/dd");
	private static final SimpleDateFormat lessOneYearFormat = new SimpleDateFormat("MM/dd/yyyy");

	private SimpleDateFormat xAxysFormat;
	private NumberFormat yAxysFormat;
	private NumberFormat yAxysIndicatorFormat;

	/**
	 * cur_zoom is the zoom factor the buttons build on; last_zoom is the factor last applied,
	 * including pinch zoom, and is copied into cur_zoom when a touch ends.
	 */
	private double cur_zoom = 1;
	private double last_zoom = 1;

	private int tick_count;
	/**
	 * Written by the fetch thread and read on the UI thread, so every rebuild locks on this list.
	 * The last element is the candle still in progress.
	 */
	private final List<Candle> candles = new LinkedList<Candle>();

	/**
	 * Message 0 re-posts itself once per interval, keeping the chart in step with new candles
	 * after the first delay set in getChartData.
	 */
	private class ChartIntervalsHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			Log.d("handleMessage()", "msg.what " + msg.what);
			// Drops any queued message 0 so that only one refresh chain exists; the next one is
			// scheduled just below.
			removeMessages(0);
			// The chain stops when no history is loaded or the activity has been destroyed.
			if (msg.what == 0 && !candles.isEmpty() && !destroyed) {

				// For example, a 15-minute interval gives 15 * 60 * 1000 = 900000 ms until the
				// next roll.
				long sleep = _chartInterval.getDuration() * 60L * 1000L;
				sendEmptyMessageDelayed(0, sleep);
				Log.d("ChartIntervalsHandler",
						"interval duration = " + _chartInterval.getDuration());
				// While the screen is hidden the chain keeps running, but nothing is redrawn.
				if (AbstractActivity.isVisible()) {
					runOnUiThread(new Runnable() {

						public void run() {
							// The indicator series are rebuilt by drawIndicators inside addCandle.
							mainChartSeries.getPoints().clear();
							rateChartSeries.getPoints().clear();
							resetSeries();
							// addCandle uses runOnUiThread, which runs at once on the UI thread,
							// so the new candles are drawn before resetCharts rescales the view.
							addCandle();

							resetCharts();
						}
					});

				}
			}

		}
	}

	/**
	 * Becomes true only at the end of resetCharts and false on pause; drawLastPoint does nothing
	 * until it is true, so live rates never touch a missing lastPoint.
	 */
	private boolean chartsLoaded = false;
	/**
	 * lastPoint is the chart point of the newest candle. lastCandle is the in-progress candle that
	 * live rates update, and addCandle later stores it into candles.
	 */
	private ChartPoint lastPoint = null;
	private ChartCandle lastCandle;

	private ApiListener _apiListener = new DefaultApiListener(){

		/**
		 * New pair rates is available, we must refresh all information about
		 * this pair on UI
		 * 
		 * @param newPair
		 *            Pair after update
		 * @param oldPair
		 *            Pair before update
		 */
		public void updatePair(final Pair newPair, Pair oldPair){
			if(AbstractActivity.isVisible() && _pair != null) {
				// Only rates for the pair on screen are applied, and only after the charts have
				// finished loading.
				if(_pair.getID().equals(newPair.getID()) && chartsLoaded) {
					// The rate is read on the calling thread and captured for the UI runnable.
					final double newRate = newPair.getSellRate();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (isLandscape) {
								drawRate(newRate);
							}
							drawLastPoint(newRate);
						}
					});

				}
			}

		}

	};

	@Override
	protected ApiListener getApiListener(){
		return _apiListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passes the content layout, the custom title layout and the title string to the base
		// activity.
		super.onCreate(savedInstanceState, R.layout.chart_view,
				R.layout.custom_title, R.string.charts);
		setHelpId(R.string.ChartScreenHelp);
		vHeader = (TextView) findViewById(R.id.CustomTitle);
		hHeader = (View) findViewById(R.id.HorizontalHeader);
		hHeaderText = (TextView) findViewById(R.id.HorizontalHeaderText);
		currentRateText = (TextView) findViewById(R.id.currentRateText);
		btnPanel = (View) findViewById(R.id.BtnPanel);
		upPanel = (View) findViewById(R.id.UpPanel);
		buyBtn = (Button) findViewById(R.id.Buy);
		sellBtn = (Button) findViewById(R.id.Sell);
		chartView = (ChartView) findViewById(R.id.Charts);
		indicatorsBtn = (Button) findViewById(R.id.Indicators);
		setupBtn = (Button) findViewById(R.id.ChartSetup);
		zoomControls = (ZoomControls) findViewById(R.id.zoom);
		zoomIn = (Button) findViewById(R.id.zoomIn);
		zoomOut = (Button) findViewById(R.id.zoomOut);
		buyBtn.setOnClickListener(this);
		sellBtn.setOnClickListener(this);
		indicatorsBtn.setOnClickListener(this);
		setupBtn.setOnClickListener(this);
		chartView.setOnTouchListener(this);
		// Portrait uses ZoomControls and landscape uses the two buttons; init shows one set.
		// Zooming in halves the factor and zooming out doubles it, and validateFactor clamps the
		// result.
		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mulZoomAll(0.5);
			}
		});
		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mulZoomAll(2);
			}
		});

		zoomIn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mulZoomAll(0.5);
			}
		});
		zoomOut.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mulZoomAll(2);
			}
		});
		isLandscape = getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE;
		mDetector = VersionedGestureDetector.newInstance(this);

		// Only the main area is added here; initCharts adds the indicator area when a selected
		// indicator needs it.
		createCharts();		

	}

	/**
	 * One-time setup of axes and series; the chart type and colours of the main series are set per
	 * load in initCharts.
	 */
	private void createCharts(){
		chartView.getAreas().add(mainChartArea);
		mainChartArea.getDefaultYAxis().setPosition(ChartAxis.Position.Right);
		mainChartArea.getDefaultYAxis().setLabelsMode(ChartAxis.LabelsMode.HybridLabels);
		mainChartArea.getDefaultXAxis().setLabelsMode(ChartAxis.LabelsMode.HybridLabels);
		indicatorsChartArea.getDefaultYAxis().setPosition(ChartAxis.Position.Right);
		// The indicator area hides its x labels because it shares x positions with the main area.
		indicatorsChartArea.getDefaultXAxis().setLabelsMode(ChartAxis.LabelsMode.NoLabels);
		mainChartSeries.setArea(mainAreaName);
		rateChartSeries.setArea(mainAreaName);
		rateChartSeries.setType(ChartTypes.Line);
		indicatorMinChartSeries.setArea(secondAreaName);
		indicatorMaxChartSeries.setArea(secondAreaName);
		indicatorNullChartSeries.setArea(secondAreaName);
		indicatorMinChartSeries.setType(ChartTypes.Line);
		indicatorMaxChartSeries.setType(ChartTypes.Line);
		indicatorNullChartSeries.setType(ChartTypes.Line);
		indicatorMinChartSeries.setBackColor(Color.WHITE);
		indicatorMaxChartSeries.setBackColor(Color.WHITE);
		indicatorNullChartSeries.setBackColor(Color.WHITE);

	}

	@Override
	protected void onApiServiceConnected(){
		// init runs here only when the service was not already marked connected, which keeps a
		// second connection callback from starting another load.
		if(!isApiServiceConnected){
		super.onApiServiceConnected();
			Log.e("onApiServiceConnected", "init()");
		init();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the service is already connected, each resume rebuilds the charts from the
		// service's current pair, interval and chart type.
		if(isApiServiceConnected){
			Log.e("onResume", "init()");
			init();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops live rate updates from editing the chart until the next resetCharts.
		chartsLoaded = false;
	}
	
	@Override
	public void onDestroy()
	{
		// Checked by the handler and by getChartData, so no refresh message is queued after
		// destruction.
		destroyed = true;
		iHandler.removeMessages(0);
		super.onDestroy();
	}

	/**
	 * Set when a load starts and cleared by drawChart or by an empty or failed fetch; it keeps
	 * onResume and onApiServiceConnected from starting two loads at once.
	 */
	volatile boolean loadingChartsStarted = false;
	private volatile boolean destroyed = false;

	private void init() {
		if (!loadingChartsStarted) {
			loadingChartsStarted = true;
			Log.e("init()", Boolean.toString(isLandscape));
			if (isApiServiceConnected) {
				chartType = getService().getCurrentChartType();
				if (isLandscape) {
					upPanel.setVisibility(View.GONE);
					btnPanel.setVisibility(View.GONE);
					hHeader.setVisibility(View.VISIBLE);
					zoomControls.setVisibility(View.GONE);
					zoomIn.setVisibility(View.VISIBLE);
					zoomOut.setVisibility(View.VISIBLE);
				} else {
					upPanel.setVisibility(View.VISIBLE);
					btnPanel.setVisibility(View.VISIBLE);
					hHeader.setVisibility(View.GONE);

					zoomControls.setVisibility(View.VISIBLE);
					zoomIn.setVisibility(View.GONE);
					zoomOut.setVisibility(View.GONE);
				}
				_pair = getService().getCurrentPair();
				// Buy and sell stay enabled only when both rates are positive.
				boolean rates = _pair.getBuyRate() > 0 && _pair.getSellRate() > 0;
				buyBtn.setEnabled(rates);
				sellBtn.setEnabled(rates);
				_chartInterval = getService().getCurrChartInterval();
				String header = _pair.getName()
						+ " "
						+ GuiUtils.chartIntervaltoString(_chartInterval, getResources());
				vHeader.setText(header);
				hHeaderText.setText(header);
				currentRateText.setText(Double.toString(_pair.getSellRate()));
				initCharts();
			}
		}
	}

	private void initCharts() {
		Log.e("initCharts()", Boolean.toString(isLandscape));
		boolean hasSeparatedIndicators = false;
		boolean hasIndicatorLevels = false;
		lastPoint = null;
		tick_count = HORIZONTAL_TICK_COUNT;
		// Scans the selected indicators for levels and for a separate area, stopping early once
		// both are found.
		for (Indicator i : Indicator.INDICATOR_LIST) {
			if (i.isSelected()) {
				if (i.hasLevels()) {
					hasIndicatorLevels = true;
				}
				if (i.isSeparated()) {
					hasSeparatedIndicators = true;
				}
				if (hasIndicatorLevels && hasSeparatedIndicators) {
					break;
				}
			}

		}

		// The indicator area is present only while some selected indicator is drawn in its own
		// area.
		if (!hasSeparatedIndicators) {
			chartView.getAreas().remove(indicatorsChartArea);
		} else if (!chartView.getAreas().contains(indicatorsChartArea)) {
			chartView.getAreas().add(indicatorsChartArea);
		}
		if (_chartInterval.getDuration() <= 60) {
			xAxysFormat = lessOneHourFormat;
		} else if (_chartInterval.getDuration() <= 60 * 24 * 7) {
			xAxysFormat = lessOneWeekFormat;
		} else {
			xAxysFormat = lessOneYearFormat;
		}
		yAxysFormat = NumberFormat.getNumberInstance(Locale.US);
		yAxysIndicatorFormat = NumberFormat.getNumberInstance(Locale.US);
		// The number of decimals comes from the pair's precision. For example, 0.0001 gives -log10
		// = 4, so rates show four decimals; a precision of 1 or more gives 0.
		int rateDigits = Math.max((int) Math.round(-Math.log(_pair
				.getPrecision()) / Math.log(10)), 0);
		yAxysFormat.setMaximumFractionDigits(rateDigits);
		yAxysFormat.setMinimumFractionDigits(rateDigits);
		mainChartArea.getDefaultYAxis().setFormat(yAxysFormat);
		// Candles sit at x = 0, 1, ..., so a minimum of -1 leaves a margin, and the rate line
		// starts at -1.
		mainChartArea.getDefaultXAxis().getScale().setMinimum(-1);
		indicatorsChartArea.getDefaultXAxis().getScale().setMinimum(-1);
		mainChartSeries.setType(chartType);
		if (chartType == ChartTypes.CandleStick) {
			mainChartSeries.setAttribute(ChartCandleStickType.PRICE_DOWN_COLOR,
					Color.rgb(214, 39, 28));
			mainChartSeries.setAttribute(ChartCandleStickType.PRICE_UP_COLOR,
					Color.rgb(93, 142, 25));
		}
		makeCharts();
	}

	private void makeCharts() {
		Log.e("makeCharts()", Boolean.toString(isLandscape));
		// The lock stops the fetch thread from adding candles while the list and series are being
		// cleared.
		synchronized (candles) {
			candles.clear();
			Log.d("makeCharts()", "" + candles.size());
			for (ChartSeries cs : chartView.getSeries()) {
				cs.getPoints().clear();
			}
			// This drops indicator series as well; resetSeries then re-adds only the five fixed
			// ones.
			chartView.getSeries().clear();
			Log.d("makeCharts()", "chartView.getSeries().clear()");
			mainChartSeries.getPoints().clear();
			rateChartSeries.getPoints().clear();
		}
		resetSeries();

		ShowProgressDialog(getResources().getString(R.string.Retrieving_data));
		// getChartData does its UI work through runOnUiThread.
		callMethodInThread(null, getChartData, null);
	}

	private final Methods getChartData = new Methods() {
		public String method() {
			CandleList candleList = null;
			try {
				Log.e("getChartData()", Boolean.toString(isLandscape));

				// Requests tick_count candles for the pair and interval; the two nulls leave the
				// range to the API.
				candleList = getService().getApi().getCandleHistory(
						_pair.getID(), _chartInterval.getID(), tick_count,
						null, null);
				// An empty history clears loadingChartsStarted so a later init can retry, and
				// shows dialog 104 as a failure would.
				if (candleList.getCount() == 0) {
					loadingChartsStarted = false;
					runOnUiThread(new Runnable() {

						public void run() {
							showDialog(104);
						}

					});
				} else {
					long currentTime = getService().serverTime().getTime();
					long lastDate = candleList.getLast().getTime().getTime();
					long interval_millis = (_chartInterval.getDuration()) * 60L * 1000L;
					// Time left until the candle after the last one closes. For example, with a
					// 15-minute interval and a last candle 6 minutes old on the server clock, the
					// delay is 900000 - 360000 = 540000 ms.
					long sleep = interval_millis - (currentTime - lastDate);
					iHandler.removeMessages(0);
					if (!destroyed) {
						iHandler.sendEmptyMessageDelayed(0, sleep);
					}
					Log.d("getChartData",
							"interval duration = " + _chartInterval.getDuration());
					Enumeration<Candle> en = candleList.getEnumeration();
					//need synhronization if history is being got more often than chart is being refreshed
					synchronized (candles) {

						while (en.hasMoreElements()) {
							candles.add(en.nextElement());
						}
						// The newest candle becomes lastCandle, the object that drawLastPoint
						// updates and addCandle later puts back into the list.
						lastCandle = new ChartCandle(candles
								.get(candles.size() - 1));
					}
					// Order matters: drawChart sets lastPoint, custom y labels are cleared before
					// drawRate adds its own, and resetCharts runs last, setting chartsLoaded.
					runOnUiThread(new Runnable() {
						public void run() {
							drawChart();
							mainChartArea.getDefaultYAxis().getCustomLabels()
									.clear();
							if (isLandscape) {
								drawRate(_pair.getCloseRate(1));
							}
							drawIndicators(Indicator.INDICATOR_LIST);
							resetCharts();
						}

					});

				}
			} catch (ApiException e) {
				loadingChartsStarted = false;
				runOnUiThread(new Runnable() {

					public void run() {
						showDialog(104);
					}

				});
			}
			return null;
		}
	};

	/**
	 * Rebuilds the main series from candles, using each candle's index as x, and marks the load as
	 * finished.
	 */
	private void drawChart() {
		loadingChartsStarted = false;
		Log.e("drawChart()", Boolean.toString(isLandscape));
		ChartPoint point = null;
		int i = 0;
		mainChartSeries.getPoints().clear();
		//need synhronization if history is being got more often than chart is being refreshed
		synchronized (candles) {
			// Five extra slots to the right of the last candle. For example, 200 candles occupy x
			// = 0..199 and the axis ends at 205.
			mainChartArea.getDefaultXAxis().getScale()
					.setMaximum(candles.size() + 5);
			indicatorsChartArea.getDefaultXAxis().getScale()
					.setMaximum(candles.size() + 5);

			for (Candle c : candles) {
				// Line charts plot only the close. Other types store high, low, open, close in
				// that order, which drawLastPoint relies on as Y(0) to Y(3).
				if (chartType == ChartTypes.Line) {
					point = mainChartSeries.getPoints().addXY(i, c.getClose());
				} else {
					point = mainChartSeries.getPoints().addXY(i, c.getHigh(),
							c.getLow(), c.getOpen(), c.getClose());
					// Falling HiLoOpenClose bars are red and rising ones green.
					if (chartType == ChartTypes.HiLoOpenClose) {
						point.setBackColor(c.getOpen() > c.getClose() ? Color.RED
								: Color.GREEN);
					}
				}
				point.setAxisLabel(xAxysFormat.format(c.getTime()));
				i += 1;
			}
		}
		// lastPoint is the newest candle's point, or null when candles is empty.
		lastPoint = point;
		// This applies the current sell rate only when chartsLoaded is already true, such as on an
		// interval roll or an orientation redraw.
		drawLastPoint(_pair.getSellRate());
	}

	/**
	 * Keeps the window the same size. The oldest candle and the trailing candle are removed, then
	 * lastCandle, with its live updates, and a fresh in-progress candle built from the pair are
	 * appended. For example, 200 candles stay 200. The handler calls this only when candles is
	 * non-empty, which remove(0) needs.
	 */
	private void addCandle() {
		//need synhronization if history is being got more often than chart is being refreshed
		synchronized (candles) {
			candles.remove(0);
			if (candles.size()>0)
			{
				//remove the last blank candle
				candles.remove(candles.size()-1);
			}
			candles.add(lastCandle);
			lastCandle = new ChartCandle(_pair);
			candles.add(lastCandle);
		}

		runOnUiThread(new Runnable() {

			public void run() {
				drawChart();
				if (isLandscape) {
					drawRate(_pair.getCloseRate(1));
				}
				drawIndicators(Indicator.INDICATOR_LIST);
			}

		});
	}

	/**
	 * Each reset starts from zoom 1. Landscape shows half the range at the right end. Portrait
	 * shows a tenth, positioned at candles.size() - 15; for example, 200 candles start at 185.
	 */
	private void resetCharts() {
		cur_zoom = 1;
		if (isLandscape) {
			mulZoomAll(0.5);
			setXZoomPositionAll(candles.size() + 2);
		} else {
			mulZoomAll(0.1);
			setXZoomPositionAll(candles.size() - VERTICAL_TICK_COUNT);
		}

		mainChartArea.refresh();
		indicatorsChartArea.refresh();
		// The y range is fitted after the zoom has changed the visible x window; only then are
		// live updates allowed.
		fixYScale();
		chartsLoaded = true;
	}

	/**
	 * Moves the newest candle toward the live rate and mirrors the change into lastCandle. For a
	 * candlestick with high 1.30 and low 1.20, a rate of 1.32 sets high and close to 1.32, a rate
	 * of 1.18 sets low and close, and 1.25 changes only the close.
	 */
	private void drawLastPoint(double rate){
		if (chartsLoaded && mainChartSeries != null
				&& mainChartSeries.getPoints() != null
				&& mainChartSeries.getPoints().size() != 0) {
			if (chartType == ChartTypes.Line) {
				lastPoint.setY(rate);
				lastCandle.setClose(rate);
			} else {
				if (rate > lastPoint.getY(0)) {
					lastPoint.setY(rate, lastPoint.getY(1),
							lastPoint.getY(2), rate);
					lastCandle.setClose(rate);
					lastCandle.setHigh(rate);
				} else if (rate < lastPoint.getY(1)) {
					lastPoint.setY(lastPoint.getY(0), rate,
							lastPoint.getY(2), rate);
					lastCandle.setClose(rate);
					lastCandle.setLow(rate);
				} else {

					lastPoint.setY(lastPoint.getY(0), lastPoint
							.getY(1), lastPoint.getY(2), rate);
					lastCandle.setClose(rate);
				}

			}

		}

	}

	/**
	 * Draws a horizontal line at the rate across the whole x range (-1 to candles.size()+5),
	 * replaces the custom y labels with this one value, and updates the rate text.
	 */
	private void drawRate(double rate) {
		rateChartSeries.getPoints().clear();
		mainChartArea.getDefaultYAxis().getCustomLabels().clear();
		mainChartArea
				.getDefaultYAxis()
				.getCustomLabels()
				.add(new ChartAxis.Label(yAxysFormat.format(rate), rate));
		rateChartSeries.getPoints().addXY(-1, rate).setAxisLabel("");
		rateChartSeries.getPoints().addXY(candles.size() + 5, rate)
				.setAxisLabel("");
		currentRateText.setText(yAxysFormat.format(rate));
	}

	/**
	 * Draw indicators on charts
	 * 
	 * @param indicatorsList
	 *            List of the indicators
	 */
	private void drawIndicators(List<Indicator> indicatorsList) {
		Log.e("drawIndicators()", "");


		Log.d("drawIndicators()", "contains indicatorNullChartSeries = "
				+ chartView.getSeries().contains(indicatorNullChartSeries));


		// Each selected indicator builds its series from the current candles and is placed in the
		// indicator area if separated, otherwise over the price chart.
		for (Indicator i : indicatorsList) {
			if (i.isSelected()) {
				//need synhronization if history is being got more often than chart is being refreshed
				synchronized (candles) {

					Log.e("drawIndicators()", "" + candles.size());
					List<ChartSeries> seriesList = i.getSeries(candles, xAxysFormat);
					for (ChartSeries cs : seriesList) {
						cs.setArea(i.isSeparated() ? secondAreaName : mainAreaName);
						chartView.getSeries().add(cs);
					}

					// Indicators with levels in their own area get max, min and zero lines across
					// the full x range, added to the three shared level series.
					if (i.isSeparated() && i.hasLevels()) {
						if(isLandscape){

						}

						indicatorMaxChartSeries.getPoints().addXY(0, i.getMaxLevel()); 
						indicatorMaxChartSeries.getPoints().addXY(candles.size() + 5, i.getMaxLevel());
						indicatorMinChartSeries.getPoints().addXY(0,i.getMinLevel());
						indicatorMinChartSeries.getPoints().addXY(candles.size() + 5,i.getMinLevel());
						indicatorNullChartSeries.getPoints().addXY(0,0); 
						indicatorNullChartSeries.getPoints().addXY(candles.size() + 5, 0);

						// Colours are looked up by name; a missing colour falls back to white.
						Integer levelsColor = i.getColor("Levels color");
						if(levelsColor == null) levelsColor = Color.WHITE;
						indicatorMinChartSeries.setBackColor(levelsColor);
						indicatorMaxChartSeries.setBackColor(levelsColor);

						Integer zeroLineColor = i.getColor("Zero line color");
						if(zeroLineColor == null) zeroLineColor = Color.WHITE;
						indicatorNullChartSeries.setBackColor(zeroLineColor);
					}
				}
			}
		}
	}

	/**
	 * Buy stores 0 and sell stores 1 as the service's buy/sell choice before the order dialog
	 * opens; setup and indicators open their screens for a result.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		if (v.getId() == setupBtn.getId()) {
			intent.setClass(this, ChartSetup.class);
			startActivityForResult(intent, 0);
		} else if (v.getId() == buyBtn.getId()) {
			getService().setCurrentBuySell(0);
			showMakeOrderDialog();
		} else if (v.getId() == sellBtn.getId()) {
			getService().setCurrentBuySell(1);
			showMakeOrderDialog();
		} else if (v.getId() == indicatorsBtn.getId()) {
			intent.setClass(this, IndicatorsView.class);
			startActivityForResult(intent, 0);
		}

	}

	/**
	 * A callback for the view.
	 * 
	 * Called when a touch screen event was dispatched to this view.
	 * 
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return mDetector.onTouchEvent(event);
	}

	/**
	 * When the configuration does not report an orientation, the display size decides. For
	 * example, 480x800 is portrait, 800x480 landscape, and equal sides square.
	 */
	public int getScreenOrientation() {
		Display display = getWindowManager().getDefaultDisplay();
		Configuration config = getResources().getConfiguration();
		int orientation = config.orientation;

		if (orientation == Configuration.ORIENTATION_UNDEFINED) {
			if (display.getWidth() == display.getHeight()) {
				orientation = Configuration.ORIENTATION_SQUARE;
			} else {
				if (display.getWidth() < display.getHeight()) {
					orientation = Configuration.ORIENTATION_PORTRAIT;
				} else {
					orientation = Configuration.ORIENTATION_LANDSCAPE;
				}
			}
		}
		return orientation;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Switches the layout and redraws from the candles already held, with no new fetch, in the
		// same order getChartData uses.
		isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
		Log.e("onConfigurationChanged", Boolean.toString(isLandscape));
		if (isLandscape) {

			upPanel.setVisibility(View.GONE);
			btnPanel.setVisibility(View.GONE);
			hHeader.setVisibility(View.VISIBLE);
			zoomControls.setVisibility(View.GONE);
			zoomIn.setVisibility(View.VISIBLE);
			zoomOut.setVisibility(View.VISIBLE);

		} else {

			upPanel.setVisibility(View.VISIBLE);
			btnPanel.setVisibility(View.VISIBLE);
			hHeader.setVisibility(View.GONE);
			zoomControls.setVisibility(View.VISIBLE);
			zoomIn.setVisibility(View.GONE);
			zoomOut.setVisibility(View.GONE);
		}
		resetSeries();
		drawChart();
		mainChartArea.getDefaultYAxis().getCustomLabels().clear();
		if (isLandscape) {
			drawRate(_pair.getCloseRate(1));
		}
		drawIndicators(Indicator.INDICATOR_LIST);
		resetCharts();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * All series are cleared, the level lines emptied and the five fixed series re-added in order.
	 */
	private void resetSeries() {
		// Indicator series are dropped here, so drawIndicators must run afterwards for them to
		// show.
		chartView.getSeries().clear();
		indicatorMinChartSeries.getPoints().clear();
		indicatorMaxChartSeries.getPoints().clear();
		indicatorNullChartSeries.getPoints().clear();
		chartView.getSeries().add(mainChartSeries);
		chartView.getSeries().add(rateChartSeries);
		chartView.getSeries().add(indicatorMinChartSeries);
		chartView.getSeries().add(indicatorMaxChartSeries);
		chartView.getSeries().add(indicatorNullChartSeries);
	}

	/**
	 * For example, from 1, zooming in gives 0.5, then 0.25, down to the 0.05 floor; zooming out
	 * from 0.5 gives 1, and nothing goes past 1.
	 */
	private void mulZoomAll(double mult) {
		cur_zoom *= mult;
		cur_zoom = validateFactor(cur_zoom);
		zoomToFactorAll(cur_zoom);
		fixYScale();

	}

	/**
	 * Clamps a factor to the range [0.05, 1]. NaN, for example from a 0/0 pinch ratio, becomes 1.
	 */
	private double validateFactor(double factor) {
		double retVal;
		if (isLandscape) {
			retVal = Math.max(Math.min(factor, 1), 0.05);
		} else {
			retVal = Math.max(Math.min(factor, 1), 0.05);
		}
		return Double.isNaN(retVal) ? 1 : retVal;
	}

	/**
	 * Applies the same factor to every area so the indicator area stays aligned with the price
	 * chart. It records last_zoom but leaves cur_zoom alone.
	 */
	public void zoomToFactorAll(double scale) {
		scale = validateFactor(scale);
		for (ChartArea a : chartView.getAreas()) {
			a.getDefaultXAxis().getScale().zoomToFactor(scale);
		}
		last_zoom = scale;
	}

	private void setXZoomPositionAll(double d) {
		for (ChartArea a : chartView.getAreas()) {
			a.getDefaultXAxis().getScale().setZoomPosition(d);
		}
	}

	/**
	 * Fits each area's y range to the points in the visible x window. The rate and level series
	 * are skipped so they do not widen the range. The scan stops at the first point past the
	 * visible maximum because points are added in x order, and the maximum starts at 0, so the
	 * upper bound is never below 0.
	 */
	private void fixYScale() {

		double minChart = Double.MAX_VALUE;
		double maxChart = 0;
		double minIndicator = Double.MAX_VALUE;
		double maxIndicator = 0;
		for (ChartSeries series : chartView.getSeries()) {
			if (series.equals(rateChartSeries)
					|| series.equals(indicatorMinChartSeries)
					|| series.equals(indicatorMaxChartSeries)
					|| series.equals(indicatorNullChartSeries)) {

				continue;
			}
			boolean isMainArea = series.getArea().equals(mainAreaName);
			ChartArea area = isMainArea ? mainChartArea : indicatorsChartArea;
			int minVisible = (int) mainChartArea.getDefaultXAxis().getScale()
					.getVisibleMinimum();

			int maxVisible = (int) area.getDefaultXAxis().getScale()
					.getVisibleMaximum();
			for (int i = 0; i < series.getPoints().size(); i++) {
				ChartPoint point = series.getPoints().get(i);
				if (point != null && !(point.getX() < (minVisible + 1))) {
					if (point.getX() > maxVisible) {
						break;
					}
					double[] vals = point.getY();

					for (int j = 0; j < vals.length; j++) {
						if (isMainArea) {

							if (vals[j] < minChart) {
								minChart = vals[j];
							}
							if (vals[j] > maxChart) {
								maxChart = vals[j];
							}

						} else {

							if (vals[j] < minIndicator) {
								minIndicator = vals[j];
							}
							if (vals[j] > maxIndicator) {
								maxIndicator = vals[j];
							}

						}

					}

				}
			}
		}
		mainChartArea.getDefaultYAxis().getScale().setMinimum(minChart);
		mainChartArea.getDefaultYAxis().getScale().setMaximum(maxChart);
		indicatorsChartArea.getDefaultYAxis().getScale()
				.setMinimum(minIndicator);
		indicatorsChartArea.getDefaultYAxis().getScale()
				.setMaximum(maxIndicator);
		// Digits before the decimal point of the indicator maximum. For example, 250 gives log10 =
		// 2.39, so 3 digits; values below 10, including fractions, give 1.
		int intDigits = ((int) (Math.log(maxIndicator) / Math.log(10))) + 1;
		if (intDigits < 1)
		{
			intDigits = 1;
		}
		// The indicator scale gets one decimal more than the rate format, minus its integer digits
		// and one more when values go negative. For example, 4 rate decimals and 3 integer digits
		// give 2.
		int fractDigits = yAxysFormat.getMinimumFractionDigits() + 1 - intDigits;
		if(minIndicator < 0)
		{
			fractDigits--;
		}
		yAxysIndicatorFormat.setMinimumIntegerDigits(intDigits);
		yAxysIndicatorFormat.setMinimumFractionDigits(fractDigits);
		indicatorsChartArea.getDefaultYAxis().setFormat(yAxysIndicatorFormat);
	}

	/**
	 * Single-touch gesture handling: horizontal panning of the charts.
	 */
	public class OldDetector extends VersionedGestureDetector {
		/**
		 * startX of -1 means no drag is in progress; a drag starts only when the chart is zoomed
		 * in.
		 */
		protected float startX = -1;
		protected float endX = -1;
		protected double minVisibleX = 0;
		protected double maxVisibleX = 0;
		protected double startDist;
		protected double endDist;

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				singleDownAction(event);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				singleMoveAction(event);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				upAction();
			}

			return true;
		}

		protected void singleDownAction(MotionEvent event) {
			minVisibleX = mainChartArea.getDefaultXAxis().getScale()
					.getVisibleMinimum();
			maxVisibleX = mainChartArea.getDefaultXAxis().getScale()
					.getVisibleMaximum();
			// Dragging is enabled only when the visible window does not already cover the full
			// range 0 to candles.size()+5.
			if (minVisibleX > 0 || maxVisibleX < candles.size() + 5) {
				startX = event.getX();
			}

		}

		protected void singleMoveAction(MotionEvent event) {
			if (startX >= 0) {
				endX = event.getX();
				// The drag is measured as a share of the view width and applied to the visible x
				// span. For example, a 100 px drag on a 1000 px view is 10%; with 20 candles
				// visible, the window moves 2 candles from where it started.
				float dragPercent = (startX - endX) / chartView.getWidth() * 100;
				double to = mainChartArea.getDefaultXAxis().getScale()
						.getVisibleSize() / 100;
				to *= dragPercent;
				to += minVisibleX;
				setXZoomPositionAll(to);
			}

		}

		/**
		 * Ends a gesture: clears the drag and pinch state, refits the y range and carries any
		 * pinch zoom into cur_zoom for the buttons.
		 */
		protected void upAction() {
			startX = -1;
			endX = -1;
			minVisibleX = 0;
			maxVisibleX = 0;
			startDist = 0;
			endDist = 0;
			fixYScale();
			cur_zoom = last_zoom;
		}

	}

	/**
	 * Adds two-finger pinch zoom; when a pointer goes up, dragging re-anchors at the current
	 * window so the remaining finger keeps panning.
	 */
	public class NewDetector extends OldDetector {
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (event.getPointerCount() == 1) {
					singleDownAction(event);
				}

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (event.getPointerCount() == 1) {
					singleMoveAction(event);
				} else {
					multiMoveAction(event);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				upAction();
			} else if (event.getAction() == MotionEvent.ACTION_POINTER_UP) {
				singleDownAction(event);
			} else if (event.getAction() == 262) {
				singleDownAction(event);
			}
			return true;
		}

		/**
		 * The finger distance is taken on the first two-finger move, and the zoom scales cur_zoom
		 * by start distance over current distance. For example, with cur_zoom 0.5, spreading from
		 * 200 px to 400 px gives 0.25, which zooms in.
		 */
		private void multiMoveAction(MotionEvent event) {
			endDist = event.getX(0) - event.getX(1);

			if (startDist == 0) {
				startDist = endDist;
				Log.d("ACTION_MOVE", "startDist = " + startDist);
			}
			Log.d("ACTION_MOVE", "endDist = " + endDist);
			zoomToFactorAll(cur_zoom * startDist / endDist);

		}
	}

}

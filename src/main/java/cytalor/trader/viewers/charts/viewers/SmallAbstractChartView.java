/*
 * Base Android view for compact price charts. setCandleList stores a candle list, records its rate
 * range and time range, and schedules a redraw. On the first onDraw, the plot rectangle and label
 * spacing are derived from the view's measured size and the width of the current pair's sell rate
 * text. Every draw then paints the border, the subclass's drawChart output, a line at the last
 * close, time labels along the bottom and rate labels on the right. Subclasses map rates to pixels
 * with calculateY inside _chartRegion and lock the candle list while iterating it, as this class
 * does.
 */
package cytalor.trader.viewers.charts.viewers;

import cytalor.api.interfaces.Candle;
import cytalor.api.interfaces.CandleList;
import cytalor.api.interfaces.Pair;
import cytalor.trader.viewers.AbstractActivity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

abstract class SmallAbstractChartView extends View {
	final AbstractActivity _parent;
	private static int timeTextXStart = 5;
	private static int chartBorderStartX = 5;

	private static int chartBorderStartY = 5;

	static int chartBottomSpace = 30;

	private static int textSize = 10;

	/**
	 * Baseline of the first rate label, 11 px with the 10 px text size.
	 */
	private static int rateTextYStart = 2 + textSize - 1;

	/**
	 * Half a text height; _chartRegion is inset by this many pixels at top and bottom inside the
	 * border rectangle.
	 */
	static int chartTopBottomLineY = textSize / 2;
	/**
	 * Vertical offset of the time labels, set with the other layout values on the first onDraw.
	 */
	private int timeTextYStart;
	protected int chartRightSpace;
	/**
	 * Volatile, and also the lock object for the range scans here and for the subclasses' drawing
	 * loops.
	 */
	volatile CandleList _candleList = null;
	/**
	 * Both ranges are recomputed only in setCandleList; canDraw treats a null rate range as
	 * nothing to draw.
	 */
	DoubleMaxMin _maxAndMinRates = null;
	DateMaxMin _maxAndMinDates = null;
	final Paint _paint = new Paint();
	/**
	 * Built lazily in onDraw; its width and height drive the later layout computations.
	 */
	protected Rect _chartBorderRect;
	Region _chartRegion;
	protected int timeTextXStep;
	/**
	 * Set by drawX on each draw and read by subclass overrides that add further label lines.
	 */
	protected Date dateX1;
	protected Date dateX2;
	protected Date dateX3;
	protected Date dateX4;

	protected long diffDate;
	protected Date startDate;
	protected Date endDate;
	private final Rect _topYRect = new Rect();
	private final Rect _bottomYRect = new Rect();
	private final Rect _currYRect = new Rect();
	public SmallAbstractChartView(AbstractActivity parent) {
		super(parent);
		_parent = parent;
		setFocusable(true);
		_paint.setAntiAlias(true);
		_paint.setTextSize(textSize);
		_paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Scans every candle under the list lock, keeping the highest high and lowest low; with no
	 * candles the starting values are returned unchanged.
	 */
	private DoubleMaxMin getMaxMinRates() {
		double max = Double.MIN_VALUE;
		double min = Double.MAX_VALUE;
		synchronized (_candleList) {
			Enumeration<Candle> enumeration = _candleList.getEnumeration();
			while (enumeration.hasMoreElements()) {
				Candle candle = enumeration.nextElement();
				double currHigh = candle.getHigh();
				double currLow = candle.getLow();
				if (currHigh > max)
					max = currHigh;
				if (currLow < min)
					min = currLow;
			}
			return new DoubleMaxMin(max, min);
		}
	}

	/**
	 * An empty list yields the current time for both ends; otherwise the first and last candle
	 * times are passed, in that order, to the (max, min) constructor.
	 */
	private DateMaxMin getMaxMinDates() {
		synchronized (_candleList) {
			DateMaxMin min;
			if (_candleList.getCount() == 0) {
				min = new DateMaxMin(Calendar.getInstance().getTime(), Calendar
						.getInstance().getTime());
			} else {
				min = new DateMaxMin(_candleList.getFirst().getTime(),
						_candleList.getLast().getTime());
			}
			return min;
		}
	}

	/**
	 * Both range scans read the newly stored list, so the assignment must come first;
	 * postInvalidate can be called off the UI thread and triggers onDraw afterwards.
	 */
	public void setCandleList(CandleList list) {
		_candleList = list;
		_maxAndMinRates = getMaxMinRates();
		_maxAndMinDates = getMaxMinDates();
		postInvalidate();
	}

	/**
	 * Draws only the bottom and right edges, each running 5 px past the corner, then leaves the
	 * paint white for the next drawing step.
	 */
	private void drawChartBorderRect(Canvas canvas, Rect rect) {
		_paint.setColor(Color.rgb(81, 83, 134));
		canvas.drawLine(chartBorderStartX,
				chartBorderStartY + rect.height(), chartBorderStartX + rect.width() + 5,
				chartBorderStartY + rect.height(), _paint);
		canvas.drawLine(chartBorderStartX + rect.width(), chartBorderStartY,
				chartBorderStartX + rect.width(), chartBorderStartY + rect.height() + 5, _paint);
		_paint.setColor(Color.WHITE);
	}

	private void drawYRects(Canvas canvas, int currRatePos, int ratesCount,
			String rateStr) {
		canvas.save();
		int tmpWidth = getStringLensInPx(rateStr);
		int tmpAddHeight = textSize / 2 - 2;
		canvas.translate(chartBorderStartX + _chartBorderRect.width(), 0);
		_topYRect.set(0, textSize * 0 + tmpAddHeight, tmpWidth, textSize * 1
				+ tmpAddHeight);
		_bottomYRect.set(0, textSize * (ratesCount - 1) + tmpAddHeight,
				tmpWidth, textSize * (ratesCount + 0) + tmpAddHeight);
		_currYRect.set(0, textSize * (currRatePos + 0) + tmpAddHeight,
				tmpWidth, textSize * (currRatePos + 1) + tmpAddHeight);
		if (currRatePos != 0) {
			_paint.setColor(Color.BLUE);
			_paint.setAlpha(90);
			canvas.drawRect(_topYRect, _paint);
		}

		if (currRatePos != ratesCount - 1) {
			_paint.setColor(Color.RED);
			_paint.setAlpha(90);
			canvas.drawRect(_bottomYRect, _paint);
		}
		_paint.setColor(Color.GREEN);
		_paint.setAlpha(90);
		canvas.drawRect(_currYRect, _paint);
		canvas.restore();
	}

	/**
	 * Gate for every drawing step: a list must have been set, which also produces the rate range.
	 */
	boolean canDraw() {
		return _candleList != null && _maxAndMinRates != null;
	}

	/**
	 * The list must be non-empty, since the first and last candles are read. The time span is
	 * split into quarters and the three inner points are labelled: a 4 h span gives a diffDate of
	 * 1 h and labels at start plus 1, 2 and 3 h. Labels sit at x = 1, 2 and 3 timeTextXStep, each
	 * with a tick from y -8 to -12. The translation is left in place for overriding subclasses;
	 * onDraw restores the canvas.
	 */
	protected void drawX(Canvas canvas) {
		if (canDraw()) {
			_paint.setColor(Color.WHITE);
			canvas.translate(timeTextXStart, timeTextYStart);
			startDate = _candleList.getFirst().getTime();
			endDate = _candleList.getLast().getTime();
			diffDate = (endDate.getTime() - startDate.getTime()) / 4;
			dateX1 = new Date(startDate.getTime() + 1 * diffDate);
			dateX2 = new Date(startDate.getTime() + 2 * diffDate);
			dateX3 = new Date(startDate.getTime() + 3 * diffDate);
			SimpleDateFormat s = new SimpleDateFormat("hh:mm a");

			canvas.drawLine(1 * timeTextXStep, -8, 1 * timeTextXStep, -12,
					_paint);
			canvas.drawText(s.format(dateX1), 		 1* timeTextXStep, 0,
					_paint);
			canvas.drawLine(2 * timeTextXStep, -8, 2 * timeTextXStep, -12,
					_paint);
			canvas.drawText(s.format(dateX2), 		 2* timeTextXStep, 0,
					_paint);
			canvas.drawLine(3 * timeTextXStep, -8, 3 * timeTextXStep, -12,
					_paint);
			canvas.drawText(s.format(dateX3), 		3* timeTextXStep, 0,
					_paint);
		}
	}

	/**
	 * Divides the border height into text-height rows, row i standing for max minus i times
	 * ratesStep, so row 0 is the top of the range and the last row its bottom.
	 */
	private void drawY(Canvas canvas) {
		if (canDraw()) {
			canvas.save();
			_paint.setColor(Color.WHITE);
			// With a 100 px border and 10 px text, ratesCount is 10, and a 0.009 range gives a
			// step of 0.001.
			int ratesCount = _chartBorderRect.height() / textSize;
			double ratesStep = (_maxAndMinRates.getMax() - _maxAndMinRates
					.getMin())
					/ (ratesCount - 1);
			double lastPosDiff = Double.MAX_VALUE;
			String rateStr = null;
			// Because j counts up from 0 and resets on each label, labels fall on rows step,
			// 2*step+1 and so on; with 10 rows step is 2, giving rows 2, 5 and 8. Below 4 rows
			// step is 0 and every row is labelled.
			int step = ratesCount / 4, j = 0;
			for (int i = 0; i < ratesCount; i++) {
				double currRate = _maxAndMinRates.getMax()
						- i * ratesStep;
				double newPosDiff = Math.abs(currRate
						- _candleList.getLast().getClose());
				if (newPosDiff < lastPosDiff) {
					lastPosDiff = newPosDiff;
				}
				String newRateStr = getPair().rateToString(currRate);
				// The translation to the label column is applied once, on the first row, and
				// undone by the final restore.
				if (rateStr == null) {
					rateStr = newRateStr;
					canvas.translate(chartBorderStartX
							+ _chartBorderRect.width() + chartRightSpace / 2,
							rateTextYStart);
				}
				// only every step-th rate gets a label and a grid line
				if (j == step) {
					j = 0;
				canvas.drawText(newRateStr, 0, textSize * i, _paint);
					_paint.setColor(Color.rgb(81, 83, 134));
					// The grid line runs leftwards from the label column across the border width,
					// half a text height above the label's baseline.
					canvas.drawLine(-chartRightSpace / 2,
							textSize * i - textSize / 2, - chartRightSpace / 2 - _chartBorderRect.width(),
							textSize * i - textSize / 2, _paint);
					
					_paint.setColor(Color.WHITE);
				
				} else
					j++;
			}

			canvas.restore();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Layout is computed once, on the first draw, from the measured size, and kept for later
		// draws.
		if(_chartBorderRect == null) {
			_chartBorderRect = new Rect();
			_paint.getTextBounds(getPair().getSellRateString(), 0,
					getPair().getSellRateString().length(), _chartBorderRect);
			// The right margin is the sell rate text width plus two average character widths: a
			// 6-character string 30 px wide gives 30 + 30/6*2 = 40 px, using integer division.
			chartRightSpace = _chartBorderRect.width()
					+ _chartBorderRect.width()
					/ getPair().getSellRateString().length() * 2;
			// The border runs from (5, 5) to the measured width less the right margin and the
			// measured height less the bottom space, each offset by 5.
			_chartBorderRect.set(
					chartBorderStartX,
					chartBorderStartY,
					chartBorderStartX + getMeasuredWidth() - chartRightSpace,
					chartBorderStartY + getMeasuredHeight() - chartBottomSpace);
			// A quarter of the border width, so drawX's labels at 1 to 3 steps fall on the inner
			// quarter marks.
			timeTextXStep = _chartBorderRect.width() / 4 
			;
			timeTextYStart = _chartBorderRect.height()
					+ chartBottomSpace - 15; 
		}
		if(_chartRegion == null)
			_chartRegion = new Region(chartBorderStartX, chartBorderStartY
					+ chartTopBottomLineY, chartBorderStartX
					+ _chartBorderRect.width(), chartBorderStartY
					+ _chartBorderRect.height() - chartTopBottomLineY);
		// Each step is wrapped in save/restore because drawChart, the close line and drawX
		// translate the canvas without undoing it; drawY restores its own changes.
		canvas.save();
		drawChartBorderRect(canvas, _chartBorderRect);
		canvas.restore();
		canvas.save();
		drawChart(canvas);
		canvas.restore();
		canvas.save();
		drowChartVerticalLines(canvas);
		canvas.restore();
		canvas.save();
		drawX(canvas);
		canvas.restore();
		drawY(canvas);
	}

	abstract void drawChart(Canvas canvas);

	/**
	 * Maps a rate linearly onto _chartRegion's height, with the maximum at 0 and the minimum at
	 * the bottom: a range of 1.0 to 1.2, a rate of 1.15 and a height of 80 give (1 - 0.75) * 80 =
	 * 20.
	 */
	float calculateY(DoubleMaxMin maxAndMin, double rate) {
		return (float) ((1 - ((rate - maxAndMin.getMin()) / (maxAndMin.getMax() - maxAndMin
				.getMin()))) * _chartRegion.getHeight());
	}

	float calculateX(DateMaxMin maxAndMin, Date time) {
		return 0;

	}

	/**
	 * Draws a 2 px horizontal line across the chart region at the last candle's close, then resets
	 * the stroke width to 0 (hairline).
	 */
	private void drowChartVerticalLines(Canvas canvas) {
		if (canDraw()) {
			canvas.translate(_chartRegion.getX1(), _chartRegion.getY1());
			_paint.setColor(Color.rgb(81, 83, 134));
			long lineY = Math.round(calculateY(_maxAndMinRates, _candleList
					.getLast().getClose()));
			_paint.setStrokeWidth(2);
			canvas.drawLine(0, lineY, _chartRegion.getWidth(), lineY, _paint);
			_paint.setStrokeWidth(0);

		}
	}

	/**
	 * Current trading pair from the parent activity's service; it supplies the sell rate string
	 * for layout and the rate formatting for labels.
	 */
	private Pair getPair() {
		return _parent.getService().getCurrentPair();
	}

	private int getStringLensInPx(String str) {
		return (str.length() - (getPair().getPrecision() < 1 ? 1 : 0)) * 10;
	}

	/**
	 * Immutable pair of times; the rate counterpart follows.
	 */
	static class DateMaxMin {
		private final Date _max;
		private final Date _min;

		DateMaxMin(Date max, Date min) {
			_max = max;
			_min = min;
		}

		Date getMax() {
			return _max;
		}

		Date getMin() {
			return _min;
		}
	}

	static class DoubleMaxMin {
		private final double _max;
		private final double _min;

		DoubleMaxMin(double max, double min) {
			_max = max;
			_min = min;
		}

		double getMax() {
			return _max;
		}

		double getMin() {
			return _min;
		}
	}

	/**
	 * Box stored by its corners, with width and height as plain differences, so sizes are positive
	 * only when x1 < x2 and y1 < y2.
	 */
	static class Region {
		private int _x1;
		private int _y1;
		private int _x2;
		private int _y2 = 0;

		Region(int x1, int y1, int x2, int y2) {
			_x1 = x1;
			_x2 = x2;
			_y1 = y1;
			_y2 = y2;
		}

		int getWidth() {
			return _x2 - _x1;
		}

		int getHeight() {
			return _y2 - _y1;
		}

		int getX1() {
			return _x1;
		}

		int getX2() {
			return _x2;
		}

		int getY1() {
			return _y1;
		}

		int getY2() {
			return _y2;
		}
	}
}

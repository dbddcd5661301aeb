/*
 * Candlestick chart: each candle gets an equal horizontal slot inside the region set up by the
 * base view. Within the slot it draws a rounded body between open and close and a vertical wick
 * from high to low at the slot centre. The bottom axis adds a date line under the base class's
 * time labels.
 */
package cytalor.trader.viewers.charts.viewers;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.AbstractActivity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import java.text.SimpleDateFormat;
import java.util.Enumeration;

public class SmallBarChartView extends SmallAbstractChartView {
	private final RectF _chartBar = new RectF();

	public SmallBarChartView(AbstractActivity parent) {
		super(parent);
	}

	@Override
	void drawChart(Canvas canvas) {
		if (canDraw()) {
			canvas.translate(_chartRegion.getX1(), _chartRegion.getY1());
			synchronized (_candleList) {
				// Slots share width + 1 px: a width of 99 with 20 candles gives 5 px slots, so
				// candle 3 spans x 15 to 20 with its wick at 17.5.
				float xStep = (float) (_chartBorderRect.width() + 1)
						/ _candleList.getCount();
				int pos = 0;
				Enumeration<Candle> enumeration = _candleList.getEnumeration();
				while (enumeration.hasMoreElements()) {
					Candle candle = enumeration.nextElement();
					int YOpen = Math.round(calculateY(_maxAndMinRates, candle
							.getOpen()));
					int YClose = Math.round(calculateY(_maxAndMinRates, candle
							.getClose()));
					_chartBar.set(
							Math.round((pos + 0) * xStep) + 0,
							Math.min(YOpen, YClose),
							Math.round((pos + 1) * xStep) + 0,
							Math.max(YOpen, YClose));
					float startX = (pos + 0) * xStep + xStep / 2;
					// Y grows downward, so YOpen > YClose means the close lies above the open on
					// screen, which picks green; otherwise the candle is red.
					_paint.setColor(YOpen > YClose ? Color.rgb(93, 142, 25)
							: Color.rgb(214, 39, 28));
					canvas.drawLine(startX, Math.round(calculateY(
							_maxAndMinRates, candle.getHigh())), startX, Math
							.round(calculateY(_maxAndMinRates, candle.getLow())),
							_paint);
					canvas.drawRoundRect(_chartBar, 2, 2, _paint);
					pos++;
				}
			}

		}
	}
	@Override
	protected void drawX(Canvas canvas) {
		if(canDraw()) {
			// Relies on the translation super.drawX leaves in place and on its dateX1 to dateX3
			// values, placing each date 10 px below its time.
			super.drawX(canvas);
			SimpleDateFormat s = new SimpleDateFormat("dd/MM/yy");
			canvas.drawText(s.format(dateX1), 		 1* timeTextXStep, 10,
					_paint);
			canvas.drawText(s.format(dateX2), 		 2* timeTextXStep, 10,
					_paint);
			canvas.drawText(s.format(dateX3), 		3* timeTextXStep, 10,
					_paint);
			
		}
	}
}

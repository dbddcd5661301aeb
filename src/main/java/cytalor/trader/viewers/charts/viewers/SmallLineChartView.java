/*
 * Line chart of closing prices: consecutive closes are joined with red segments spread evenly
 * across the region prepared by the base view.
 */
package cytalor.trader.viewers.charts.viewers;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.AbstractActivity;

import android.graphics.Canvas;
import android.graphics.Color;

import java.util.Enumeration;

public class SmallLineChartView extends SmallAbstractChartView {

	public SmallLineChartView(AbstractActivity parent) {
		super(parent);
	}

	@Override
	void drawChart(Canvas canvas) {
		if (canDraw()) {
			canvas.translate(_chartRegion.getX1(), _chartRegion.getY1());
			synchronized (_candleList) {
				float xStep = (float) (_chartBorderRect.width() + 1)
						/ (_candleList.getCount() - 1);
				float currX = -1, currY = -1;
				Enumeration<Candle> enumeration = _candleList.getEnumeration();
				while (enumeration.hasMoreElements()) {
					Candle candle = enumeration.nextElement();
					// The -1 sentinel marks the first candle, which only seeds the start point, so
					// a one-candle list draws nothing.
					if (currX == -1) {
						currX = 0;
						currY = calculateY(_maxAndMinRates, candle.getClose());
						continue;
					}
					float nextX = currX + xStep;
					float nextY = calculateY(_maxAndMinRates, candle.getClose());
					_paint.setColor(Color.RED);
					canvas.drawLine(Math.round(currX), Math.round(currY), Math
							.round(nextX), Math.round(nextY), _paint);
					currX = nextX;
					currY = nextY;
				}
			}

		}
	}
}

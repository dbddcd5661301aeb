/*
 * Draws each candle inside the shared plot area as a black vertical line from its high to its low,
 * with a rounded box over it spanning open and close. The box is blue when close is above open and
 * red otherwise. Candles sit side by side in list order, each with an equal share of the 241 px
 * width.
 */
package cytalor.trader.viewers.charts.viewers;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.AbstractActivity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import java.util.Enumeration;

public class BarChartView extends AbstractChartView
{
    private final RectF _chartBar = new RectF();

    public BarChartView(AbstractActivity parent)
	{
        super(parent);
	}

    void drawChart(Canvas canvas)
    {
        if(canDraw())
        {
            canvas.translate(_chartRegion.getX1(), _chartRegion.getY1());

            synchronized (_candleList)
            {
                // For example, 60 candles give 241 / 60 ≈ 4.02 px each; candle 10 spans x
                // round(40.2) = 40 to round(44.2) = 44, and its vertical line sits at ≈42.2.
                float xStep = (float) (chartBorderWidth + 1) / _candleList.getCount();

                int pos = 0;

                Enumeration<Candle> enumeration = _candleList.getEnumeration();

                while (enumeration.hasMoreElements())
                {
                    Candle candle = enumeration.nextElement();

                    int YOpen = Math.round(calculateY(_maxAndMinRates, candle.getOpen()));
                    int YClose = Math.round(calculateY(_maxAndMinRates, candle.getClose()));

                    // y grows downward, so the top of the box is the smaller of the two mapped
                    // values; a higher close therefore gives YOpen > YClose and a blue box.
                    _chartBar.set(Math.round((pos + 0) * xStep) + 0, Math.min(YOpen, YClose),
                            Math.round((pos + 1) * xStep) + 0, Math.max(YOpen, YClose));

                    float startX = (pos + 0) * xStep + xStep / 2;

                    _paint.setColor(Color.BLACK);

                    //draw "stick"
                    canvas.drawLine(startX, Math.round(calculateY(_maxAndMinRates, candle.getHigh())),
                            startX, Math.round(calculateY(_maxAndMinRates, candle.getLow())),
                            _paint);

                    //draw "bar"
                    _paint.setColor(YOpen > YClose ? Color.BLUE : Color.RED);
                    canvas.drawRoundRect(_chartBar, 2, 2, _paint);

                    pos++;
                }
            }
        }
    }
}

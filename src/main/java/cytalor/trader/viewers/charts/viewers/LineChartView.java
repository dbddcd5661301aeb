/*
 * Draws the closing prices as a connected line across the shared plot area, with the first close
 * at x 0 and the last at x 241. Each segment is blue when the close rose and red when it fell or
 * stayed level. The previous point is carried along while the candles are walked under the list's
 * lock.
 */
package cytalor.trader.viewers.charts.viewers;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.AbstractActivity;

import android.graphics.Canvas;
import android.graphics.Color;

import java.util.Enumeration;

public class LineChartView extends AbstractChartView
{
    public LineChartView(AbstractActivity parent)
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
                // Dividing by count - 1 makes the gaps fill the width; e.g. 5 candles give 241 / 4
                // = 60.25 px steps, with points at 0, 60.25, 120.5, 180.75 and 241.
                float xStep = (float) (chartBorderWidth + 1) / (_candleList.getCount() - 1);

                // -1 marks that no point has been seen yet; real x values start at 0, so the first
                // candle only sets the starting point.
                float currX = -1;
                float currY = -1;

                Enumeration<Candle> enumeration = _candleList.getEnumeration();

                while (enumeration.hasMoreElements())
                {
                    Candle candle = enumeration.nextElement();

                    if(currX == -1)
                    {
                        currX = 0;
                        currY = calculateY(_maxAndMinRates, candle.getClose());
                    }
                    else
                    {
                        float nextX = currX + xStep;
                        float nextY = calculateY(_maxAndMinRates, candle.getClose());

                        // A smaller y means a higher price, so blue marks a rising close.
                        _paint.setColor(nextY < currY ? Color.BLUE : Color.RED);

                        canvas.drawLine(Math.round(currX), Math.round(currY), Math.round(nextX), Math.round(nextY), _paint);

                        currX = nextX;
                        currY = nextY;
                    }
                }
            }
        }
    }            
}

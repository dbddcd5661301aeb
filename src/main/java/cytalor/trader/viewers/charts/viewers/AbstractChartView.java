/*
 * Base Android view that draws a price chart from a candle list. setCandleList stores the list,
 * scans it for the highest high and lowest low, and schedules a redraw. onDraw then paints a gray
 * background, a white chart box and the subclass's drawChart output. Next come yellow lines for
 * the last close and the plot's top and bottom, four time labels under the box, and a column of
 * rate labels to its right with highlighted rows. Each drawing step checks canDraw, loops over the
 * candles synchronize on the list object, and prices become pixel heights through calculateY
 * against the shared static _chartRegion.
 */
package cytalor.trader.viewers.charts.viewers;

import cytalor.api.interfaces.Candle;
import cytalor.api.interfaces.CandleList;
import cytalor.api.interfaces.Pair;
import cytalor.trader.GuiUtils;
import cytalor.trader.viewers.AbstractActivity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.util.Date;
import java.util.Enumeration;

abstract class AbstractChartView extends View
{
    /**
     * Time labels start at (20, 345), below the box bottom at 5 + 320 = 325, and are spaced 70 px
     * apart.
     */
    private static int timeTextXStart = 20;
    private static int timeTextYStart = 345;
    private static int timeTextXStep = 70;
    private static int chartBorderStartX = 5;
    private static int chartBorderStartY = 5;
    static int chartBorderWidth = 240;
    static int chartBorderHeight = 320;
    private static int textSize = 16;
    private static int rateTextYStart = 20;
    /**
     * Half the text size, 8 px; the plot region is inset by this amount at the top and bottom of
     * the box.
     */
    static int chartTopBottomLineY = textSize / 2;
    /**
     * Plot area shared by all chart views: x 5 to 245 and y 13 to 317, so width 240 and height
     * 304; drawChart and the line drawing translate to its top-left corner before drawing.
     */
    static Region _chartRegion = new Region(chartBorderStartX, chartBorderStartY + chartTopBottomLineY,
                                     chartBorderStartX + chartBorderWidth,
                                     chartBorderStartY + chartBorderHeight - chartTopBottomLineY);
    /**
     * volatile so that a list set from another thread is seen by onDraw; setCandleList uses
     * postInvalidate, which may be called from any thread.
     */
    volatile CandleList _candleList = null;
    /**
     * Highest high and lowest low of _candleList, recomputed whenever the list is replaced;
     * calculateY maps prices against it.
     */
    DoubleMaxMin _maxAndMinRates = null;
    final Paint _paint = new Paint();
    private final Rect _chartBorderRect = new Rect();
    private final Rect _topYRect = new Rect();
    private final Rect _bottomYRect = new Rect();

    private final Rect _currYRect = new Rect();

    /**
     * Activity whose service supplies the current pair, used to format rates and to read their
     * precision.
     */
    final AbstractActivity _parent;

    public AbstractChartView(AbstractActivity parent)
    {
        super(parent);
        _parent = parent;

        this.setFocusable(true);
        _paint.setAntiAlias(true);
        _paint.setTextSize(textSize);
        _paint.setTextAlign(Paint.Align.CENTER);
        _chartBorderRect.set(chartBorderStartX, chartBorderStartY,
                            chartBorderStartX + chartBorderWidth, chartBorderStartY + chartBorderHeight);
     }

    /**
     * Single pass over all candles while holding the list's lock; e.g. highs 1.21 and 1.25 with
     * lows 1.18 and 1.20 give max 1.25 and min 1.18. An empty list leaves the starting values
     * Double.MIN_VALUE and Double.MAX_VALUE in the result.
     */
    private DoubleMaxMin getMaxMinRates()
    {
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;

        synchronized (_candleList)
        {
            Enumeration<Candle> enumeration = _candleList.getEnumeration();

            while (enumeration.hasMoreElements())
            {
                Candle candle = enumeration.nextElement();

                double currHigh = candle.getHigh();
                double currLow = candle.getLow();

                if(currHigh > max)
                {
                    max = currHigh;
                }

                if(currLow < min)
                {
                    min = currLow;
                }
            }
            return new DoubleMaxMin(max, min);
        }

    }

    /**
     * The range is computed from the new list before postInvalidate schedules onDraw, so the next
     * draw maps prices against it.
     */
    public void setCandleList(CandleList list)
    {
        _candleList = list;
        _maxAndMinRates = getMaxMinRates();
        this.postInvalidate();
    }

    private void drawChartBorderRect(Canvas canvas, Rect rect)
    {
        _paint.setColor(Color.WHITE);

        canvas.drawRect(rect, _paint);
    }

    /**
     * Highlights rows of the rate column. Rows are 16 px tall and offset by 6 px, so row i spans y
     * 16i+6 to 16i+22, around the label baseline 20+16i that drawY uses; with 20 rows the bottom
     * row spans 310 to 326. The top row is blue unless it is the current row, the bottom row red
     * on the same rule, and the current row is always green and drawn last. The width comes from
     * the top label's estimated length.
     */
    private void drawYRects(Canvas canvas, int currRatePos, int ratesCount, String rateStr)
    {
        canvas.save();
        int tmpWidth = getStringLensInPx(rateStr);
        int tmpAddHeight = textSize / 2 -2;

        canvas.translate(chartBorderStartX + chartBorderWidth, 0);
        //Rate str pad (top)
        _topYRect.set(0, textSize * 0 + tmpAddHeight,
                    tmpWidth, textSize * 1 + tmpAddHeight);

        //Rate str pad (bottom)
        _bottomYRect.set(0, textSize * (ratesCount - 1) + tmpAddHeight,
                        tmpWidth, textSize * (ratesCount + 0) + tmpAddHeight);

        //Rate str pad (curr)
        _currYRect.set(0, textSize * (currRatePos + 0) + tmpAddHeight,
                tmpWidth,textSize * (currRatePos + 1) + tmpAddHeight);


        if(currRatePos != 0)
        {
            _paint.setColor(Color.BLUE);
            _paint.setAlpha(90);
            canvas.drawRect(_topYRect, _paint);
        }

        if(currRatePos != ratesCount - 1)
        {
            _paint.setColor(Color.RED);
            _paint.setAlpha(90);
            canvas.drawRect(_bottomYRect, _paint);
        }

        _paint.setColor(Color.GREEN);
        _paint.setAlpha(90);
        canvas.drawRect(_currYRect, _paint);

        canvas.restore();
    }

    boolean canDraw()
    {
        return _candleList != null && _maxAndMinRates !=null;
    }

    /**
     * Splits the span from first to last candle time into thirds. For example, 10:00:00 to
     * 10:30:00 gives labels at minutes 0, 10, 20 and 30, drawn 70 px apart on the baseline y 345.
     * Only the minutes and seconds of each date reach the formatter.
     */
    private void drawX(Canvas canvas)
    {
        if(canDraw())
        {
            _paint.setColor(Color.BLACK);

            canvas.translate(timeTextXStart, timeTextYStart);

            Date date1 = _candleList.getFirst().getTime();
            Date date4 = _candleList.getLast().getTime();

            long diffDate = (date4.getTime()  - date1.getTime()) / 3;

            Date date2 = new Date(date1.getTime() +  1 * diffDate);
            Date date3 = new Date(date1.getTime() +  2 * diffDate);

            canvas.drawText(GuiUtils.minutesSecondsToString(date1.getMinutes(), date1.getSeconds()), timeTextXStep * 0, 0, _paint);
            canvas.drawText(GuiUtils.minutesSecondsToString(date2.getMinutes(), date2.getSeconds()), timeTextXStep * 1, 0, _paint);
            canvas.drawText(GuiUtils.minutesSecondsToString(date3.getMinutes(), date3.getSeconds()), timeTextXStep * 2, 0, _paint);
            canvas.drawText(GuiUtils.minutesSecondsToString(date4.getMinutes(), date4.getSeconds()), timeTextXStep * 3, 0, _paint);

        }
    }

    /**
     * Draws 320 / 16 = 20 evenly spaced rate labels, from max at the top down to min, and tracks
     * the row nearest the last close. With max 1.20 and min 1.00 the step is 0.2 / 19 ≈ 0.0105; a
     * close of 1.15 is nearest row 5 (≈1.1474), so row 5 is highlighted.
     */
    private void drawY(Canvas canvas)
    {
        if(canDraw())
        {
            canvas.save();

            _paint.setColor(Color.BLACK);

            int ratesCount = chartBorderHeight / textSize; //Max count of all rates on chart
            double ratesStep = (_maxAndMinRates.getMax() - _maxAndMinRates.getMin()) / (ratesCount - 1);

            int lastPos = 0; //Pos of currRate
            double lastPosDiff = Double.MAX_VALUE;

            String rateStr = null;

            for (int i = 0; i < ratesCount; i++)
            {
                double currRate = _maxAndMinRates.getMax() - i * ratesStep;

                double newPosDiff = Math.abs(currRate - _candleList.getLast().getClose());

                // The strict comparison keeps the upper row when two rows are equally near.
                if(newPosDiff < lastPosDiff)
                {
                    lastPosDiff = newPosDiff;
                    lastPos = i;
                }

                String newRateStr = getPair().rateToString(currRate);

                // The translation is applied once, from the top label's width. getRateTextXStart
                // returns the box's right edge plus half that width, and with centre alignment the
                // labels then start at the box edge; y 20 is the first baseline. rateStr is kept
                // for drawYRects.
                if(rateStr == null)
                {
                    rateStr = newRateStr;
                    canvas.translate(getRateTextXStart(getStringLensInPx(rateStr)), rateTextYStart);
                }

                canvas.drawText(newRateStr, 0, textSize * i, _paint);
            }

            // Restored before drawYRects, which does its own translation from the unshifted
            // canvas.
            canvas.restore();

            drawYRects(canvas, lastPos, ratesCount, rateStr);
         }
    }

    protected void onDraw(Canvas canvas)
    {
        canvas.drawColor(Color.GRAY);

        // Each step is wrapped in save/restore because drawChart, the line drawing and drawX
        // translate the canvas without undoing it; drawY and drawYRects save and restore on their
        // own.
        canvas.save();
        drawChartBorderRect(canvas, _chartBorderRect);
        canvas.restore(); // Restoring canvas - need for correct work of all bellow functions

        canvas.save();
        drawChart(canvas);
        canvas.restore(); // Restoring canvas - need for correct work of all bellow functions

        canvas.save();
        drowChartVerticalLines(canvas);
        canvas.restore(); // Restoring canvas - need for correct work of all bellow functions

        canvas.save();
        drawX(canvas);
        canvas.restore(); // Restoring canvas - need for correct work of all bellow functions

        drawY(canvas);

    }

    /**
     * Maps a price to a y offset in the plot area, max at 0 and min at the full height; e.g. min
     * 1.0, max 1.2 and rate 1.1 give (1 - 0.5) × 304 = 152. Callers translate to _chartRegion's
     * top-left first.
     */
    float calculateY(DoubleMaxMin maxAndMin, double rate)
    {
        return (float) ((1 - (rate - maxAndMin.getMin()) / (maxAndMin.getMax() - maxAndMin.getMin())) * _chartRegion.getHeight());
    }

    /**
     * From the plot area's origin it draws a horizontal line at the last close and lines along the
     * plot's top and bottom edges, all with the same yellow paint.
     */
    private void drowChartVerticalLines(Canvas canvas)
    {
        if(canDraw())
        {
            canvas.translate(_chartRegion.getX1(), _chartRegion.getY1());

            _paint.setAlpha(100);

            //currRate
            _paint.setColor(Color.YELLOW);
            long lineY = Math.round(calculateY(_maxAndMinRates, _candleList.getLast().getClose()));
            canvas.drawLine(0, lineY, _chartRegion.getWidth(), lineY, _paint);

            //drawTopBottomLines
            canvas.drawLine(0, 0, _chartRegion.getWidth(), 0, _paint);
            canvas.drawLine(0, _chartRegion.getHeight(), _chartRegion.getWidth(), _chartRegion.getHeight(), _paint);
        }
    }

    private Pair getPair()
    {
        return _parent.getService().getCurrentPair();
    }

    /**
     * Estimates a label's width at 10 px a character, dropping one character when the pair's
     * precision is below 1; e.g. "1.2345" with precision 4 gives 60 px.
     */
    private int getStringLensInPx(String str)
    {
        return (str.length() - (getPair().getPrecision() < 1 ? 1 : 0)) * 10;
    }

    /**
     * For example, width 60 gives 5 + 240 + 30 = 275, the centre of a label whose left edge lies
     * on the box's right edge.
     */
    private static int getRateTextXStart(int rateLensInPx)
    {
        return chartBorderStartX + chartBorderWidth + (rateLensInPx / 2);
    }

    /**
     * Subclasses draw the candles here; onDraw wraps the call in save/restore, so they may
     * translate freely.
     */
    abstract void drawChart(Canvas canvas);

    static class DoubleMaxMin
    {
        private final double _max;
        private final double _min;

        DoubleMaxMin(double max, double min)
        {
            _max = max;
            _min = min;
        }

        double getMax()
        {
            return _max;
        }

        double getMin()
        {
            return _min;
        }
    }

    static class Region
    {
        private int _x1;
        private int _x2;
        private int _y1;
        private int _y2 = 0;

        Region(int x1, int y1, int x2, int y2)
        {
            _x1 = x1;
            _x2  = x2;
            _y1 = y1;
            _y2 =  y2;
        }

        int getWidth()
        {
           return _x2 - _x1;
        }

        int getHeight()
        {
            return _y2 - _y1;
        }

        int getX1()
        {
            return _x1;
        }

        int getX2()
        {
            return _x2;
        }

        int getY1()
        {
            return _y1;
        }

        int getY2()
        {
            return _y2;
        }
    }
}

/*
 * Holds one candle for the chart and lets its close, high and low change after it is built, while
 * its time, open and id stay fixed. It can be built from an existing candle, a single tick or a
 * pair's quote. The tick and pair constructors start with all four prices equal. After that,
 * setClose widens high and low so that the range still covers each new close it is given.
 */
package cytalor.trader.viewers.charts.data;

import cytalor.api.cmn.data.Util;
import cytalor.api.interfaces.Candle;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.Tick;

import java.util.Date;

public class ChartCandle implements Candle
{
    final Date time;
    double close;
    double high;
    double low;
    final double open;
    final String id;

    public String getId()
    {
        return id;
    }

    /**
     * Sets high directly, with no check against close or low; setClose is the setter that keeps
     * the range consistent.
     */
    public void setHigh(double high)
    {
        this.high = high;
    }

    public void setLow(double low)
    {
        this.low = low;
    }

    public ChartCandle(Candle candle)
    {
        time = candle.getTime();
        close = candle.getClose();
        high = candle.getHigh();
        low = candle.getLow();
        open = candle.getOpen();
        id = candle.getID();
    }

    /**
     * A tick has a single rate, so the candle starts flat, with open, high, low and close all
     * equal to it.
     */
    public ChartCandle(Tick tick)
    {
        time = tick.getTime();
        close = tick.getRate();
        high = close;
        low = close;
        open = close;
        id = tick.getID();

    }

    /**
     * Uses the sell rate as the price and the formatted time as the id, so the id of such a candle
     * comes from its time alone.
     */
    public ChartCandle(Pair pair)
    {
        time = pair.getPairTime();
        close = pair.getSellRate();
        high = close;
        low = close;
        open = close;
        id = Util.dateToString(time);
    }

    @Override
    public Date getTime()
    {
        return time;
    }

    @Override
    public double getClose()
    {
        return close;
    }

    /**
     * Updates the close and stretches high or low to include it; e.g. with high 1.20 and low 1.10,
     * setClose(1.25) makes high 1.25 and leaves low at 1.10.
     */
    public void setClose(double newClose)
    {
        close = newClose;
        if (high < close)
            high = close;
        if (low > close)
            low = close;
    }

    @Override
    public double getHigh()
    {
        return high;
    }

    @Override
    public double getLow()
    {
        return low;
    }

    @Override
    public double getOpen()
    {
        return open;
    }

    @Override
    public String getID()
    {
        return id;
    }
}

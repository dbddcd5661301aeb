/*
 * Keeps chart candles in a TreeMap ordered by their string keys, filled either from a candle list
 * or from a tick list. The candle constructor then replaces the close of the last candle with the
 * pair's buy rate. addItem slides the window forward: when a pair quote is newer than the last
 * candle, it drops the first candle and adds one for the quote. getCount reports the size of the
 * source list taken at construction, not the current number of entries.
 */
package cytalor.trader.viewers.charts.data;

import cytalor.api.cmn.data.Util;
import cytalor.api.interfaces.Candle;
import cytalor.api.interfaces.CandleList;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.Tick;
import cytalor.api.interfaces.TickList;

import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.TreeMap;

public class ChartCandleList implements CandleList
{
    /**
     * Sorted by key, so first and last follow the order of the key strings; a repeated key
     * replaces the earlier candle instead of adding one.
     */
    private final TreeMap<String, ChartCandle> data;
    /**
     * Fixed when constructed; the removals and additions in addItem do not change it.
     */
    private final int chartSize;

    public ChartCandleList(CandleList candleList, Pair pair)
    {
        data = new TreeMap<String, ChartCandle>();
        chartSize = candleList.getCount();
        Enumeration<Candle> enumeration = candleList.getEnumeration();
        while (enumeration.hasMoreElements())
        {
            Candle candle = enumeration.nextElement();
            data.put(candle.getID(), new ChartCandle(candle));
        }
        // lastKey throws on an empty map, so an empty source list skips the close update.
        if (!data.isEmpty())
        {
            String lastKey = data.lastKey();
            ChartCandle lastCandle = data.get(lastKey);
            // setClose also raises high or lowers low when the buy rate falls outside the candle's
            // range.
            lastCandle.setClose(pair.getBuyRate());
        }
    }

    public ChartCandleList(TickList tickList)
    {
        data = new TreeMap<String, ChartCandle>();
        chartSize = tickList.getCount();
        Enumeration<Tick> enumeration = tickList.getEnumeration();
        while (enumeration.hasMoreElements())
        {
            Tick tick = enumeration.nextElement();
            // Keyed by time like the candles addItem adds, so the ticks stay in time order.
            data.put(Util.dateToString(tick.getTime()), new ChartCandle(tick));
        }
    }

    @Override
    public int getCount()
    {
        return chartSize;
    }

    @Override
    public Enumeration<ChartCandle> getEnumeration()
    {
        // Values come back in key order, wrapped around the live map's values rather than a
        // snapshot.
        return Collections.enumeration(data.values());
    }

    @Override
    public Candle getCandle(int index)
    {
        return null;
    }

    /**
     * Returns false on an empty list or when the quote is not strictly later than the last
     * candle's time. Otherwise it removes the first candle and adds one keyed by the quote's time.
     * The count of entries stays the same unless that key is already present.
     */
    public boolean addItem(Pair item)
    {
        if (data.isEmpty())
            return false;

        String firstKey = data.firstKey();
        String lastKey = data.lastKey();
        Date lastItemDate = data.get(lastKey).getTime();
        if (lastItemDate.before(item.getPairTime()))
        {
            data.remove(firstKey);
            data.put(Util.dateToString(item.getPairTime()), new ChartCandle(item));
            return true;
        }
        return false;
    }

    @Override
    public Candle getFirst()
    {
        return (data.isEmpty()) ? null : data.get(data.firstKey());
    }

    @Override
    public Candle getLast()
    {
        return (data.isEmpty()) ? null : data.get(data.lastKey());
    }
}

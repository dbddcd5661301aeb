package cytalor.trader.viewers.charts.indicators.interfaces;

import java.util.Iterator;

/**
 * Ordered list of indicator values addressed by position from 0, with direct access to both ends.
 */
public interface IndicatorValueList {

    public IndicatorValue get(int index);

    /**
     * Indexed iterator
     * @return iterator
     */
    public Iterator getIterator();

    /**
     * Gets items count
     * @return count
     */
    public int getCount();

    /**
     * Gets first value
     * @return first value of list
     */
    public IndicatorValue getFirst();

    /**
     * Gets last value
     * @return last value of list
     */
    public IndicatorValue getLast();

    public void add(IndicatorValue indicatorValue);
}

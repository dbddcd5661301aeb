/*
 * Keeps a growable list of per-candle indicator records backed by an ArrayList; get, getFirst and
 * getLast return null when it is empty instead of throwing.
 */
package cytalor.trader.viewers.charts.indicators.data;

import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValueList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IndicatorValueRecList implements IndicatorValueList {

    private List<IndicatorValue> indicators = new ArrayList<IndicatorValue>();

    @Override
    public Iterator<IndicatorValue> getIterator() {
        return indicators.iterator();
    }

    @Override
    public IndicatorValue get(int index) {
        // On a non-empty list, an out-of-range index still throws from ArrayList.get, and a stored
        // null comes back as null.
        return (indicators.isEmpty() ? null : indicators.get(index));
    }

    @Override
    public int getCount() {
        return indicators.size();
    }

    @Override
    public IndicatorValue getFirst() {
        return (indicators.isEmpty() ? null : indicators.get(0));
    }

    @Override
    public IndicatorValue getLast() {
        return (indicators.isEmpty() ? null : indicators.get(indicators.size()-1));
    }

    @Override
    public void add(IndicatorValue value) {
        
        // Null entries are accepted and appended in call order.
        indicators.add(value);
    }

}

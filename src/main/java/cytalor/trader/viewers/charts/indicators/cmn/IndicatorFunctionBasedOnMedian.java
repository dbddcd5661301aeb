/*
 * Works like the close-based adapter but feeds the midpoint of high and low, so high 10 and low 8
 * pass 9 to call; a null result is returned as null instead of being wrapped.
 */
package cytalor.trader.viewers.charts.indicators.cmn;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.data.IndicatorValueRec;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunction;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunctor;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;

public abstract class IndicatorFunctionBasedOnMedian implements IndicatorFunction, IndicatorFunctor {

    @Override
    public IndicatorValue calculate(Candle candle) {
        java.lang.Double result = call((candle.getHigh() + candle.getLow()) / 2);

        return (result == null) ? null : new IndicatorValueRec(result);
    }
    
}

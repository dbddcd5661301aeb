/*
 * Feeds each candle's close price to the subclass's call and wraps a non-null result in a one-slot
 * IndicatorValueRec; a null from call becomes a null value, which the chart loops skip.
 */
package cytalor.trader.viewers.charts.indicators.cmn;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.data.IndicatorValueRec;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunction;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunctor;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;

public abstract class IndicatorFunctionBasedOnClose implements IndicatorFunction, IndicatorFunctor {

    @Override
    public IndicatorValue calculate(Candle candle) {
        java.lang.Double result = call(candle.getClose());
        return (result == null) ? null : new IndicatorValueRec(result);
    }
}

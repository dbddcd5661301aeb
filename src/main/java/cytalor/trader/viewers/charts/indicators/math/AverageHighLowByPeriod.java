package cytalor.trader.viewers.charts.indicators.math;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.interfaces.ExtendedIndicatorFunctor;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunctor;

/**
 * Average of the highest high and the lowest low over a period
 */
public class AverageHighLowByPeriod implements ExtendedIndicatorFunctor {

    private IndicatorFunctor max, min;

    public AverageHighLowByPeriod(int period){
        max = new MaxByPeriod(period);
        min = new MinByPeriod(period);
    }

    /**
     * Gets candle
     *
     * @param $value simple value
     * @return indicator value or null if indicator needs more input
     */
    @Override
    public Double call(Candle $value) {
        // Both windows are fed on every candle, so they fill at the same step and cover the same
        // candles.
        Double maxValue = max.call($value.getHigh());
        Double minValue = min.call($value.getLow());
        // Null until both windows hold a full period; e.g. a highest high of 1.30 and lowest low
        // of 1.20 give 1.25.
        return maxValue != null && minValue != null ? (maxValue + minValue) / 2 : null;
    }

    /**
     * Only candles are accepted, because a single number has no separate high and low.
     */
    @Deprecated
    @Override
    public Double call(Double $value) {
        throw new UnsupportedOperationException("Double calculate(Double value) not supported.");
    }
}

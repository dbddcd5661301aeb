package cytalor.trader.viewers.charts.indicators.interfaces;

import cytalor.api.interfaces.Candle;

/**
 * Indicator function interface
 */
public interface IndicatorFunction {

    /**
     * Creates transformation for one value
     * @param $value indicator value
     * @return indicator values
     */
    public IndicatorValue calculate ( Candle $value );
}

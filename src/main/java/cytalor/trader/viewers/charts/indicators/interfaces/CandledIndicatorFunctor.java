package cytalor.trader.viewers.charts.indicators.interfaces;

import cytalor.api.interfaces.Candle;

/**
 * Indicator functor interface
 */
public interface CandledIndicatorFunctor {

    /**
     * Gets candle
     * @param $candle candle value
     * @return indicator value or null if indicator needs more input
     */
    public Double call ( Candle $candle );
}

package cytalor.trader.viewers.charts.indicators.interfaces;

/**
 * Indicator functor interface
 */
public interface IndicatorFunctor {

    /**
     * Gets candle
     * @param $value simple value
     * @return indicator value or null if indicator needs more input
     */
    public Double call ( Double $value );
}

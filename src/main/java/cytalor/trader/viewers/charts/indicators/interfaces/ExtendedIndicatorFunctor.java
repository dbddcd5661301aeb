package cytalor.trader.viewers.charts.indicators.interfaces;

/**
 * Functor that could work with candled data and raw numeric data
 */
public interface ExtendedIndicatorFunctor extends CandledIndicatorFunctor, IndicatorFunctor {

}

package cytalor.trader.viewers.charts.indicators.interfaces;

/**
 * Root marker interface for indicator func objects
 */
public interface Functor {
}

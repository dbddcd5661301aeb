package cytalor.trader.viewers.charts.indicators.interfaces;

/**
 * Simple one parameter function interface
 *
 * @param <O> output parameter
 * @param <I> input parameter
 */
public interface UnaryFunctor<O, I> extends Functor {

    /**
     * Switches internal processing context
     * @param $input input parameter
     * @return some output
     */
    public O call ( I $input );
}

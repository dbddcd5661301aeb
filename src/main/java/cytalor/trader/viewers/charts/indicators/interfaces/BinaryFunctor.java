package cytalor.trader.viewers.charts.indicators.interfaces;

/**
 * Simple two parameter function
 *
 *
 * @param <O> output parameter
 * @param <I1> first input parameter
 * @param <I2> second input parameter
 */
public interface BinaryFunctor<O, I1, I2> extends Functor {

    /**
     * Switches internal processing context
     * @param $input1 first input parameter
     * @param $input2 second input parameter
     * @return some output
     */
    public O call ( I1 $input1, I2 $input2 );
}

/*
 * Delays the output of a wrapped functor. Each call first reads previousData.first() if the buffer
 * already holds shift values. It then feeds the input to the functor and buffers any non-null
 * result, so the value returned never includes the current result. Null results are not buffered
 * and do not advance the delay, and with no functor nothing is ever buffered.
 */
package cytalor.trader.viewers.charts.indicators.math;

import cytalor.api.cmn.CircularList;
import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.interfaces.ExtendedIndicatorFunctor;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunctor;

/**
 * Decorated indicator value
 */
public class Shifted implements ExtendedIndicatorFunctor {

    private CircularList<Double> previousData;
    private IndicatorFunctor functor;

    public Shifted( IndicatorFunctor functor, int shift ){
        this( shift );
        this.functor = functor;
    }

    public Shifted( int shift ){
        previousData = new CircularList<Double>( shift );
    }

    /**
     * Gets candle
     *
     * @param $value simple value
     * @return indicator value or null if indicator needs more input
     */
    @Override
    public Double call(Double $value) {
        return doCall( $value );
    }

    @Override
    public Double call(Candle $value) {
        return doCall( $value );
    }

    private Double doCall(Object value) {
        Double result = null;
        if( previousData.size() == previousData.limit() ){
            result = previousData.first();
        }
        Double value1 = null;
        if ( functor != null ){
            if (value instanceof Double){
                value1 = functor.call( (Double)value );
            } else {
                // The Candle path requires the wrapped functor to be an ExtendedIndicatorFunctor;
                // otherwise this cast throws ClassCastException.
                value1 = ((ExtendedIndicatorFunctor)functor).call( (Candle)value );
            }
        }
        if( value1 != null ){
            previousData.add( value1 );
        }
        return result;
    }
}

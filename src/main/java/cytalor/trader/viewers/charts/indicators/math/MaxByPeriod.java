package cytalor.trader.viewers.charts.indicators.math;

import cytalor.api.cmn.CircularList;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunctor;

import java.util.Collections;

/**
 * Max by period
 */
public class MaxByPeriod implements IndicatorFunctor {

    private CircularList<Double> data;

    public MaxByPeriod( int period ){
        data = new CircularList<Double>( period );
    }

    /**
     * Gets candle
     *
     * @param $value simple value
     * @return indicator value or null if indicator needs more input
     */
    @Override
    public Double call(Double $value) {
        data.add( $value );
        // Null until the window holds a full period of values, then the largest value it holds.
        return data.size() != data.limit() ? null : Collections.max( data.items() );
    }
}

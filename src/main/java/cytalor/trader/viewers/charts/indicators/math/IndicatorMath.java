package cytalor.trader.viewers.charts.indicators.math;

import java.util.Collections;
import java.util.List;

/**
 * Other math utilities. Self describing :)
 */
public class IndicatorMath {

    /**
     * Simple Moving Average
     * @param $values values set
     * @param $period moving average period
     * @return result value or null if more values needed
     */
    public static Double SMA ( List<Double> $values , int $period ) {
        // Divides by the period, not the list size; e.g. 10 values summing to 20 with period 5
        // give 4.
        return $values.size() < $period ? null : SUM( $values) / $period;
    }

    /**
     * Summing
     * @param $values values set
     * @return result value or null if more values needed
     */
    public static Double SUM ( List<Double> $values ) {
        double result = 0;
        for( Double v : $values )
            result += v;
        return new Double( result );
    }

    /**
     * Calculates standard deviation
     * @param $values values set
     * @return result value or null if more needed
     */
    public static Double stddev ( List<Double> $values ) {
        Double result = 0d;
        Double SMA = SMA( $values, $values.size() );

        if( SMA == null )
            return null;

        for( Double val : $values )
            result += Math.pow( val - SMA , 2d  );

        // Divides by n, not n - 1; e.g. values 2 and 4 have mean 3 and deviation 1.
        return Math.sqrt( result / $values.size() );
    }

    /**
     * Index of the window's extreme value if it sits in the middle, otherwise -1.
     */
    public static int indexFractal(List<Double> range, boolean high ) {
        int result = -1;
        Double value = high ? Collections.max( range ) : Collections.min( range );
        // indexOf finds the first occurrence, so on ties the earliest equal value is tested.
        int index = range.indexOf( value );
        int middle = range.size() / 2;
        // For even sizes the position just left of centre also counts; size 4 accepts index 1 or
        // 2, size 5 only 2.
        if( ( range.size() % 2 == 0 && index + 1 == middle) || index == middle ){
            List<Double> subRange = range.subList( index, range.size() );
            int counter = 0;
            for( Double item : subRange ){
                if( value.equals( item ) ){
                    counter++;
                }
            }
            // Three or more equal extremes from that position on reject the fractal.
            result = counter < 3 ? index : -1;
        }
        return result;
    }
}

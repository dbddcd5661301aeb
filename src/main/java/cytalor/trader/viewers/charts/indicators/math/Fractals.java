/*
 * Marks fractal points over a sliding window. Each call pushes a range value and its indicator
 * value into two lists of capacity period. Once both lists are full, it asks
 * IndicatorMath.indexFractal for the position of the extreme. On a hit it sets field 0 (high mode)
 * or field 1 (low mode) of the matching indicator value to 1. It returns null while the lists
 * fill, -1 when there is no fractal, and otherwise the index; for example, with period 5, highs
 * 1,3,7,4,2 give index 2.
 */
package cytalor.trader.viewers.charts.indicators.math;

import cytalor.api.cmn.CircularList;
import cytalor.trader.viewers.charts.indicators.interfaces.BinaryFunctor;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;

/**
 * Fractals calculator
 */
public class Fractals implements BinaryFunctor<Integer, Double, IndicatorValue> {

    private CircularList<Double> fractalsRange;
    private boolean highLow;
    private CircularList<IndicatorValue> values;

    public Fractals(int period, boolean highLow){
        this.fractalsRange = new CircularList<Double>(period);
        this.highLow = highLow;
        this.values = new CircularList<IndicatorValue>(period);
    }

    /**
     * Switches internal processing context
     *
     * @param $input1 value added to the fractal range
     * @param $input2 indicator value matching the range value
     * @return some output
     */
    @Override
    public Integer call(Double $input1, IndicatorValue $input2) {
        Integer index = null;
        values.add($input2);
        fractalsRange.add($input1);
        if( values.isFull() && fractalsRange.isFull() ){
            index = IndicatorMath.indexFractal(fractalsRange, highLow);
            if( index != -1 ){
                IndicatorValue value = values.get(index);
                value.setValue(1d, highLow ? 0 : 1);
                // Both lists are trimmed with the same bound, so positions in fractalsRange keep
                // matching the entries in values.
                fractalsRange.removeUntil(index + 1);
                values.removeUntil(index + 1);
            }
        }
        return index;
    }
}

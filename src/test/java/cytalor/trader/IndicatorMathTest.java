package cytalor.trader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cytalor.trader.viewers.charts.indicators.CalculationType;
import cytalor.trader.viewers.charts.indicators.data.IndicatorValueRec;
import cytalor.trader.viewers.charts.indicators.functions.IndicatorFunctionSMA;
import cytalor.trader.viewers.charts.indicators.functions.IndicatorFunctionWMA;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunctor;
import cytalor.trader.viewers.charts.indicators.math.Fractals;
import cytalor.trader.viewers.charts.indicators.math.Shifted;

import org.junit.Test;

/** The indicator maths over CircularList's window, against values worked out by hand. */
public class IndicatorMathTest {

    private static Double[] run(IndicatorFunctor f, double... values) {
        Double[] out = new Double[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = f.call(values[i]);
        }
        return out;
    }

    private static void assertValues(Double[] expected, Double[] actual) {
        assertEquals(expected.length, actual.length);
        for (int i = 0; i < expected.length; i++) {
            if (expected[i] == null) {
                assertNull("at " + i, actual[i]);
            } else {
                assertEquals("at " + i, expected[i], actual[i], 1e-9);
            }
        }
    }

    @Test
    public void movingAveragesUseTheLastPeriodValues() {
        assertValues(new Double[] {null, null, 2d, 3d, 4d}, run(new IndicatorFunctionSMA(3), 1, 2, 3, 4, 5));
        // weights 1, 2, 3 from the oldest to the newest
        assertValues(new Double[] {null, null, 14d / 6, 20d / 6, 26d / 6},
                run(new IndicatorFunctionWMA(3, CalculationType.Close), 1, 2, 3, 4, 5));
    }

    @Test
    public void shiftedGivesTheValueFromShiftCallsEarlier() {
        assertValues(new Double[] {null, null, 1d, 2d, 3d}, run(new Shifted(new IndicatorFunctionSMA(1), 2), 1, 2, 3, 4, 5));
    }

    @Test
    public void fractalsMarkTheMiddleExtremeAndRefill() {
        Fractals fractals = new Fractals(5, true);
        double[] highs = {1, 2, 5, 2, 1, 3, 4, 2, 1};
        Integer[] indexes = new Integer[highs.length];
        IndicatorValueRec[] values = new IndicatorValueRec[highs.length];
        for (int i = 0; i < highs.length; i++) {
            values[i] = new IndicatorValueRec(2);
            indexes[i] = fractals.call(highs[i], values[i]);
        }
        assertArrayEquals(new Integer[] {null, null, null, null, 2, null, null, -1, 2}, indexes);
        // the 5 and the 4 are marked as high fractals, nothing else
        for (int i = 0; i < highs.length; i++) {
            assertEquals("at " + i, i == 2 || i == 6 ? (Double) 1d : null, values[i].getValue(0));
        }
    }
}

package cytalor.trader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.CalculationType;
import cytalor.trader.viewers.charts.indicators.data.IndicatorValueRec;
import cytalor.trader.viewers.charts.indicators.functions.IndicatorFunctionADX;
import cytalor.trader.viewers.charts.indicators.functions.IndicatorFunctionATR;
import cytalor.trader.viewers.charts.indicators.functions.IndicatorFunctionBollingerBands;
import cytalor.trader.viewers.charts.indicators.functions.IndicatorFunctionCCI;
import cytalor.trader.viewers.charts.indicators.functions.IndicatorFunctionDeMarker;
import cytalor.trader.viewers.charts.indicators.functions.IndicatorFunctionEMA;
import cytalor.trader.viewers.charts.indicators.functions.IndicatorFunctionEnvelopes;
import cytalor.trader.viewers.charts.indicators.functions.IndicatorFunctionSMA;
import cytalor.trader.viewers.charts.indicators.functions.IndicatorFunctionSMMA;
import cytalor.trader.viewers.charts.indicators.functions.IndicatorFunctionWMA;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunction;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunctor;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;
import cytalor.trader.viewers.charts.indicators.math.Fractals;
import cytalor.trader.viewers.charts.indicators.math.Shifted;

import java.util.Date;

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

    /** A candle with only the prices the indicators read. */
    private static Candle candle(final double high, final double low, final double close) {
        return new Candle() {
            public String getID() { return null; }
            public Date getTime() { return null; }
            public double getOpen() { return close; }
            public double getClose() { return close; }
            public double getHigh() { return high; }
            public double getLow() { return low; }
        };
    }

    /** High, low and close of five candles; closes 9, 10, 11, 9, 12. */
    private static final Candle[] CANDLES = {
        candle(10, 8, 9), candle(11, 9, 10), candle(12, 9, 11), candle(11, 8, 9), candle(13, 10, 12)};

    /** Slot `slot` of the function's value for each candle, null where it gives none. */
    private static Double[] run(IndicatorFunction f, int slot, Candle... candles) {
        Double[] out = new Double[candles.length];
        for (int i = 0; i < candles.length; i++) {
            IndicatorValue v = f.calculate(candles[i]);
            out[i] = v == null ? null : v.getValue(slot);
        }
        return out;
    }

    @Test
    public void movingAveragesUseTheLastPeriodValues() {
        assertValues(new Double[] {null, null, 2d, 3d, 4d}, run(new IndicatorFunctionSMA(3), 1, 2, 3, 4, 5));
        // weights 1, 2, 3 from the oldest to the newest
        assertValues(new Double[] {null, null, 14d / 6, 20d / 6, 26d / 6},
                run(new IndicatorFunctionWMA(3, CalculationType.Close), 1, 2, 3, 4, 5));
        // alpha 2 / (3 + 1), seeded with the first value
        assertValues(new Double[] {1d, 1.5, 2.25, 3.125, 4.0625}, run(new IndicatorFunctionEMA(3), 1, 2, 3, 4, 5));
        // seeded with the SMA, then (previous * 2 + value) / 3
        assertValues(new Double[] {null, null, 2d, 8d / 3, 31d / 9}, run(new IndicatorFunctionSMMA(3), 1, 2, 3, 4, 5));
    }

    @Test
    public void averageTrueRangeAveragesTheTrueRanges() {
        // true ranges 2, 2, 3, 3, 4 (the last from the previous close 9 to the high 13)
        assertValues(new Double[] {null, 2d, 2.5, 3d, 3.5},
                run(new IndicatorFunctionATR(2, IndicatorFunctionATR.ATRType.Ordinary), 0, CANDLES));
        // Wilder: the first full window's mean, then (previous + range) / 2
        assertValues(new Double[] {null, 2d, 2.5, 2.75, 3.375},
                run(new IndicatorFunctionATR(2, IndicatorFunctionATR.ATRType.By_Wilder), 0, CANDLES));
    }

    @Test
    public void bandsAndEnvelopesSurroundTheMeanOfTheCloses() {
        // means 9.5, 10.5, 10, 10.5; population deviations 0.5, 0.5, 1, 1.5; two deviations wide
        assertValues(new Double[] {null, 10.5, 11.5, 12d, 13.5}, run(new IndicatorFunctionBollingerBands(2, 2), 0, CANDLES));
        assertValues(new Double[] {null, 9.5, 10.5, 10d, 10.5}, run(new IndicatorFunctionBollingerBands(2, 2), 1, CANDLES));
        assertValues(new Double[] {null, 8.5, 9.5, 8d, 7.5}, run(new IndicatorFunctionBollingerBands(2, 2), 2, CANDLES));
        // deviation 10 is 1 %
        assertValues(new Double[] {null, 9.595, 10.605, 10.1, 10.605}, run(new IndicatorFunctionEnvelopes(2, 10), 0, CANDLES));
        assertValues(new Double[] {null, 9.405, 10.395, 9.9, 10.395}, run(new IndicatorFunctionEnvelopes(2, 10), 1, CANDLES));
    }

    @Test
    public void commodityChannelIndexScalesTheTypicalPriceByItsMeanDeviation() {
        // typical prices 9, 10, 12, 9: windows of 3 have mean 31/3 and mean deviation 10/9
        assertValues(new Double[] {null, null, 100d, -80d},
                run(new IndicatorFunctionCCI(3), 0, candle(10, 8, 9), candle(11, 9, 10), candle(13, 11, 12), candle(10, 8, 9)));
    }

    @Test
    public void deMarkerComparesTheMeanRiseOfHighsWithBothMeans() {
        // rises of the high 1, 1, 0, 2 and falls of the low 0, 0, 1, 0 from the second candle on
        assertValues(new Double[] {null, null, 1d, 0.5, 1 / 1.5}, run(new IndicatorFunctionDeMarker(2), 0, CANDLES));
    }

    @Test
    public void adxSmoothsEachDirectionalMoveOnItsOwn() {
        // +DM 1, 1, 0, 2 and -DM 0, 0, 1, 0, each smoothed by an EMA of 2 and divided by the
        // true range 2, 2, 3, 3, 4 smoothed the same way: 2, 2, 8/3, 26/9, 98/27
        assertValues(new Double[] {null, 0.5, 3d / 8, 3d / 26, 39d / 98}, run(new IndicatorFunctionADX(2), 1, CANDLES));
        assertValues(new Double[] {null, 0d, 0d, 3d / 13, 3d / 49}, run(new IndicatorFunctionADX(2), 2, CANDLES));
        // DX 1, 1, 1/3, 11/15, smoothed by an EMA of 2, in percent
        assertValues(new Double[] {null, 100d, 100d, 500d / 9, 9100d / 135}, run(new IndicatorFunctionADX(2), 0, CANDLES));
        // an inside candle moves neither way: DX 0, and the average goes on from there
        assertValues(new Double[] {null, 0d, 200d / 3},
                run(new IndicatorFunctionADX(2), 0, candle(10, 8, 9), candle(9.5, 8.5, 9), candle(11, 9, 10)));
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

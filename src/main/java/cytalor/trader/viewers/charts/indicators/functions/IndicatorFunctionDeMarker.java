/*
 * Computes a ratio per candle. The candle's rise in high and fall in low against the previous
 * candle, each 0 when there is none, feed two SMAs of the same period. The result is the high
 * average over the sum of both averages. The first candle only stores the baseline and returns
 * null, as do later candles until both averages yield.
 */
package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.data.IndicatorValueRec;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunction;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;

public class IndicatorFunctionDeMarker implements IndicatorFunction {

	private Double previousHigh;
	private Double previousLow;
	private IndicatorFunctionSMA deMaxSMA;
	private IndicatorFunctionSMA deMinSMA;

	public IndicatorFunctionDeMarker(int period) {
		deMaxSMA = new IndicatorFunctionSMA(period);
		deMinSMA = new IndicatorFunctionSMA(period);
	}

	@Override
	public IndicatorValue calculate(Candle candle) {
		IndicatorValueRec rec;
		if (previousHigh == null || previousLow == null) {
			previousHigh = candle.getHigh();
			previousLow = candle.getLow();
			rec = null;
		} else {
			// Only an upward move of the high counts here and only a downward move of the low
			// counts below, so both inputs are never negative.
			double deMax = candle.getHigh() > previousHigh ? candle.getHigh()
					- previousHigh : 0;
			double deMin = candle.getLow() < previousLow ? previousLow
					- candle.getLow() : 0;
			Double deMaxValueSMA = deMaxSMA.call(deMax);
			Double deMinValueSMA = deMinSMA.call(deMin);
			// For example, averages 0.6 and 0.2 give 0.6 / 0.8 = 0.75.
			rec = (deMaxValueSMA != null && deMinValueSMA != null) ? new IndicatorValueRec(
					deMaxValueSMA
							/ (deMaxValueSMA + deMinValueSMA))
					: null;
			// The baseline moves forward on every candle after the first, whether or not the
			// averages have yielded yet.
			previousHigh = candle.getHigh();
			previousLow = candle.getLow();
		}
		return rec;
	}

}

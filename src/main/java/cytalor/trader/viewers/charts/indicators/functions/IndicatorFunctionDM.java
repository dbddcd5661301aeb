/*
 * Compares each candle with the previous one. It puts the positive movement (rise of the high) in
 * slot 0 and the negative movement (fall of the low) in slot 1. Only the larger one is kept and
 * the other becomes 0. The first candle yields null.
 */
package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.data.IndicatorValueRec;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunction;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;

public class IndicatorFunctionDM implements IndicatorFunction {

	private Double previousHigh;
	private Double previousLow;

	@Override
	public IndicatorValue calculate(Candle candle) {
		try {
			if (previousHigh == null || previousLow == null)
				return null;
			Double deltaHigh = candle.getHigh() - previousHigh;
			Double deltaLow = previousLow - candle.getLow();
			// Two negative moves, or a tie, give zero for both. For example, a high up 3 and a low
			// down 1 give (3, 0).
			if ((deltaHigh < 0 && deltaLow < 0) || (deltaHigh == deltaLow))
				return new IndicatorValueRec(0d, 0d);
			else
				return new IndicatorValueRec(deltaHigh > deltaLow ? deltaHigh
						: 0, deltaHigh < deltaLow ? deltaLow : 0);
		} finally {
			// The finally block records this candle on every path, including the early null
			// return, so the second call has a baseline.
			previousHigh = candle.getHigh();
			previousLow = candle.getLow();
		}
	}

}

/*
 * Runs two Fractals functors of the same period on each candle, one on the high flagged true and
 * one on the low flagged false. Both write into one fresh two-slot record, which is returned every
 * time.
 */
package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.data.IndicatorValueRec;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunction;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;
import cytalor.trader.viewers.charts.indicators.math.Fractals;

public class IndicatorFunctionFractals implements IndicatorFunction {

	private Fractals high;
	private Fractals low;

	public IndicatorFunctionFractals(int period) {
		high = new Fractals(period, true);
		low = new Fractals(period, false);
	}

	@Override
	public IndicatorValue calculate(Candle candle) {
		// Both functors fill the same record, so it is created before either call.
		IndicatorValue value = new IndicatorValueRec(2);
		high.call(candle.getHigh(), value);
		low.call(candle.getLow(), value);
		return value;
	}

}

/*
 * Williams %R: it measures how far the close sits below the highest high of the period, as a share
 * of the high-low range.
 */
package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.data.IndicatorValueRec;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunction;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunctor;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;
import cytalor.trader.viewers.charts.indicators.math.MaxByPeriod;
import cytalor.trader.viewers.charts.indicators.math.MinByPeriod;

public class IndicatorFunctionWilliamsPercentRange implements IndicatorFunction
{
	private IndicatorFunctor max;
	private IndicatorFunctor min;
	
	public IndicatorFunctionWilliamsPercentRange(int period)
	{
		max = new MaxByPeriod(period);
		min = new MinByPeriod(period);
	}

	@Override
	public IndicatorValue calculate(Candle candle)
	{
		Double maxValue = max.call(candle.getHigh());
		Double minValue = min.call(candle.getLow());
		
		// The result is null until both the max and min windows give values; with a max of 20, a
		// min of 10 and a close of 12 it is 100 * 8 / 10 = 80, so 0 means the close sits at the
		// high.
		return maxValue == null || minValue == null? null : new IndicatorValueRec(100 * ((maxValue - candle.getClose()) / (maxValue - minValue)));
	}

}

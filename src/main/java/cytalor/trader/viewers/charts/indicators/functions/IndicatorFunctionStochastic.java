/*
 * Stochastic oscillator: the current close is placed within the highest high and lowest low of the
 * observation period, and that position is smoothed into %K and then %D. Each candle goes through
 * calculate once, in order, because all four functors keep running state.
 */
package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.data.IndicatorValueRec;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunction;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunctor;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;
import cytalor.trader.viewers.charts.indicators.math.MaxByPeriod;
import cytalor.trader.viewers.charts.indicators.math.MinByPeriod;

public class IndicatorFunctionStochastic implements IndicatorFunction
{
	private IndicatorFunctor max;
	private IndicatorFunctor min;
	private IndicatorFunctor kSMA;
	private IndicatorFunctor dSMA;
	
	public IndicatorFunctionStochastic(int observationPeriod, int averagePeriod, boolean fast)
	{
		max = new MaxByPeriod(observationPeriod);
		min = new MinByPeriod(observationPeriod);
		// Fast mode uses a 1-value window, so %K is the raw percentage; slow mode averages the
		// last 3 values.
		kSMA = new IndicatorFunctionSMA(fast? 1 : 3);
		dSMA = new IndicatorFunctionSMA(averagePeriod);
	}

	@Override
	public IndicatorValue calculate(Candle candle)
	{
		IndicatorValueRec retVal = null;
		
		Double maxValue = max.call(candle.getHigh());
		Double minValue = min.call(candle.getLow());
		
		if (maxValue != null && minValue != null)
		{
			// With a high of 20, a low of 10 and a close of 15, the raw value is 100 * 5 / 10 =
			// 50.
			Double k = kSMA.call(100 * ((candle.getClose() - minValue) / (maxValue - minValue)));
			if (k != null)
			{
				// %D averages %K over averagePeriod and may be null early on, while %K is already
				// reported.
				retVal = new IndicatorValueRec(k, dSMA.call(k));
			}
		}
		return retVal;
	}

}

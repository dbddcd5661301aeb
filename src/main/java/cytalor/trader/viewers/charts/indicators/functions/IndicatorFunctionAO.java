/*
 * Feeds each input to two independent SMAs, one with the small period and one with the big period,
 * and returns small minus big, or null until both averages yield.
 */
package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.trader.viewers.charts.indicators.cmn.IndicatorFunctionBasedOnMedian;

public class IndicatorFunctionAO extends IndicatorFunctionBasedOnMedian {

	private IndicatorFunctionSMA smallPeriodSMA;
	private IndicatorFunctionSMA bigPeriodSMA;

	public IndicatorFunctionAO(int smallPeriodValue, int bigPeriodValue) {
		smallPeriodSMA = new IndicatorFunctionSMA(smallPeriodValue);
		bigPeriodSMA = new IndicatorFunctionSMA(bigPeriodValue);
	}

	@Override
	public Double call(Double value) {
		// Both averages are called on every input, even while one still returns null, so their
		// windows stay aligned on the same sequence.
		Double smallValueSMA = smallPeriodSMA.call(value);
		Double bigValueSMA = bigPeriodSMA.call(value);
		return (smallValueSMA != null && bigValueSMA != null) ? smallValueSMA
				- bigValueSMA : null;
	}

}

/*
 * Computes one value per input by chaining two stateful stages: each input goes to the AO
 * function, and each non-null AO result goes to a second SMA using the small period.
 */
package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.trader.viewers.charts.indicators.cmn.IndicatorFunctionBasedOnMedian;

public class IndicatorFunctionAC extends IndicatorFunctionBasedOnMedian {

	private IndicatorFunctionAO ao;
	private IndicatorFunctionSMA aoSMA;

	public IndicatorFunctionAC(int smallPeriodValue, int bigPeriodValue) {
		ao = new IndicatorFunctionAO(smallPeriodValue, bigPeriodValue);
		aoSMA = new IndicatorFunctionSMA(smallPeriodValue);
	}

	@Override
	public Double call(Double value) {
		Double res = null;
		Double aoValue = ao.call(value);
		// A null AO result is not passed on, so the second average only counts inputs after AO has
		// warmed up.
		if (aoValue != null) {
			Double aoSMAValue = aoSMA.call(aoValue);
			if (aoSMAValue != null)
				res = aoValue - aoSMAValue;
		}
		return res;
	}

}

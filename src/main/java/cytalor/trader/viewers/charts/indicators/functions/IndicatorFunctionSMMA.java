/*
 * Smoothed moving average: the first value is the SMA of the first full window, and each later
 * value blends the previous result with the new value. Until that SMA yields, the result is null.
 */
package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.trader.viewers.charts.indicators.CalculationType;
import cytalor.trader.viewers.charts.indicators.cmn.IndicatorFunctionBasedOnType;

public class IndicatorFunctionSMMA extends IndicatorFunctionBasedOnType
{
	private Double currentSMMA;
	private int		period;
	private IndicatorFunctionSMA SMA;

	public IndicatorFunctionSMMA(int period)
	{
		this.period = period;
		this.type = CalculationType.Close;
		this.SMA = new IndicatorFunctionSMA(period, this.type);
	}

	public IndicatorFunctionSMMA(int period, CalculationType calculationType)
	{
		this.SMA = new IndicatorFunctionSMA(period, calculationType);
		
		this.period = period;
		this.type = calculationType;
	}

	@Override
	public Double call(Double value)
	{
		// The SMA is still fed on every call after seeding, so it keeps its window moving and the
		// null check stays in step with it.
		Double closeSMA = SMA.call(value);
		if (closeSMA == null)
			return null;
		// With period 3, a previous value of 10 and a new value of 13, the result is (10*2 + 13) /
		// 3 = 11.
		currentSMMA = currentSMMA == null ? closeSMA : (currentSMMA * (period - 1) + value) / period;
		return currentSMMA;
	}

}

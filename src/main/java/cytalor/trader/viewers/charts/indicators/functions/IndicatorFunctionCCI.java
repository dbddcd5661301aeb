/*
 * Turns each candle's typical price into a CCI value. The price is fed to an SMA and to a
 * mean-deviation functor of the same period, and their difference is scaled by the formula in the
 * class comment. The result is null while the mean deviation has no value.
 */
package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.data.IndicatorValueRec;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunction;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunctor;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;

/**
 * CCI = (Typical Price - SMA)/(0.015 * Mean Deviation). Typical Price = (High
 * + Low + Close) / 3
 */
public class IndicatorFunctionCCI implements IndicatorFunction {

	private IndicatorFunctor sma;
	private IndicatorFunctor md;

	public IndicatorFunctionCCI(int period) {
		sma = new IndicatorFunctionSMA(period);
		md = new IndicatorFunctionMD(period);
	}

	@Override
	public IndicatorValue calculate(Candle candle) {
		Double tp = (candle.getHigh() + candle.getLow() + candle.getClose()) / 3;
		Double smaValue = sma.call(tp);
		Double mdValue = md.call(tp);
		IndicatorValueRec rec;
		// Only mdValue is tested for null and smaValue is used unchecked, so both functors must
		// start yielding on the same candle.
		if (mdValue == null)
			rec = null;
		else {
			// For example, tp 105, SMA 100 and MD 2 give 5 / 0.03 ≈ 166.7.
			Double valueRes = (tp - smaValue) / (0.015 * mdValue);
			rec = new IndicatorValueRec(valueRes);
		}
		return rec;
	}
}

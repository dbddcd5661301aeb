/*
 * Produces a per-candle record from the DX record for the same candle. It replaces slot 0 (DX)
 * with 100 times an EMA of that slot and passes slots 1 and 2 (the two DI values) through
 * unchanged.
 */
package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunction;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunctor;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;

public class IndicatorFunctionADX implements IndicatorFunction {

	private IndicatorFunction dx;
	private IndicatorFunctor ema;

	public IndicatorFunctionADX(int period) {
		dx = new IndicatorFunctionDX(period);
		ema = new IndicatorFunctionEMA(period);
	}

	@Override
	public IndicatorValue calculate(Candle candle) {
		IndicatorValue result = null;
		IndicatorValue dxValue = dx.calculate(candle);
		if (dxValue != null) {
			// The EMA advances only on candles where DX has a slot 0, so its warm-up counts only
			// those candles.
			if (dxValue.getValue(0) != null)
				dxValue.setValue(100 * ema.call(dxValue.getValue(0)), 0);
			// A record whose isNull holds is returned as null, not as an empty record.
			if (dxValue.isNull())
				dxValue = null;
			result = dxValue;
		}
		return result;
	}

}

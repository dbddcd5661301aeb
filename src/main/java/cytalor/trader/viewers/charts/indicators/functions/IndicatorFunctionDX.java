package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.data.IndicatorValueRec;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunction;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;

public class IndicatorFunctionDX implements IndicatorFunction {

	private IndicatorFunction di;

	public IndicatorFunctionDX(int period) {
		di = new IndicatorFunctionDI(period);
	}

	@Override
	public IndicatorValue calculate(Candle candle) {
		IndicatorValue value = di.calculate(candle);
		// DX is the DI difference over their sum, followed by both DIs; e.g. 0.3 and 0.1 give 0.5.
		// Two zero DIs give 0, not 0/0, which would leave the ADX average NaN from then on.
		return (value == null || value.getValue(0) == null || value.getValue(1) == null) ? null
				: new IndicatorValueRec(value.getValue(0) + value.getValue(1) == 0 ? 0 : Math.abs((value.getValue(0) - value
						.getValue(1)))
						/ (value.getValue(0) + value.getValue(1)),
						value.getValue(0), value.getValue(1));
	}
}

/*
 * Keeps a running exponential average. The first value seeds it, and each later value moves it
 * toward the new value by 2/(period+1) of the gap. The candle form feeds the candle's close.
 */
package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.CalculationType;
import cytalor.trader.viewers.charts.indicators.cmn.IndicatorFunctionBasedOnType;
import cytalor.trader.viewers.charts.indicators.interfaces.CandledIndicatorFunctor;

public class IndicatorFunctionEMA extends IndicatorFunctionBasedOnType
		implements CandledIndicatorFunctor {

	private Double currentEMA;
	private int period;

	public IndicatorFunctionEMA(int period) {
		this.period = period;
		type = CalculationType.Close;
	}

	public IndicatorFunctionEMA(int period, CalculationType t) {
		this.period = period;
		type = t;
	}

	@Override
	public Double call(Double value) {
		currentEMA = currentEMA == null ? value
				: ((currentEMA + (2d / (period + 1)) * (value - currentEMA)));
		return currentEMA;
	}

	@Override
	public Double call(Candle candle) {
		return call(candle.getClose());
	}

}

/*
 * Simple moving average over a window of period values, computed by IndicatorMath.SMA from the
 * window and its limit. Other functions here reuse it for their smoothing: MD, SMMA, MACD's signal
 * and both Stochastic lines.
 */
package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.api.cmn.CircularList;
import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.CalculationType;
import cytalor.trader.viewers.charts.indicators.cmn.IndicatorFunctionBasedOnType;
import cytalor.trader.viewers.charts.indicators.interfaces.CandledIndicatorFunctor;
import cytalor.trader.viewers.charts.indicators.math.IndicatorMath;

public class IndicatorFunctionSMA extends IndicatorFunctionBasedOnType implements CandledIndicatorFunctor
{
	private CircularList<Double> rows;
	
	public IndicatorFunctionSMA(int period)
	{
		this.rows = new CircularList<Double>(period);
		this.type = CalculationType.Close;
	}

	public IndicatorFunctionSMA(int period, CalculationType calculationType)
	{
		this.rows = new CircularList<Double>(period);
		this.type = calculationType;
	}

	@Override
	public Double call(Double value)
	{
		rows.add(value);
		// The limit is passed along with the items, so the helper can tell a partly filled window
		// from a full one.
		return IndicatorMath.SMA(rows.items(), rows.limit());
	}

	@Override
	public Double call(Candle candle)
	{
		// A candle is reduced to its close before it enters the window.
		return call(candle.getClose());
	}
}

/*
 * Computes the mean absolute deviation of the last period values around their SMA, returning null
 * until the SMA yields a value. Each call feeds the same value to both the window and the SMA, so
 * the two stay aligned.
 */
package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.api.cmn.CircularList;
import cytalor.trader.viewers.charts.indicators.CalculationType;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunctor;

public class IndicatorFunctionMD implements IndicatorFunctor
{
	int								period;
	private IndicatorFunctor		sma;
	CircularList<Double>			rows;

	public IndicatorFunctionMD(int period)
	{
		this.period = period;
		this.sma = new IndicatorFunctionSMA(period, CalculationType.Typical);
		this.rows = new CircularList<Double>(period);
	}

	@Override
	public Double call(Double value)
	{
		rows.add(value);
		
		Double smaval = sma.call(value);

		if (smaval == null)
		{
			return null;
		}
		else
		{
			Double sum = 0D;
			for (Double row : this.rows)
			{
				// With values 1, 2, 3 and an SMA of 2, the deviations sum to 2, and 2 / 3 ≈ 0.667.
				sum += Math.abs(row - smaval);
			}
			return sum / period;
		}
	}

}

/*
 * Weighted moving average over a full window of period values, returning null until the window is
 * full.
 */
package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.api.cmn.CircularList;
import cytalor.trader.viewers.charts.indicators.CalculationType;
import cytalor.trader.viewers.charts.indicators.cmn.IndicatorFunctionBasedOnType;

public class IndicatorFunctionWMA extends IndicatorFunctionBasedOnType
{
	private int									period;
	private CircularList<Double>				rows;

	public IndicatorFunctionWMA(int p, CalculationType t)
	{
		this.rows = new CircularList<Double>(p);
		this.period = p;
		this.type = t;
	}

	@Override
	public Double call(Double value)
	{
		rows.add(value);

		if (rows.isFull() == false)
			return null;
		else
		{

			Double retVal = 0D;
			Double sumprices = 0D;
			Double sumk = 0D;

			// Element i-1 gets weight i; with period 4 the weights 1 through 4 sum to 10, and that
			// sum is the divisor.
			for (int i = 1; i <= this.period; i++)
			{
				sumprices += (this.rows.get(i - 1) * i);
				sumk += i;
			}
			retVal = sumprices / sumk;
			return retVal;
		}
	}

}

/*
 * Computes a linearly weighted moving average of each incoming close over a window sized by
 * period, returning null until the window holds period values.
 */
package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.api.cmn.CircularList;
import cytalor.trader.viewers.charts.indicators.cmn.IndicatorFunctionBasedOnClose;

public class IndicatorFunctionLWMA extends IndicatorFunctionBasedOnClose
{
	private CircularList<Double> prices;

	public IndicatorFunctionLWMA(int period)
	{
		prices = new CircularList<>(period);
	}

	@Override
	public Double call(Double value)
	{
		Double retVal = null;
		prices.add(value);

		if (prices.size() >= prices.limit())
		{
			Double divisionTemp = 0D;
			Double LWMA = 0D;

			for (int i = prices.size(); i > 0; i--)
			{
				Double item = prices.get(i - 1);

				// Position i-1 gets weight i, and the weights add up to period(period+1)/2; with
				// period 3 and stored values 10, 11, 12 this gives (10+22+36)/6 ≈ 11.33.
				LWMA += item * i;
				divisionTemp += i;
			}
			retVal = LWMA / divisionTemp;
		}
		return retVal;
	}
}

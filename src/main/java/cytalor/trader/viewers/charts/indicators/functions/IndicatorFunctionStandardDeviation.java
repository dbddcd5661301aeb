/*
 * Standard deviation over the last period values, computed by IndicatorMath.stddev once the window
 * is full.
 */
package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.api.cmn.CircularList;
import cytalor.trader.viewers.charts.indicators.cmn.IndicatorFunctionBasedOnClose;
import cytalor.trader.viewers.charts.indicators.math.IndicatorMath;

public class IndicatorFunctionStandardDeviation extends IndicatorFunctionBasedOnClose
{
	private CircularList<Double> data;

	public IndicatorFunctionStandardDeviation(int period)
	{
		this.data = new CircularList<Double>(period);
	}
	
	@Override
	public Double call(Double value)
	{
		data.add(value);
		// For the first period - 1 calls the result is null.
		return data.size() < data.limit() ? null : IndicatorMath.stddev(data.items());
	}

}

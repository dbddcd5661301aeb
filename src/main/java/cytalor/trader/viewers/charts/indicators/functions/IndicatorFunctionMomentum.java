/*
 * Expresses each close as a percentage of the value Shifted returns for it, giving null while
 * Shifted has none.
 */
package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.trader.viewers.charts.indicators.cmn.IndicatorFunctionBasedOnClose;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunctor;
import cytalor.trader.viewers.charts.indicators.math.Shifted;

public class IndicatorFunctionMomentum extends IndicatorFunctionBasedOnClose
{
	private IndicatorFunctor shift;
	public IndicatorFunctionMomentum(int period)
	{
		shift = new Shifted(period);
	}
	
	@Override
	public Double call(Double value)
	{
		Double shiftedValue = shift.call(value);
		
		// A close of 105 against a shifted value of 100 gives 105, and 100 means no change.
		return shiftedValue == null? null : 100 * (value / shiftedValue);
	}	
}

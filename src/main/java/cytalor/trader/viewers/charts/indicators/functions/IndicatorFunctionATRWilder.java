/*
 * Smooths a stream of values in Wilder's way. It returns null until period values have been
 * buffered, seeds itself with their simple average, and from then on blends each new value into
 * the prior result.
 */
package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.api.cmn.CircularList;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunctor;
import cytalor.trader.viewers.charts.indicators.math.IndicatorMath;

public class IndicatorFunctionATRWilder implements IndicatorFunctor {

	private Double priorATR;
	private CircularList<Double> rows;
	private int period;

	public IndicatorFunctionATRWilder(int period) {
		rows = new CircularList<Double>(period);
		this.period = period;
	}

	@Override
	public Double call(Double value) {
		Double atr;
		rows.add(value);
		if (!rows.isFull())
			atr = null;
		else if (priorATR == null) {
			atr = IndicatorMath.SMA(rows.items(), rows.limit());
			priorATR = atr;
		} else {
			// For example, period 14, prior 2.0 and value 3.0 give (26 + 3) / 14 ≈ 2.071; the
			// buffer is read only once, for the seed.
			atr = (priorATR * (period - 1) + value) / period;
			priorATR = atr;
		}
		return atr;
	}

}

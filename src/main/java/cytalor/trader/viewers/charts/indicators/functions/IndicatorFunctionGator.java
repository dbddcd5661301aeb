/*
 * Reuses the three Alligator lines and returns, per candle, the absolute gap between jaw and teeth
 * in slot 0 and between lips and teeth in slot 1.
 */
package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.data.IndicatorValueRec;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;

public class IndicatorFunctionGator extends IndicatorFunctionAligator {

	public IndicatorFunctionGator(int jawPeriod, int jawShift, int teethPeriod,
			int teethShift, int lipsPeriod, int lipsShift) {
		super(jawPeriod, jawShift, teethPeriod, teethShift, lipsPeriod,
				lipsShift);
	}

	@Override
	public IndicatorValue calculate(Candle candle) {
		IndicatorValue aligator = super.calculate(candle);
		// A null teeth value gives a null result; otherwise each slot is null only while its own
		// outer line is null. For example, jaw 10, teeth 12 and lips 13 give (2, 1).
		return aligator.getValue(1) != null ? new IndicatorValueRec(
				(aligator.getValue(0) == null ? null : Math.abs(aligator
						.getValue(0)
						- aligator.getValue(1))), aligator.getValue(2) != null ? Math
						.abs(aligator.getValue(2) - aligator.getValue(1))
						: null) : null;
	}

}

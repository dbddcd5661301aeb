/*
 * Builds three smoothed lines from each candle's midpoint of high and low. Each line has its own
 * SMMA with its own period, wrapped in Shifted with its own shift. calculate returns the three
 * results as slots 0, 1 and 2 (jaw, teeth, lips).
 */
package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.data.IndicatorValueRec;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunction;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunctor;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;
import cytalor.trader.viewers.charts.indicators.math.Shifted;

public class IndicatorFunctionAligator implements IndicatorFunction {

	private IndicatorFunctor shiftedJawSMMA;
	private IndicatorFunctor shiftedTeethSMMA;
	private IndicatorFunctor shiftedLipsSMMA;

	public IndicatorFunctionAligator(int jawPeriod, int jawShift,
			int teethPeriod, int teethShift, int lipsPeriod, int lipsShift) {
		shiftedJawSMMA = new Shifted(new IndicatorFunctionSMMA(jawPeriod),
				jawShift);
		shiftedTeethSMMA = new Shifted(new IndicatorFunctionSMMA(teethPeriod),
				teethShift);
		shiftedLipsSMMA = new Shifted(new IndicatorFunctionSMMA(lipsPeriod),
				lipsShift);
	}

	@Override
	public IndicatorValue calculate(Candle candle) {
		// For example, high 12 and low 10 give a median of 11, and the same median feeds all three
		// lines.
		Double median = (candle.getHigh() + candle.getLow()) / 2;
		// All three functors are called on every candle so their histories stay in step. The
		// record is always created, even when slots are null; the Gator subclass tests slot 1 to
		// decide whether it has a value.
		return new IndicatorValueRec(shiftedJawSMMA.call(median),
				shiftedTeethSMMA.call(median), shiftedLipsSMMA.call(median));
	}

}

/*
 * Computes an average true range candle by candle. call derives each candle's true range from its
 * high, its low and the previous close. It then hands that range to a smoothing functor chosen
 * once in the constructor: a plain SMA or the Wilder recurrence. calculate wraps the result in a
 * one-slot record, or null during warm-up. previousClose carries state between calls, so candles
 * must arrive in order on one instance.
 */
package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.data.IndicatorValueRec;
import cytalor.trader.viewers.charts.indicators.interfaces.CandledIndicatorFunctor;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunction;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunctor;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;

public class IndicatorFunctionATR implements IndicatorFunction,
		CandledIndicatorFunctor {

	public enum ATRType {
		Ordinary, By_Wilder {
			@Override
			public String toString() {
				return "By Wilder";
			}
		}
	}

	private Double previousClose;
	private IndicatorFunctor functor;

	public IndicatorFunctionATR(int period, ATRType type) {
		switch (type) {
		case Ordinary:
			functor = new IndicatorFunctionSMA(period);
			break;
		case By_Wilder:
			functor = new IndicatorFunctionATRWilder(period);
			break;
		default:
			break;
		}
	}

	@Override
	public IndicatorValue calculate(Candle candle) {
		Double result = call(candle);
		return result == null ? null : new IndicatorValueRec(result);
	}

	@Override
	public Double call(Candle candle) {
		Double tr;
		// The first candle has no prior close, so its range is just high minus low.
		if (previousClose == null)
			tr = candle.getHigh() - candle.getLow();
		else {
			Double minMax = candle.getHigh() - candle.getLow();
			Double currentCloseMax = Math.abs(previousClose
					- candle.getHigh());
			Double currentCloseMin = Math.abs(previousClose
					- candle.getLow());
			// For example, high 12, low 10 and previous close 15 give max(2, 3, 5) = 5.
			tr = Math.max(minMax, Math
					.max(currentCloseMax, currentCloseMin));
		}
		previousClose = candle.getClose();
		return functor.call(tr);
	}

}

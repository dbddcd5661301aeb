/*
 * Computes the two directional indicators per candle. One EMA smooths the true range, and two more
 * smooth the positive and negative movements from DM. Each smoothed movement is divided by the
 * smoothed range, giving slots 0 and 1. The finally block stores the close for the next true range
 * on every exit path, so candles must come in order.
 */
package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.data.IndicatorValueRec;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunction;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunctor;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;

public class IndicatorFunctionDI implements IndicatorFunction {

	private IndicatorFunction dm;
	private IndicatorFunctor ema;
	private IndicatorFunctor negEma;
	private IndicatorFunctor trEma;
	private Double previousClose;

	public IndicatorFunctionDI(int period) {
		dm = new IndicatorFunctionDM();
		ema = new IndicatorFunctionEMA(period);
		negEma = new IndicatorFunctionEMA(period);
		trEma = new IndicatorFunctionEMA(period);
	}

	@Override
	public IndicatorValue calculate(Candle candle) {
		try {
			// With no previous close the gap term is 0, so the range is just high minus low. For
			// example, high 12, low 10 and previous close 9 give max(2, 3, 1) = 3.
			Double tr = Math.max(Math.abs(candle.getHigh() - candle.getLow()),
					previousClose == null ? 0 : Math.max(Math.abs(candle
							.getHigh()
							- previousClose), Math.abs(candle.getLow()
							- previousClose)));
			// The range EMA advances on every candle, while the movement EMAs advance only when DM
			// yields. On the first candle DM returns null, so only this EMA moves.
			Double atr = trEma.call(tr);
			IndicatorValue result = new IndicatorValueRec(null, null);
			IndicatorValue dmValue = dm.calculate(candle);
			if (dmValue != null) {
				Double value;
				if (dmValue.getValue(0) != null) {
					 value = ema.call(dmValue.getValue(0));
					 if (value != null && atr != null)
						 result.setValue(atr == 0 ? 0 : value / atr, 0);
				}
				if (dmValue.getValue(1) != null) {
					value = negEma.call(dmValue.getValue(1));
					 if (value != null && atr != null)
						 result.setValue(atr == 0 ? 0 : value / atr, 1);
				}
			}
			// When neither slot could be set, the record is reported as null.
			if (result.isNull())
				result = null;
			return result;
		} finally {
			previousClose = candle.getClose();
		}
	}

}

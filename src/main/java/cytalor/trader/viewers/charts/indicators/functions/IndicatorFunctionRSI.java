/*
 * Computes RSI from close-to-close changes, keeping separate windows of gains and losses over
 * period steps. The previous close is state carried between calls, so candles must arrive in
 * order, and the first value appears on candle period + 1.
 */
package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.api.cmn.CircularList;
import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.data.IndicatorValueRec;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunction;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;
import cytalor.trader.viewers.charts.indicators.math.IndicatorMath;

public class IndicatorFunctionRSI implements IndicatorFunction
{
	private CircularList<Double> upwardSum;
	private CircularList<Double> downwardSum;
	private Double previousClose;
	
	public IndicatorFunctionRSI(int period)
	{
		upwardSum = new CircularList<Double>(period);
		downwardSum = new CircularList<Double>(period);
	}

	@Override
	public IndicatorValue calculate(Candle candle)
	{
		IndicatorValueRec retVal = null;
		
		// The first candle only seeds previousClose; no change can be measured yet.
		if (previousClose == null)
		{
			previousClose = candle.getClose();
		}
		else
		{
			Double diff = candle.getClose() - previousClose;
			previousClose = candle.getClose();

			// Each change goes into exactly one list as a positive amount, with 0 in the other, so
			// both lists always grow together.
			upwardSum.add(diff > 0 ? diff : 0D);
			downwardSum.add(diff < 0 ? -diff : 0D);

			// Both lists must hold period entries before an RSI is reported.
			if (upwardSum.size() == upwardSum.limit() && downwardSum.size() == downwardSum.limit())
			{
				double u = IndicatorMath.SUM(upwardSum.items());
				double d = IndicatorMath.SUM(downwardSum.items());
				
				// With gains summing to 6 and losses to 3, u/d = 2 and RSI = 100 - 100/3 ≈ 66.67.
				double rsi = 100.0 - 100.0 / (1 + u / d);

				retVal = new IndicatorValueRec(rsi);
			}
		}
		return retVal;
	}
}

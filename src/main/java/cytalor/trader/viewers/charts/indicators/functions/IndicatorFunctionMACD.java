/*
 * Derives MACD from each candle by subtracting a long EMA from a short EMA, then averages that
 * difference with an SMA to get a signal line. It returns a three-part record of MACD, signal and
 * their difference. The three functors keep their own running state, so calculate must be called
 * once per candle, in order.
 */
package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.data.IndicatorValueRec;
import cytalor.trader.viewers.charts.indicators.interfaces.CandledIndicatorFunctor;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunction;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunctor;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;

public class IndicatorFunctionMACD implements IndicatorFunction
{
	private CandledIndicatorFunctor emaShort;
	private CandledIndicatorFunctor emaLong;
	private IndicatorFunctor sma;
	
	public IndicatorFunctionMACD(int shortPeriod, int longPeriod, int signalPeriod)
	{
		emaShort = new IndicatorFunctionEMA(shortPeriod);
		emaLong = new IndicatorFunctionEMA(longPeriod);
		sma = new IndicatorFunctionSMA(signalPeriod);
	}
	
	@Override
	public IndicatorValue calculate(Candle candle)
	{
		Double emaShortValue = emaShort.call(candle);
		Double emaLongValue = emaLong.call(candle);
		
		IndicatorValueRec retVal = null;
		
		// Nothing reaches the signal SMA until both EMAs are warm, so the signal's own warm-up
		// only starts after that and the result stays null before then.
		if (emaShortValue != null && emaLongValue != null)
		{
			Double macd = emaShortValue - emaLongValue;
			
			Double signal = sma.call(macd);
			
			// The third part is the histogram; with MACD 0.5 and signal 0.3 it is 0.2, and it is
			// null while the signal SMA is still warming up.
			retVal = new IndicatorValueRec(macd, signal, signal != null ? macd - signal : null);
		}
		return retVal;
	}
}

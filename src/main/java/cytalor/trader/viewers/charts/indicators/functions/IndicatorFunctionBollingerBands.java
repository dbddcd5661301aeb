/*
 * Returns upper, middle and lower bands per candle. The middle is an SMA fed the candle, and the
 * bands sit deviation standard deviations of the close above and below it. The result is null
 * until both stages yield.
 */
package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.data.IndicatorValueRec;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunction;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;

public class IndicatorFunctionBollingerBands implements IndicatorFunction {

	private IndicatorFunctionStandardDeviation stdDev;
	private IndicatorFunctionSMA sma;
	/**
	 * The deviation is an int, so the bands can only be whole multiples of the standard deviation.
	 */
	private int deviation;

	public IndicatorFunctionBollingerBands(int deviation, int period) {
		stdDev = new IndicatorFunctionStandardDeviation(period);
		sma = new IndicatorFunctionSMA(period);
		this.deviation = deviation;
	}

	@Override
	public IndicatorValue calculate(Candle candle) {
		Double mid = sma.call(candle);
		Double stdDevValue = stdDev.call(candle.getClose());
		// For example, mid 100, standard deviation 2 and deviation 2 give bands 104, 100 and 96.
		return (mid != null && stdDevValue != null) ? new IndicatorValueRec(mid
				+ deviation * stdDevValue, mid,
				mid - deviation * stdDevValue) : null;
	}

}

/*
 * Returns bands around an SMA of the close. The upper band multiplies the average by 1 +
 * deviation/1000 and the lower by 1 - deviation/1000. The result is null until the average yields.
 */
package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.data.IndicatorValueRec;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunction;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;

public class IndicatorFunctionEnvelopes implements IndicatorFunction {

	private IndicatorFunctionSMA envelopeSMA;
	private Double upperDiff;
	private Double lowerDiff;

	public IndicatorFunctionEnvelopes(int period, double deviation) {
		envelopeSMA = new IndicatorFunctionSMA(period);
		// The deviation is read in thousandths; for example, 5 gives factors 1.005 and 0.995.
		upperDiff = 1 + (deviation / 1000);
		lowerDiff = 1 - (deviation / 1000);
	}

	/**
	 * This overload returns only the upper band but shares the SMA with the candle form. Mixing
	 * both calls on one instance feeds one window from two streams.
	 */
	public Double calculate(Double value) {
		Double envelopeValueSMA = envelopeSMA.call(value);
		return envelopeValueSMA == null ? null : envelopeValueSMA * upperDiff;
	}

	@Override
	public IndicatorValue calculate(Candle candle) {
		Double envelopeValueSMA = envelopeSMA.call(candle.getClose());
		return envelopeValueSMA == null ? null
				: new IndicatorValueRec(envelopeValueSMA * upperDiff,
						envelopeValueSMA * lowerDiff);
	}

}

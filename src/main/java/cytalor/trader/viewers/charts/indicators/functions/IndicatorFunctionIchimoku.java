/*
 * Produces a five-slot record per candle. Slots 0 and 1 hold two high-low midpoint averages. Slot
 * 2 holds their mean fed through Shifted with the base period. Slot 3 holds a third midpoint
 * average of its own period, also fed through Shifted. Slot 4 is left null. Once the ring of
 * recent records holds kujinPeriod entries, each new candle writes its close into slot 4 of the
 * record returned by first(). Records already returned are therefore changed by later calls.
 */
package cytalor.trader.viewers.charts.indicators.functions;

import cytalor.api.cmn.CircularList;
import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.data.IndicatorValueRec;
import cytalor.trader.viewers.charts.indicators.interfaces.ExtendedIndicatorFunctor;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunction;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunctor;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;
import cytalor.trader.viewers.charts.indicators.math.AverageHighLowByPeriod;
import cytalor.trader.viewers.charts.indicators.math.Shifted;

public class IndicatorFunctionIchimoku implements IndicatorFunction {

	private ExtendedIndicatorFunctor tenkanAverage;// Tenkan (Conversion Line):
													// (period high +
													// period low)/2
	private ExtendedIndicatorFunctor kijunAverage; // Kijun (Base Line): (period
													// high + period low)/2
	private IndicatorFunctor senkouSpanAShift; // Senkou Span A: (Tenkan + Kijun
												// ) / 2 plotted Kijun periods
												// forward
	private ExtendedIndicatorFunctor senkouSpanBShift;// Senkou Span B: (period
														// high + period low)/2
														// plotted Kijun periods
														// forward
	private CircularList<IndicatorValueRec> values;

	public IndicatorFunctionIchimoku(int tenkouPeriod, int kujinPeriod,
			int senkouSpanBPeriod) {
		tenkanAverage = new AverageHighLowByPeriod(tenkouPeriod);
		kijunAverage = new AverageHighLowByPeriod(kujinPeriod);
		senkouSpanAShift = new Shifted(kujinPeriod);
		senkouSpanBShift = new Shifted(new AverageHighLowByPeriod(
				senkouSpanBPeriod), kujinPeriod);
		// The ring's capacity sets how many records must build up before closes start being
		// written back.
		values = new CircularList<IndicatorValueRec>(kujinPeriod);
	}

	@Override
	public IndicatorValue calculate(Candle candle) {
		Double tenkanValue = tenkanAverage.call(candle);
		Double kijunValue = kijunAverage.call(candle);
		Double diff = null;
		if (tenkanValue != null && kijunValue != null)
			diff = (tenkanValue + kijunValue) / 2;
		// The close is written before the new record is added, so a candle's close never lands in
		// its own record.
		if (values.limit() == values.size()) { // plotting chikouSpan
			IndicatorValueRec value = values.first();
			// The trailing slot is the fifth value, which the constructor call below leaves null.
			value.setValue(candle.getClose(), value.getCount() - 1);
		}
		// The Span A shift advances only on candles where diff exists, while Span B's shift is
		// called on every candle. The two shifted lines can therefore start on different candles.
		IndicatorValueRec value = new IndicatorValueRec(tenkanValue, kijunValue,
				diff != null ? senkouSpanAShift.call(diff) : null,
				senkouSpanBShift.call(candle), null);
		// The record goes into the ring and is also returned, so the caller holds the same object
		// that a later call will fill in.
		values.add(value);
		return value;
	}

}

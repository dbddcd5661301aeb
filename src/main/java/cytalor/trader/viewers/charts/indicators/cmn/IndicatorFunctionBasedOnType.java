/*
 * Extends the close-based adapter so that the protected type field, null unless a subclass sets
 * it, picks the price fed to call. The result is wrapped the same way, and null is passed through.
 */
package cytalor.trader.viewers.charts.indicators.cmn;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.CalculationType;
import cytalor.trader.viewers.charts.indicators.data.IndicatorValueRec;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;

public abstract class IndicatorFunctionBasedOnType extends IndicatorFunctionBasedOnClose {
    
    protected CalculationType type;

    @Override
    public IndicatorValue calculate(Candle candle) {
        double val;
        // With no type set, the close price is used, the same as in the parent class.
        if (type == null) {
            val = candle.getClose();
        } else {
            switch(type) {
                case Close: val = candle.getClose();
                    break;
                case High: val = candle.getHigh();
                    break;
                case Low: val = candle.getLow();
                    break;
                // For high 12, low 4 and close 11, Median gives 8, Typical gives 27/3 = 9 and
                // Weighted gives (12+4+22)/4 = 9.5.
                case Median: val = (candle.getHigh() + candle.getLow()) / 2;
                    break;
                case Open: val = candle.getOpen();
                    break;
                case Typical: val = (candle.getHigh() + candle.getLow() + candle.getClose()) / 3;
                    break;
                case Weighted: val = (candle.getHigh() + candle.getLow() + candle.getClose()*2) / 4;
                    break;
                default: val = candle.getClose();
            }
        }

        java.lang.Double result = call(val);
        return (result == null) ? null : new IndicatorValueRec(result);
    }
    
}

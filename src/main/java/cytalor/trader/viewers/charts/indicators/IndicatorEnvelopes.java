/*
 * Builds the two chart lines of an Envelopes indicator. The constructor sets a period of 14, a
 * deviation of 10 and one colour per line. getSeries hands those values to
 * IndicatorFunctionEnvelopes through the inherited calculate, then plots slot 0 of each result as
 * the up series and slot 1 as the down series. The lines are drawn over the price chart itself,
 * because isSeparated is false.
 */
package cytalor.trader.viewers.charts.indicators;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.functions.IndicatorFunctionEnvelopes;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunction;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;
import cytalor.trader.viewers.charts.indicators.viewers.ColorsView;

import com.artfulbits.aiCharts.Base.ChartPointCollection;
import com.artfulbits.aiCharts.Base.ChartSeries;
import com.artfulbits.aiCharts.Types.ChartTypes;

import java.text.Format;
import java.util.LinkedList;
import java.util.List;

public class IndicatorEnvelopes extends Indicator {

    IndicatorEnvelopes() {
        name = "Envelopes";
        aiChartType = ChartTypes.Line;
        isSeparated = false;

        doubleParams.clear();
        // Only element 0 of each parameter array is read in this class, as the current value.
        Double[] params = {14.0, 1.0, 1000.0, 1.0, 0.0};
        doubleParams.put("Period", params);

        params = new Double[]{10.0, 1.0, 1000.0, 1.0, 1.0};
        doubleParams.put("Deviation", params);

        colors.clear();
        colors.put("Up Color",   ColorsView.getColorValue(11));
        colors.put("Down Color", ColorsView.getColorValue(8));
    }

    @Override
    public String getName() {
        // The title shows the deviation, then the period, so the defaults give Envelopes (10.0,
        // 14).
        return name + " (" + doubleParams.get("Deviation")[0].doubleValue() +
                ", " + doubleParams.get("Period")[0].intValue() + ")";
    }

    @Override
    public List<ChartSeries> getSeries(List<Candle> candles, Format xAxysFormat) {
        List<ChartSeries> seriesList = new LinkedList<ChartSeries>();

        // Both values are cut to int here, so a period of 14.9 reaches the function as 14.
        IndicatorFunction function = new IndicatorFunctionEnvelopes(doubleParams.get("Period")[0].intValue(), doubleParams.get("Deviation")[0].intValue());
        List<IndicatorValue> values = calculate(candles, function);
        ChartSeries upSeries = new ChartSeries();
        ChartSeries dnSeries = new ChartSeries();

        upSeries.setType(aiChartType);
        dnSeries.setType(aiChartType);
        upSeries.setBackColor(colors.get("Up Color"));
        dnSeries.setBackColor(colors.get("Down Color"));
        IndicatorValue value;
        ChartPointCollection points;
        int i;
        points = upSeries.getPoints();
        // values is read by candle index, so it must hold at least candles.size() entries or get
        // throws. A null entry, a null slot or NaN leaves a gap instead of a point. x stays the
        // candle index, so both lines line up with the candles.
        for (i = 0; i < candles.size(); i++) {
            value = values.get(i);
            if (value != null && value.getValue(0) != null && !Double.isNaN(value.getValue(0).doubleValue())) {
                points.addXY(i, value.getValue(0)).setAxisLabel(xAxysFormat.format(candles.get(i).getTime()));
            }
        }
        points = dnSeries.getPoints();
        for (i = 0; i < candles.size(); i++) {
            value = values.get(i);
            if (value != null && value.getValue(1) != null && !Double.isNaN(value.getValue(1).doubleValue())) {
                points.addXY(i, value.getValue(1)).setAxisLabel(xAxysFormat.format(candles.get(i).getTime()));
            }
        }

        seriesList.add(upSeries);
        seriesList.add(dnSeries);
        return seriesList;
    }
}

/*
 * Configures the DeMarker indicator as a separated indicator with a Period setting. It draws one
 * line from the function's first value for each candle, leaving out null and NaN values and
 * keeping x as the candle index.
 */
package cytalor.trader.viewers.charts.indicators;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.functions.IndicatorFunctionDeMarker;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;
import cytalor.trader.viewers.charts.indicators.viewers.ColorsView;

import com.artfulbits.aiCharts.Base.ChartPointCollection;
import com.artfulbits.aiCharts.Base.ChartSeries;
import com.artfulbits.aiCharts.Types.ChartTypes;

import java.text.Format;
import java.util.LinkedList;
import java.util.List;

public class IndicatorDeMarker extends Indicator
{
    protected IndicatorDeMarker()
    {
        name = "DeMarker";
        aiChartType = ChartTypes.Line;
        isSeparated = true;
        doubleParams.clear();
        // The default period is 1, where the other indicators here start at 14 or 20.
        Double[] period = {1d, 1d, 1000d, 1d, 0d};
        doubleParams.put("Period", period);
        colors.clear();
        colors.put("Color", ColorsView.getColorValue(9));
        colors.put("Levels color", ColorsView.getColorValue(7));
    }

    @Override
    public String getName()
    {
        // The defaults give "DeMarker (1)".
        return name+" ("+ doubleParams.get("Period")[0].intValue() +")";
    }

    @Override
    public List<ChartSeries> getSeries(List<Candle> candles, Format xAxysFormat)
    {
        List<ChartSeries> seriesList = new LinkedList<ChartSeries>();
        List<IndicatorValue> values = calculate(candles,
                                                new IndicatorFunctionDeMarker(doubleParams.get("Period")[0].intValue()));
        ChartSeries series = new ChartSeries();
        series.setType(aiChartType);
        series.setBackColor(colors.get("Color"));

        ChartPointCollection points = series.getPoints();
        for (int i = 0; i < candles.size(); i++)
        {
            IndicatorValue value = values.get(i);
            // The null check comes before doubleValue, which would throw on a null Double.
            if(value != null &&  value.getValue(0) != null)
            {
                if(!Double.isNaN(value.getValue(0).doubleValue()))
                    points.addXY(i, value.getValue(0));
            }
        }
        // Returns a single series, in the "Color" colour.
        seriesList.add(series);
        return seriesList;
    }
}

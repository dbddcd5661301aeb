/*
 * Configures the Commodity Channel Index as a separated indicator with a Period and fixed levels
 * at +100 and -100. It draws one line from the function's first value for each candle, leaving out
 * null and NaN values.
 */
package cytalor.trader.viewers.charts.indicators;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.functions.IndicatorFunctionCCI;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;
import cytalor.trader.viewers.charts.indicators.viewers.ColorsView;

import com.artfulbits.aiCharts.Base.ChartPointCollection;
import com.artfulbits.aiCharts.Base.ChartSeries;
import com.artfulbits.aiCharts.Types.ChartTypes;

import java.text.Format;
import java.util.LinkedList;
import java.util.List;

public class IndicatorCCI extends Indicator
{
    protected IndicatorCCI()
    {
        name = "Commodity Channel Index";
        aiChartType = ChartTypes.Line;
        isSeparated = true;
        // The levels 100 and -100 are exposed through hasLevels, getMaxLevel and getMinLevel.
        hasLevels = true;
        maxLevel = 100d;
        minLevel = -100d;
        doubleParams.clear();
        Double[] period = {14d, 1d, 1000d, 1d, 0d};
        doubleParams.put("Period", period);
        colors.clear();
        colors.put("Color", ColorsView.getColorValue(1));
        colors.put("Levels color", ColorsView.getColorValue(15));
        colors.put("Zero line color", ColorsView.getColorValue(16));
    }

    @Override
    public String getName()
    {
        // The defaults give "Commodity Channel Index (14)".
        return name+" ("+ doubleParams.get("Period")[0].intValue() +")";
    }

    @Override
    public List<ChartSeries> getSeries(List<Candle> candles, Format xAxysFormat)
    {
        List<ChartSeries> seriesList = new LinkedList<ChartSeries>();
        List<IndicatorValue> values = calculate(candles,
                                                new IndicatorFunctionCCI(doubleParams.get("Period")[0].intValue()));
        ChartSeries series = new ChartSeries();
        series.setType(aiChartType);
        series.setBackColor(colors.get("Color"));

        ChartPointCollection points = series.getPoints();
        for (int i = 0; i < candles.size(); i++)
        {
            IndicatorValue value = values.get(i);
            // Both checks matter, since doubleValue on a null Double would throw and NaN would
            // otherwise be added as a point.
            if(value != null &&  value.getValue(0) != null)
            {
                if(!Double.isNaN(value.getValue(0).doubleValue()))
                    points.addXY(i, value.getValue(0));
            }
        }
        seriesList.add(series);
        return seriesList;
    }
}

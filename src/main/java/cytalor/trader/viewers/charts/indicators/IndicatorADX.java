/*
 * Configures the ADX indicator with a Period setting and three colours. It builds three line
 * series from a single IndicatorFunctionADX run. The main, +DI and -DI series read value indexes
 * 0, 1 and 2 with the matching colour keys. Each series leaves out null and NaN values, keeping x
 * as the candle index.
 */
package cytalor.trader.viewers.charts.indicators;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.functions.IndicatorFunctionADX;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;
import cytalor.trader.viewers.charts.indicators.viewers.ColorsView;

import com.artfulbits.aiCharts.Base.ChartPointCollection;
import com.artfulbits.aiCharts.Base.ChartSeries;
import com.artfulbits.aiCharts.Types.ChartTypes;

import java.text.Format;
import java.util.LinkedList;
import java.util.List;

public class IndicatorADX extends Indicator
{
    protected IndicatorADX()
    {
        name = "ADX";
        aiChartType = ChartTypes.Line;
        isSeparated = true;
        doubleParams.clear();
        // Index 0 is the period handed to the function; setDoubleParam only ever replaces that
        // slot.
        Double[] val = {14d, 1d, 1000d, 1d, 0d};
        doubleParams.put("Period", val);
        colors.clear();
        colors.put("Color", ColorsView.getColorValue(9));
        colors.put("+DI Color", ColorsView.getColorValue(11));
        colors.put("-DI Color", ColorsView.getColorValue(8));
    }

    @Override
    public String getName()
    {
        // Concatenates the Double itself, so the default shows as "ADX (14.0)", where the other
        // indicators here print an int.
        return name+" ("+ doubleParams.get("Period")[0] +")";
    }

    @Override
    public List<ChartSeries> getSeries(List<Candle> candles, Format xAxysFormat)
    {
        List<ChartSeries> seriesList = new LinkedList<ChartSeries>();
        // The period is truncated to an int, e.g. 14.7 becomes 14.
        List<IndicatorValue> values = calculate(candles,
                                                new IndicatorFunctionADX(
                                                        doubleParams.get("Period")[0].intValue()
                                                ));
        ChartSeries series = new ChartSeries();
        ChartSeries seriesPosDI = new ChartSeries();
        ChartSeries seriesNegDI = new ChartSeries();
        series.setType(aiChartType);
        seriesPosDI.setType(aiChartType);
        seriesNegDI.setType(aiChartType);
        series.setBackColor(colors.get("Color"));
        seriesPosDI.setBackColor(colors.get("+DI Color"));
        seriesNegDI.setBackColor(colors.get("-DI Color"));

        // x is the candle index, so a missing or NaN value leaves a gap instead of shifting later
        // points, and the three series stay aligned.
        ChartPointCollection points = series.getPoints();
        for (int i = 0; i < candles.size(); i++)
        {
            // calculate returns one entry per candle, so index i is always present.
            IndicatorValue value = values.get(i);
            if(value != null &&  value.getValue(0) != null)
            {
                // The null check must come first, since doubleValue on a null Double would throw.
                if(!Double.isNaN(value.getValue(0).doubleValue()))
                    points.addXY(i, value.getValue(0));
            }
        }

        points = seriesPosDI.getPoints();
        for (int i = 0; i < candles.size(); i++)
        {
            IndicatorValue value = values.get(i);
            if(value != null &&  value.getValue(1) != null)
            {
                if(!Double.isNaN(value.getValue(1).doubleValue()))
                    points.addXY(i, value.getValue(1));
            }
        }

        points = seriesNegDI.getPoints();
        for (int i = 0; i < candles.size(); i++)
        {
            IndicatorValue value = values.get(i);
            if(value != null &&  value.getValue(2) != null)
            {
                if(!Double.isNaN(value.getValue(2).doubleValue()))
                    points.addXY(i, value.getValue(2));
            }
        }

        // The list order is main line, then +DI, then -DI.
        seriesList.add(series);
        seriesList.add(seriesPosDI);
        seriesList.add(seriesNegDI);
        return seriesList;
    }
}

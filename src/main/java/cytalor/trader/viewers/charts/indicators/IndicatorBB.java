/*
 * Configures Bollinger Bands with Deviation and Period settings as a non-separated indicator. It
 * turns one function run into three line series, one per value index, with the middle index in the
 * main colour and the outer two in the channel colour.
 */
package cytalor.trader.viewers.charts.indicators;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.functions.IndicatorFunctionBollingerBands;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;
import cytalor.trader.viewers.charts.indicators.viewers.ColorsView;

import com.artfulbits.aiCharts.Base.ChartPointCollection;
import com.artfulbits.aiCharts.Base.ChartSeries;
import com.artfulbits.aiCharts.Types.ChartTypes;

import java.text.Format;
import java.util.LinkedList;
import java.util.List;

public class IndicatorBB extends Indicator
{
    protected IndicatorBB()
    {
        name = "Bollinger Bands";
        aiChartType = ChartTypes.Line;
        doubleParams.clear();
        // Index 0 of each array is the value in use; the other four entries are carried along
        // unchanged by setDoubleParam.
        Double[] deviation = {2d, 1d, 100d, 1d, 0d};
        doubleParams.put("Deviation", deviation);
        Double[] period = {20d, 1d, 1000d, 1d, 0d};
        doubleParams.put("Period", period);
        colors.clear();
        colors.put("Color", ColorsView.getColorValue(9));
        colors.put("Channel color", ColorsView.getColorValue(15));
        // Non-separated, so it counts toward the limit on non-separated indicators in
        // onCheckedChanged.
        isSeparated = false;
    }

    @Override
    public String getName()
    {
        // The defaults give "Bollinger Bands (2, 20)".
        return name+" ("+ doubleParams.get("Deviation")[0].intValue() +", "+ doubleParams.get("Period")[0].intValue() +")";
    }

    @Override
    public List<ChartSeries> getSeries(List<Candle> candles, Format xAxysFormat)
    {
        List<ChartSeries> seriesList = new LinkedList<ChartSeries>();
        // Both settings are truncated to ints, so a deviation of 2.5 reaches the function as 2.
        List<IndicatorValue> values = calculate(candles,
                                                new IndicatorFunctionBollingerBands(
                                                        doubleParams.get("Deviation")[0].intValue(),
                                                        doubleParams.get("Period")[0].intValue()
                                                ));
        for (int k = 0; k < 3; k++)
        {
            ChartSeries series = new ChartSeries();
            series.setType(getChartType());
            // k is the value index: index 1 takes the main colour, and indexes 0 and 2 take the
            // channel colour.
            if(k == 1)
                series.setBackColor(colors.get("Color"));
            else
                series.setBackColor(colors.get("Channel color"));
            ChartPointCollection points = series.getPoints();
            for (int i = 0; i < candles.size(); i++)
            {
                IndicatorValue value = values.get(i);
                // isNull skips a candle in all three series at once, so the bands share the same
                // gaps.
                if(value != null &&  !value.isNull())
                {
                    points.addXY(i, value.getValue(k));
                }
            }
            seriesList.add(series);
        }
        return seriesList;
    }
}

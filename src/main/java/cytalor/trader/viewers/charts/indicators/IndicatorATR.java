/*
 * Configures the Average True Range indicator with a Period and a Type choice built from the ATR
 * function's type values. It draws one separated line from the function's first value for each
 * candle.
 */
package cytalor.trader.viewers.charts.indicators;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.functions.IndicatorFunctionATR;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunction;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;
import cytalor.trader.viewers.charts.indicators.viewers.ColorsView;

import com.artfulbits.aiCharts.Base.ChartPointCollection;
import com.artfulbits.aiCharts.Base.ChartSeries;
import com.artfulbits.aiCharts.Types.ChartTypes;

import java.text.Format;
import java.util.LinkedList;
import java.util.List;

public class IndicatorATR extends Indicator
{
    /**
     * The same object sits in stringParams, so the choice made through that list is the one
     * getSeries reads.
     */
    IndicatorParam<IndicatorFunctionATR.ATRType> typeParam;

    protected IndicatorATR()
    {
        name = "Average True Range";
        aiChartType = ChartTypes.Line;
        isSeparated = true;
        doubleParams.clear();
        Double[] val = {14d, 1d, 1000d, 1d, 0d};
        doubleParams.put("Period", val);
        stringParams.clear();
        typeParam = new IndicatorParam<IndicatorFunctionATR.ATRType>("Type", IndicatorFunctionATR.ATRType.values());
        stringParams.add(typeParam);
        colors.clear();
        colors.put("Color", ColorsView.getColorValue(9));
    }

    @Override
    public String getName()
    {
        // The period is printed as an int, e.g. "Average True Range (14)" by default.
        return name+" ("+ doubleParams.get("Period")[0].intValue() +")";
    }

    @Override
    public List<ChartSeries> getSeries(List<Candle> candles, Format xAxysFormat)
    {
        List<ChartSeries> seriesList = new LinkedList<ChartSeries>();
        // Same as typeParam.getSelectedValue(); until an item is picked this is the first type.
        IndicatorFunctionATR.ATRType selectedType = (IndicatorFunctionATR.ATRType)typeParam.getParamValues().get(typeParam.getSelected());
        IndicatorFunction function = new IndicatorFunctionATR(doubleParams.get("Period")[0].intValue(), selectedType);

        List<IndicatorValue> values = calculate(candles, function);
        ChartSeries series = new ChartSeries();
        series.setType(getChartType());
        series.setBackColor(colors.get("Color"));

        ChartPointCollection points = series.getPoints();
        for (int i = 0; i < candles.size(); i++)
        {
            IndicatorValue value = values.get(i);
            // Filters with isNull rather than checking index 0 for null or NaN as ADX does.
            if(value != null &&  !value.isNull())
            {
                // x is the candle index, so skipped values leave gaps aligned with the candles.
                points.addXY(i, value.getValue(0));
            }
        }
        seriesList.add(series);
        return seriesList;
    }
}

/*
 * Draws one moving-average line over the price chart. The constructor registers a period of 5 and
 * two choice parameters: an MA type and a price source. getSeries picks the function class that
 * matches the chosen MA type and passes it the period and the chosen CalculationType. It runs that
 * function over the candles through the inherited calculate and plots slot 0 of each result.
 * getName and getSeries both read the selections when they are called, so a later change affects
 * the next title and series.
 */
package cytalor.trader.viewers.charts.indicators;

import cytalor.api.interfaces.Candle;
import cytalor.trader.viewers.charts.indicators.functions.IndicatorFunctionEMA;
import cytalor.trader.viewers.charts.indicators.functions.IndicatorFunctionSMA;
import cytalor.trader.viewers.charts.indicators.functions.IndicatorFunctionSMMA;
import cytalor.trader.viewers.charts.indicators.functions.IndicatorFunctionWMA;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunction;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;
import cytalor.trader.viewers.charts.indicators.viewers.ColorsView;

import com.artfulbits.aiCharts.Base.ChartPointCollection;
import com.artfulbits.aiCharts.Base.ChartSeries;
import com.artfulbits.aiCharts.Types.ChartTypes;

import java.text.Format;
import java.util.LinkedList;
import java.util.List;

public class IndicatorSMA extends Indicator {

    public enum MATypes {
        Simple,
        Smoothed,
        Exponential,
        Weighted
    }
    /**
     * These are kept as fields as well as in stringParams, so getName and getSeries can read the
     * current selection directly.
     */
    Indicator.IndicatorParam<MATypes> maTypeParam;
    Indicator.IndicatorParam<CalculationType> calcTypeParam;

    IndicatorSMA() {
        name = "Moving Average";
        aiChartType = ChartTypes.Line;
        isSeparated = false;

        doubleParams.clear();
        Double[] params = {5.0, 1.0, 1000.0, 1.0, 0.0};
        doubleParams.put("Period", params);

        colors.clear();
        colors.put("Color", ColorsView.getColorValue(9));

        stringParams.clear();
        maTypeParam = new IndicatorParam<MATypes>("MA Type", MATypes.values());
        calcTypeParam = new IndicatorParam<CalculationType>("Calculation Type", CalculationType.values());
        // The MA type starts on the first entry, Simple, and the calculation type starts on index
        // 1 of CalculationType.values().
        maTypeParam.setSelected(0);
        calcTypeParam.setSelected(1);
        stringParams.add(maTypeParam);
        stringParams.add(calcTypeParam);
    }

    @Override
    public String getName() {
        // The title is the name, the selected type and the period, so the defaults give Moving
        // Average Simple (5).
        return name + " " + maTypeParam.getParamValues().get(maTypeParam.getSelected()) + " (" +
            doubleParams.get("Period")[0].intValue() + ")";
    }

    @Override
    public List<ChartSeries> getSeries(List<Candle> candles, Format xAxysFormat) {
        List<ChartSeries> seriesList = new LinkedList<ChartSeries>();

        // The cast relies on the parameter list holding MATypes values, as they were passed in the
        // constructor.
        MATypes selectedType = (MATypes)maTypeParam.getParamValues().get(maTypeParam.getSelected());
        IndicatorFunction function;
        switch (selectedType) {
            case Simple: function = new IndicatorFunctionSMA(doubleParams.get("Period")[0].intValue(), calcTypeParam.getSelectedValue());
                break;
            case Smoothed: function = new IndicatorFunctionSMMA(doubleParams.get("Period")[0].intValue(), calcTypeParam.getSelectedValue());
                break;
            case Exponential: function = new IndicatorFunctionEMA(doubleParams.get("Period")[0].intValue(), calcTypeParam.getSelectedValue());
                break;
            case Weighted: function = new IndicatorFunctionWMA(doubleParams.get("Period")[0].intValue(), calcTypeParam.getSelectedValue());
                break;
            // This falls back to the simple average, the same as the Simple case.
            default:
                function = new IndicatorFunctionSMA(doubleParams.get("Period")[0].intValue(), calcTypeParam.getSelectedValue());
                break;
        }
        List<IndicatorValue> values = calculate(candles, function);
        ChartSeries series = new ChartSeries();

        series.setType(aiChartType);
        series.setBackColor(colors.get("Color"));
        IndicatorValue value;
        ChartPointCollection points;
        int i;
        points = series.getPoints();
        // values must have an entry for each candle or get throws. A null entry, a null slot 0 or
        // NaN adds no point, and x stays the candle index, so the line stays aligned with the
        // candles.
        for (i = 0; i < candles.size(); i++) {
            value = values.get(i);
            if (value != null && value.getValue(0) != null && !Double.isNaN(value.getValue(0).doubleValue())) {
                points.addXY(i, value.getValue(0)).setAxisLabel(xAxysFormat.format(candles.get(i).getTime()));
            }
        }

        seriesList.add(series);
        return seriesList;
    }

}

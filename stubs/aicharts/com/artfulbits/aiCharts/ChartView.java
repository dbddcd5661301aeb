// Stand-in for the commercial aiCharts library, written from the app's calls.
package com.artfulbits.aiCharts;

import com.artfulbits.aiCharts.Base.ChartAreaCollection;
import com.artfulbits.aiCharts.Base.ChartSeriesCollection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that draws its series in its areas.
 */
public class ChartView extends View {
    private final ChartAreaCollection areas = new ChartAreaCollection(this);
    private final ChartSeriesCollection series = new ChartSeriesCollection(this);

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartAreaCollection getAreas() {
        return areas;
    }

    public ChartSeriesCollection getSeries() {
        return series;
    }
}

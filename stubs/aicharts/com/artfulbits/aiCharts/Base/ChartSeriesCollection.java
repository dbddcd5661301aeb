// Stand-in for the commercial aiCharts library, written from the app's calls.
package com.artfulbits.aiCharts.Base;

import android.view.View;

import java.util.ArrayList;

/**
 * A view's series in drawing order. Series added here redraw the view when they change.
 */
public class ChartSeriesCollection extends ArrayList<ChartSeries> {
    private static final long serialVersionUID = 1L;

    private final View view;

    public ChartSeriesCollection(View view) {
        this.view = view;
    }

    /** The first series with this name, or null. */
    public ChartSeries get(String name) {
        for (ChartSeries series : this) {
            if (name.equals(series.getName())) {
                return series;
            }
        }
        return null;
    }

    @Override
    public boolean add(ChartSeries series) {
        series.view = view;
        view.postInvalidate();
        return super.add(series);
    }

    @Override
    public void clear() {
        super.clear();
        view.postInvalidate();
    }
}

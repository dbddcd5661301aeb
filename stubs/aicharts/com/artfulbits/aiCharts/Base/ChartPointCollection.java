// Stand-in for the commercial aiCharts library, written from the app's calls.
package com.artfulbits.aiCharts.Base;

import java.util.ArrayList;

/**
 * A series' points in the order added. Changes redraw the view that shows the series.
 */
public class ChartPointCollection extends ArrayList<ChartPoint> {
    private static final long serialVersionUID = 1L;

    private final ChartSeries series;

    ChartPointCollection(ChartSeries series) {
        this.series = series;
    }

    public ChartPoint addXY(double x, double... y) {
        ChartPoint point = new ChartPoint(this, x, y);
        add(point);
        changed();
        return point;
    }

    public void removeAt(int index) {
        remove(index);
        changed();
    }

    @Override
    public void clear() {
        super.clear();
        changed();
    }

    void changed() {
        series.changed();
    }
}

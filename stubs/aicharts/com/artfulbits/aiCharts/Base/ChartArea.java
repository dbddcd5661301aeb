// Stand-in for the commercial aiCharts library, written from the app's calls.
package com.artfulbits.aiCharts.Base;

import android.view.View;

/**
 * A named plot region with one X and one Y axis. Series name the area they are drawn in.
 */
public class ChartArea {
    private final String name;
    private final ChartAxis xAxis = new ChartAxis(this);
    private final ChartAxis yAxis = new ChartAxis(this);
    View view;

    public ChartArea(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ChartAxis getDefaultXAxis() {
        return xAxis;
    }

    public ChartAxis getDefaultYAxis() {
        return yAxis;
    }

    public void refresh() {
        if (view != null) {
            view.postInvalidate();
        }
    }
}

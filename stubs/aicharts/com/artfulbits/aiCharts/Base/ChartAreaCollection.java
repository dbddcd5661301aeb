// Stand-in for the commercial aiCharts library, written from the app's calls.
package com.artfulbits.aiCharts.Base;

import android.view.View;

import java.util.ArrayList;

/**
 * A view's areas, drawn top to bottom in this order. Areas added here redraw the view when they
 * change.
 */
public class ChartAreaCollection extends ArrayList<ChartArea> {
    private static final long serialVersionUID = 1L;

    private final View view;

    public ChartAreaCollection(View view) {
        this.view = view;
    }

    @Override
    public boolean add(ChartArea area) {
        area.view = view;
        view.postInvalidate();
        return super.add(area);
    }

    @Override
    public boolean remove(Object area) {
        view.postInvalidate();
        return super.remove(area);
    }
}

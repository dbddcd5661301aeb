// Stand-in for the commercial aiCharts library, written from the app's calls.
package com.artfulbits.aiCharts.Base;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * A named set of points drawn in the area whose name it holds.
 */
public class ChartSeries {
    private final String name;
    private final ChartPointCollection points = new ChartPointCollection(this);
    private final Map<String, Integer> attributes = new HashMap<String, Integer>();
    private String area;
    private ChartType type;
    private int backColor = 0xFF33B5E5;
    private String label;
    View view;

    public ChartSeries() {
        this(null);
    }

    public ChartSeries(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ChartPointCollection getPoints() {
        return points;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
        changed();
    }

    public ChartType getType() {
        return type;
    }

    public void setType(ChartType type) {
        this.type = type;
        changed();
    }

    public int getBackColor() {
        return backColor;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
        changed();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        changed();
    }

    /** The attribute's value, or def when it is not set. */
    public int getAttribute(String key, int def) {
        Integer value = attributes.get(key);
        return value == null ? def : value;
    }

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
        changed();
    }

    void changed() {
        if (view != null) {
            view.postInvalidate();
        }
    }
}

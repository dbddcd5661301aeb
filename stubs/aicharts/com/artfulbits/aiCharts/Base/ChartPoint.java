// Stand-in for the commercial aiCharts library, written from the app's calls.
package com.artfulbits.aiCharts.Base;

/**
 * One point: an X value and one Y value, or four (high, low, open, close) for candles and bars.
 */
public class ChartPoint {
    private final ChartPointCollection owner;
    private final double x;
    private double[] y;
    private String axisLabel;
    private Integer backColor;

    ChartPoint(ChartPointCollection owner, double x, double[] y) {
        this.owner = owner;
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double[] getY() {
        return y;
    }

    public double getY(int index) {
        return y[index];
    }

    public void setY(double... y) {
        this.y = y;
        owner.changed();
    }

    public String getAxisLabel() {
        return axisLabel;
    }

    public void setAxisLabel(String axisLabel) {
        this.axisLabel = axisLabel;
    }

    /** The point's own colour, or null for the series colour. */
    public Integer getBackColor() {
        return backColor;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
        owner.changed();
    }
}

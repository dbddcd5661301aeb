// Stand-in for the commercial aiCharts library, written from the app's calls.
package com.artfulbits.aiCharts.Base;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * An axis of an area: where its labels go, which labels it shows, and its scale.
 */
public class ChartAxis {
    public enum Position {
        Left, Right
    }

    /** NoLabels shows none. HybridLabels shows the custom labels, and the scale values (Y) or
     * the points' axis labels (X). */
    public enum LabelsMode {
        NoLabels, HybridLabels
    }

    /** A text shown at a position on the axis. */
    public static class Label {
        private final String text;
        private final double position;

        public Label(String text, double position) {
            this.text = text;
            this.position = position;
        }

        public String getText() {
            return text;
        }

        public double getPosition() {
            return position;
        }
    }

    /**
     * The axis range, minimum to maximum (NaN until set). The visible part is the zoom factor
     * times the range, starting at the zoom position, kept inside the range.
     */
    public class Scale {
        private double minimum = Double.NaN;
        private double maximum = Double.NaN;
        private double interval = Double.NaN;
        private double zoomFactor = 1;
        private double zoomPosition = Double.NaN;

        public double getMinimum() {
            return minimum;
        }

        public void setMinimum(double minimum) {
            this.minimum = minimum;
            area.refresh();
        }

        public double getMaximum() {
            return maximum;
        }

        public void setMaximum(double maximum) {
            this.maximum = maximum;
            area.refresh();
        }

        public double getInterval() {
            return interval;
        }

        public void setInterval(double interval) {
            this.interval = interval;
            area.refresh();
        }

        public void zoomToFactor(double factor) {
            zoomFactor = factor;
            area.refresh();
        }

        public void setZoomPosition(double position) {
            zoomPosition = position;
            area.refresh();
        }

        public double getVisibleSize() {
            return (maximum - minimum) * zoomFactor;
        }

        public double getVisibleMinimum() {
            double start = Double.isNaN(zoomPosition) ? minimum : zoomPosition;
            return Math.max(minimum, Math.min(start, maximum - getVisibleSize()));
        }

        public double getVisibleMaximum() {
            return getVisibleMinimum() + getVisibleSize();
        }
    }

    private final ChartArea area;
    private final Scale scale = new Scale();
    private final List<Label> customLabels = new ArrayList<Label>();
    private Position position = Position.Left;
    private LabelsMode labelsMode = LabelsMode.HybridLabels;
    private NumberFormat format = NumberFormat.getInstance();

    ChartAxis(ChartArea area) {
        this.area = area;
    }

    public Scale getScale() {
        return scale;
    }

    public List<Label> getCustomLabels() {
        return customLabels;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
        area.refresh();
    }

    public LabelsMode getLabelsMode() {
        return labelsMode;
    }

    public void setLabelsMode(LabelsMode labelsMode) {
        this.labelsMode = labelsMode;
        area.refresh();
    }

    public NumberFormat getFormat() {
        return format;
    }

    public void setFormat(NumberFormat format) {
        this.format = format;
        area.refresh();
    }
}

// Stand-in for the commercial aiCharts library, written from the app's calls.
package com.artfulbits.aiCharts;

import com.artfulbits.aiCharts.Base.ChartArea;
import com.artfulbits.aiCharts.Base.ChartAreaCollection;
import com.artfulbits.aiCharts.Base.ChartAxis;
import com.artfulbits.aiCharts.Base.ChartPoint;
import com.artfulbits.aiCharts.Base.ChartSeries;
import com.artfulbits.aiCharts.Base.ChartSeriesCollection;
import com.artfulbits.aiCharts.Base.ChartType;
import com.artfulbits.aiCharts.Types.ChartCandleStickType;
import com.artfulbits.aiCharts.Types.ChartTypes;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that draws its series in its areas: the areas stacked top to bottom in order, the first
 * twice as tall as each other one.
 *
 * In a layout, chart:chart="@xml/..." (xmlns:chart="urn:aiCharts") names a chart definition that
 * predefines areas and series:
 * {@code <chart><area name="a"/><series name="s" type="Line" area="a" color="#FFFFFF"/></chart>},
 * where type names a ChartTypes field and color is optional.
 */
public class ChartView extends View {
    public static final String NAMESPACE = "urn:aiCharts";

    private final ChartAreaCollection areas = new ChartAreaCollection(this);
    private final ChartSeriesCollection series = new ChartSeriesCollection(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    // The plot rectangle and scale of the area being drawn.
    private final RectF plot = new RectF();
    private double xMin;
    private double yMin;
    private double xUnit;
    private double yUnit;

    {
        text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 1.5f);
    }

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int chart = attrs.getAttributeResourceValue(NAMESPACE, "chart", 0);
        if (chart != 0) {
            load(chart);
        }
    }

    public ChartAreaCollection getAreas() {
        return areas;
    }

    public ChartSeriesCollection getSeries() {
        return series;
    }

    private void load(int id) {
        XmlResourceParser parser = getResources().getXml(id);
        try {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("area")) {
                    areas.add(new ChartArea(parser.getAttributeValue(null, "name")));
                } else if (parser.getName().equals("series")) {
                    ChartSeries s = new ChartSeries(parser.getAttributeValue(null, "name"));
                    s.setArea(parser.getAttributeValue(null, "area"));
                    s.setType((ChartType) ChartTypes.class
                            .getField(parser.getAttributeValue(null, "type")).get(null));
                    String color = parser.getAttributeValue(null, "color");
                    if (color != null) {
                        s.setBackColor(Color.parseColor(color));
                    }
                    series.add(s);
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad chart definition " + Integer.toHexString(id), e);
        } finally {
            parser.close();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = areas.size();
        float top = 0;
        for (int i = 0; i < count; i++) {
            float height = getHeight() * (i == 0 ? 2 : 1) / (float) (count + 1);
            drawArea(canvas, areas.get(i), top, top + height);
            top += height;
        }
    }

    /**
     * Draws one area between top and bottom: Y labels from the scale's minimum to its maximum at
     * each interval step (a quarter of the range when no interval is set), the custom labels, the
     * series, and the X labels. Nothing is drawn while a scale has no positive range.
     */
    private void drawArea(Canvas canvas, ChartArea area, float top, float bottom) {
        ChartAxis xAxis = area.getDefaultXAxis();
        ChartAxis yAxis = area.getDefaultYAxis();
        xMin = xAxis.getScale().getVisibleMinimum();
        yMin = yAxis.getScale().getVisibleMinimum();
        double xSize = xAxis.getScale().getVisibleSize();
        double ySize = yAxis.getScale().getVisibleSize();
        if (!(xSize > 0 && ySize > 0)) {
            return;
        }
        float textHeight = text.getTextSize();
        float pad = textHeight / 2;

        List<ChartAxis.Label> yLabels = new ArrayList<ChartAxis.Label>();
        if (yAxis.getLabelsMode() != ChartAxis.LabelsMode.NoLabels) {
            double interval = yAxis.getScale().getInterval();
            double step = interval > 0 ? interval : ySize / 4;
            for (double v = yMin; v <= yMin + ySize + step / 1000; v += step) {
                yLabels.add(new ChartAxis.Label(yAxis.getFormat().format(v), v));
            }
            yLabels.addAll(yAxis.getCustomLabels());
        }
        float labelsWidth = 0;
        for (ChartAxis.Label label : yLabels) {
            labelsWidth = Math.max(labelsWidth, text.measureText(label.getText()) + pad);
        }
        boolean right = yAxis.getPosition() == ChartAxis.Position.Right;
        boolean xLabels = xAxis.getLabelsMode() != ChartAxis.LabelsMode.NoLabels;
        plot.set(right ? 0 : labelsWidth, top + pad, right ? getWidth() - labelsWidth : getWidth(),
                bottom - (xLabels ? textHeight + pad : pad));
        xUnit = plot.width() / xSize;
        yUnit = plot.height() / ySize;

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        canvas.drawRect(plot, paint);
        for (int i = 0; i < yLabels.size(); i++) {
            float y = y(yLabels.get(i).getPosition());
            boolean custom = i >= yLabels.size() - yAxis.getCustomLabels().size();
            // A scale value is left out where a custom label would cover it.
            for (ChartAxis.Label label : yAxis.getCustomLabels()) {
                if (!custom && Math.abs(y(label.getPosition()) - y) < textHeight) {
                    y = Float.NaN;
                }
            }
            if (!(y >= plot.top - 1 && y <= plot.bottom + 1)) {
                continue;
            }
            paint.setColor(custom ? Color.YELLOW : Color.DKGRAY);
            canvas.drawLine(plot.left, y, plot.right, y, paint);
            text.setColor(custom ? Color.YELLOW : Color.WHITE);
            canvas.drawText(yLabels.get(i).getText(), right ? plot.right + pad / 2 : pad / 2,
                    y + textHeight / 3, text);
        }

        canvas.save();
        canvas.clipRect(plot);
        for (ChartSeries s : series) {
            if (!area.getName().equals(s.getArea()) || s.getPoints().isEmpty()) {
                continue;
            }
            ChartType type = s.getType();
            ChartPoint last = s.getPoints().get(s.getPoints().size() - 1);
            paint.setColor(s.getBackColor());
            paint.setStyle(Paint.Style.STROKE);
            if (type == ChartTypes.CandleStick || type == ChartTypes.HiLoOpenClose) {
                int up = s.getAttribute(ChartCandleStickType.PRICE_UP_COLOR, Color.GREEN);
                int down = s.getAttribute(ChartCandleStickType.PRICE_DOWN_COLOR, Color.RED);
                float half = (float) xUnit * 0.3f;
                for (ChartPoint p : s.getPoints()) {
                    // Y values are high, low, open, close.
                    float x = x(p.getX());
                    float open = y(p.getY(2));
                    float close = y(p.getY(3));
                    if (type == ChartTypes.CandleStick) {
                        paint.setColor(p.getY(3) >= p.getY(2) ? up : down);
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawRect(x - half, Math.min(open, close), x + half,
                                Math.max(open, close) + 1, paint);
                    } else if (p.getBackColor() != null) {
                        paint.setColor(p.getBackColor());
                    }
                    canvas.drawLine(x, y(p.getY(0)), x, y(p.getY(1)), paint);
                    if (type == ChartTypes.HiLoOpenClose) {
                        canvas.drawLine(x - half, open, x, open, paint);
                        canvas.drawLine(x, close, x + half, close, paint);
                    }
                }
            } else {
                Path path = new Path();
                for (ChartPoint p : s.getPoints()) {
                    if (path.isEmpty()) {
                        path.moveTo(x(p.getX()), type == ChartTypes.Area ? plot.bottom : y(p.getY(0)));
                    }
                    path.lineTo(x(p.getX()), y(p.getY(0)));
                }
                if (type == ChartTypes.Area) {
                    path.lineTo(x(last.getX()), plot.bottom);
                    paint.setStyle(Paint.Style.FILL);
                }
                canvas.drawPath(path, paint);
            }
            if (s.getLabel() != null) {
                text.setColor(s.getBackColor());
                canvas.drawText(s.getLabel(), x(last.getX()) + pad / 2, y(last.getY(0)) + textHeight, text);
            }
        }
        canvas.restore();

        if (xLabels) {
            text.setColor(Color.WHITE);
            float y = plot.bottom + pad / 2 + textHeight;
            List<float[]> used = new ArrayList<float[]>();
            for (ChartAxis.Label label : xAxis.getCustomLabels()) {
                drawXLabel(canvas, label.getText(), x(label.getPosition()), y, used);
            }
            for (ChartSeries s : series) {
                if (area.getName().equals(s.getArea())) {
                    for (ChartPoint p : s.getPoints()) {
                        drawXLabel(canvas, p.getAxisLabel(), x(p.getX()), y, used);
                    }
                }
            }
        }
    }

    private float x(double value) {
        return (float) (plot.left + (value - xMin) * xUnit);
    }

    private float y(double value) {
        return (float) (plot.bottom - (value - yMin) * yUnit);
    }

    /** Draws a label centred at x unless it is empty, outside the plot, or overlaps one drawn. */
    private void drawXLabel(Canvas canvas, String label, float x, float y, List<float[]> used) {
        if (label == null || label.length() == 0 || x < plot.left || x > plot.right) {
            return;
        }
        float width = text.measureText(label);
        float left = Math.max(0, Math.min(x - width / 2, getWidth() - width));
        float gap = text.getTextSize() / 2;
        for (float[] u : used) {
            if (left < u[1] + gap && left + width + gap > u[0]) {
                return;
            }
        }
        used.add(new float[] {left, left + width});
        canvas.drawText(label, left, y, text);
    }
}

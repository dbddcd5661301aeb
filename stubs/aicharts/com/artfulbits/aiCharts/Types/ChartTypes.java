// Stand-in for the commercial aiCharts library, written from the app's calls.
package com.artfulbits.aiCharts.Types;

import com.artfulbits.aiCharts.Base.ChartType;

/**
 * The series kinds. Area is used only by the chart definition in res/xml/chart.xml.
 */
public class ChartTypes {
    public static final ChartType Line = new ChartType();
    public static final ChartType CandleStick = new ChartType();
    public static final ChartType HiLoOpenClose = new ChartType();
    public static final ChartType Area = new ChartType();
}

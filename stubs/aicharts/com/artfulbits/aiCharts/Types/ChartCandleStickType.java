// Stand-in for the commercial aiCharts library, written from the app's calls.
package com.artfulbits.aiCharts.Types;

/**
 * Series attribute keys for candle colours, set through ChartSeries.setAttribute.
 */
public class ChartCandleStickType {
    public static final String PRICE_DOWN_COLOR = "PriceDownColor";
    public static final String PRICE_UP_COLOR = "PriceUpColor";
}

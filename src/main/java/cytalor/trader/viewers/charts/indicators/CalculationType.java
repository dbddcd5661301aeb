/*
 * Lists the candle prices or price blends an indicator can be computed from.
 */
package cytalor.trader.viewers.charts.indicators;

public enum CalculationType
{
    Open, Close, High, Low, Median, Typical, Weighted;
}

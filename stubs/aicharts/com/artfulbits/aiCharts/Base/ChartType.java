// Stand-in for the commercial aiCharts library, written from the app's calls.
package com.artfulbits.aiCharts.Base;

/**
 * A kind of series drawing. The kinds are the singletons in ChartTypes, compared with ==.
 */
public class ChartType {
}

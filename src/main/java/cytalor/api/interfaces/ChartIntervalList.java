/*
 * Collection of ChartInterval entries, found by string ID or by integer index, or enumerated
 * untyped.
 */
package cytalor.api.interfaces;

import java.util.Enumeration;

public interface ChartIntervalList {
	public ChartInterval getChartInterval(String id);

	public ChartInterval getChartInterval(int index);

	public int getCount();

	public Enumeration getEnumeration();
}

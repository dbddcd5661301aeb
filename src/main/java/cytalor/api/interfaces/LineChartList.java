/*
 * Collection of LineChartPoint entries, fetched by string ID or enumerated untyped.
 */
package cytalor.api.interfaces;

import java.util.Enumeration;

public interface LineChartList {
	public LineChartPoint getLineChartPoint(String id);

	public Enumeration getEnumeration();

	public int getCount();
}

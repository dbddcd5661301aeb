/*
 * Collection of BreakInterval objects, found either by ID or by begin and end times, with an
 * Enumeration typed to BreakInterval.
 */
package cytalor.api.interfaces;

import java.util.Enumeration;

public interface BreakIntervalList {
	public BreakIntervalList cloneObj();

	public Enumeration<BreakInterval> getEnumeration();

	public BreakInterval getBreakInterval(String id);

	public BreakInterval getBreakInterval(long beginTime, long endTime);

	public int getCount();

}

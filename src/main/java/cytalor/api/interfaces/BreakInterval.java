/*
 * One time interval tied to a pair ID, bounded by long begin and end times.
 */
package cytalor.api.interfaces;

public interface BreakInterval {
	public String getPairID();

	public String getID();

	public long getBeginTime();

	public long getEndTime();

}

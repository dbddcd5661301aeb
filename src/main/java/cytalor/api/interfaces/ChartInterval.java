/*
 * Named chart timeframe with a string ID and an integer duration.
 */
package cytalor.api.interfaces;

public interface ChartInterval {
	public String getID();

	public String getName();

	public int getDuration();
}

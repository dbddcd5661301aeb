/*
 * Candle collection reachable by integer sequence, by first and last accessors or through a raw
 * Enumeration.
 */
package cytalor.api.interfaces;

import java.util.Enumeration;

public interface CandleList {
	public int getCount();

	public Enumeration getEnumeration();

	public Candle getLast();

	public Candle getFirst();

	public Candle getCandle(int sequence);
}

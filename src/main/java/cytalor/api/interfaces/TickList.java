/*
 * Tick collection accessed by integer sequence or through a raw Enumeration.
 */
package cytalor.api.interfaces;

import java.util.Enumeration;

public interface TickList {
	public int getCount();

	public Enumeration getEnumeration();

	public Tick getTick(int sequence);
}

/*
 * Trade collection looked up by ID or index, with first access and a raw Enumeration;
 * Trade.getManagedTrades returns this type.
 */
package cytalor.api.interfaces;

import java.util.Enumeration;

public interface TradeList {
	public Trade getTrade(String id);

	public Trade getTrade(int index);

	public int getCount();

	public Enumeration getEnumeration();

	public Trade getFirst();
}

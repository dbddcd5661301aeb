/*
 * Lot collection returned by Trade.getLots, reachable by ID or index; setLots writes a count for
 * an account and may throw ApiRestrictedException.
 */
package cytalor.api.interfaces;

import cytalor.api.exceptions.ApiRestrictedException;

import java.util.Enumeration;

public interface LotList {
	public Lot getLot(String id);

	public Lot getLot(int index);

	public void setLots(String accountID, double lotCount)
			throws ApiRestrictedException;

	public Enumeration getEnumeration();

	public int getCount();
}

/*
 * Collection of PairsGroup entries found by ID or walked with a raw Enumeration.
 */
package cytalor.api.interfaces;

import java.util.Enumeration;

public interface PairsGroupList {
	public Enumeration getEnumeration();

	public PairsGroup getPairsGroup(String id);
	
	public int getCount();
}

/*
 * List of pair type strings with first, last, count, a typed Enumeration and a contains check.
 */
package cytalor.api.interfaces;

import java.util.Enumeration;

public interface PairTypesList {
	public String getFirst();

	public String getLast();

	public int getCount();

	public Enumeration<String> getEnumeration();

	public boolean contains(String type);
}

/*
 * Collection of BinaryOption objects looked up by ID; getEnumeration is raw, so callers cast each
 * element.
 */
package cytalor.api.interfaces;

import java.util.Enumeration;

public interface BinaryOptionList {
	public BinaryOptionList cloneObj();

	public BinaryOption getBinaryOption(String id);

	public int getCount();

	public Enumeration getEnumeration();

	public BinaryOption getFirst();

	public BinaryOption getLast();

}

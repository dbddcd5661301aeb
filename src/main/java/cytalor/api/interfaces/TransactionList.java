/*
 * Transaction collection looked up by string ID or integer index, or enumerated untyped.
 */
package cytalor.api.interfaces;

import java.util.Enumeration;

public interface TransactionList {
	public Transaction getTransaction(String id);

	public Transaction getTransaction(int index);

	public int getCount();

	public Enumeration getEnumeration();
}

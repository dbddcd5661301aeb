/*
 * Order collection with lookup by ID or index, first and last access, a raw Enumeration and
 * cloneObj returning another OrderList.
 */
package cytalor.api.interfaces;

import java.util.Enumeration;

public interface OrderList {
	public OrderList cloneObj();

	public Order getOrder(String id);

	public Order getOrder(int index);

	public Order getLast();

	public Order getFirst();

	public Enumeration getEnumeration();

	public int getCount();
}

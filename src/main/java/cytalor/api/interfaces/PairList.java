/*
 * Pair collection searchable by ID, by the cur1/cur2 currencies or by integer sequence;
 * getMaxTradeStepFormat returns a single int for the whole list.
 */
package cytalor.api.interfaces;

import java.util.Enumeration;

public interface PairList {
	public PairList cloneObj();

	public Enumeration getEnumeration();

	public Pair getPair(String cur1, String cur2);

	public Pair getPair(String id);

	public Pair getPair(int sequence);

	public int getCount();

	public int getMaxTradeStepFormat();
}

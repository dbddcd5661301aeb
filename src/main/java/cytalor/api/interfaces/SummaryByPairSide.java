/*
 * Per-pair, per-side totals fed by addTrade; Comparable so a collection of them can be sorted.
 */
package cytalor.api.interfaces;

import java.util.Map;

public interface SummaryByPairSide extends Comparable<SummaryByPairSide> {

	public double getLots();

	public double getNetPL();

	public void addTrade(Trade trade);

	public Pair getPair();

	public int getSide();

	public Map<String, Double> splitByAccount();
}

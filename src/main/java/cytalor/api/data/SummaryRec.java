/*
 * Builds per-pair, per-side summaries of the trade list. calculate clears the map, then groups
 * every non-group trade under a key of pair ID and buy/sell, creating a SummaryByPairSideRec the
 * first time a key appears. getSummary returns nothing useful until calculate has run, and each
 * later run rebuilds it from scratch.
 */
package cytalor.api.data;

import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.interfaces.Summary;
import cytalor.api.interfaces.SummaryByPairSide;
import cytalor.api.interfaces.Trade;
import cytalor.api.interfaces.TradeList;

import java.util.Collection;
import java.util.Enumeration;
import java.util.SortedMap;
import java.util.TreeMap;

public class SummaryRec implements Summary {

	/**
	 * A TreeMap, so getSummary iterates by pair ID and then side, using SummaryItemKey.compareTo.
	 */
	private SortedMap<SummaryItemKey, SummaryByPairSide> summaryItems = new TreeMap<SummaryItemKey, SummaryByPairSide>();

	private ApiDataContainer _apiData;

	public SummaryRec(ApiDataContainer apiData) {
		_apiData = apiData;
	}
	
	public Collection<SummaryByPairSide> getSummary() {
		// Returns the map's live values view, so a later calculate empties and refills what the
		// caller holds.
		return this.summaryItems.values();
	}

	private void calculate(TradeList trades) {
		summaryItems.clear();

		Enumeration<Trade> en = trades.getEnumeration();
		while (en.hasMoreElements()) {
			Trade t = (Trade) en.nextElement();
			if (!t.isGroupTrade()) {
				SummaryItemKey key = new SummaryItemKey(t.getPairID(), t
						.getBuySell());
				SummaryByPairSide entry = (SummaryByPairSide) summaryItems
						.get(key);
				if (entry == null) {
					entry = new SummaryByPairSideRec(t.getPair(),
							t.getBuySell(), _apiData);
					summaryItems.put(key, entry);
				}
				// Each summary entry receives the result of cloneObj rather than the listed trade
				// object.
				entry.addTrade((Trade) t.cloneObj());
			}
		}
	}

	public void calculate() {
		calculate(_apiData.getTrades());
	}

	/**
	 * Map key of pair ID and side. equals and hashCode both use these two fields, matching
	 * compareTo's notion of equal keys.
	 */
	static class SummaryItemKey implements Comparable {
		private String pairID;

		private int side;

		public String getPairID() {
			return pairID;
		}

		public int getSide() {
			return side;
		}

		public SummaryItemKey(String pairID, int side) {
			this.pairID = pairID;
			this.side = side;
		}

		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((pairID == null) ? 0 : pairID.hashCode());
			result = prime * result + side;
			return result;
		}

		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof SummaryItemKey))
				return false;
			final SummaryItemKey other = (SummaryItemKey) obj;
			if (pairID == null) {
				if (other.pairID != null)
					return false;
			} else if (!pairID.equals(other.pairID))
				return false;
			if (side != other.side)
				return false;
			return true;
		}

		public int compareTo(Object o) {
			SummaryItemKey another = (SummaryItemKey) o;

			// Unlike equals, a null pairID here throws NullPointerException.
			int res = pairID.compareTo(another.getPairID());

			if (res == 0) {
				res = (side > another.getSide() ? 1 : (side < another.getSide() ? -1
						: 0));
			}

			return res;
		}
	}
}

/*
 * Keeps running totals of lots and net profit/loss, plus the set of trade ids, for one pair and
 * side. SummaryRec creates one per pair/side key and feeds it trades through addTrade. Ordering
 * and equality both go by pair name, then side.
 */
package cytalor.api.data;

import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.SummaryByPairSide;
import cytalor.api.interfaces.Trade;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SummaryByPairSideRec implements SummaryByPairSide {
	private double lots;

	private double netPL;

	/**
	 * Holds trade ids only, so splitByAccount can re-read the trades from the container later.
	 */
	private Set<String> trades = new HashSet<String>();

	private Pair pair;

	private int side;

	private ApiDataContainer apiData;

	public SummaryByPairSideRec(Pair p, int side, ApiDataContainer apiData) {
		pair = p;
		this.side = side;
		this.apiData = apiData;
	}

	public int getSide() {
		return side;
	}

	public Pair getPair() {
		return pair;
	}

	public double getNetPL() {
		return netPL;
	}

	public double getLots() {
		return lots;
	}

	/**
	 * Orders by pair name, then by side numerically; for example, two entries for the same pair
	 * with sides 0 and 1 sort side 0 first.
	 */
	public int compareTo(SummaryByPairSide anotherSumm) {
		int resP = this.getPair().getName().compareTo(
				anotherSumm.getPair().getName());

		if (resP == 0) {
			return (this.getSide() < anotherSumm.getSide() ? -1 : (this
					.getSide() > anotherSumm.getSide() ? 1 : 0));
		}

		return resP;
	}

	public boolean equals(Object o) {
		if (!(o instanceof SummaryByPairSideRec))
			return false;

		if (this == o)
			return true;

		SummaryByPairSideRec another = (SummaryByPairSideRec) o;
		return this.getPair().getName().equals(another.getPair().getName())
				&& this.getSide() == another.getSide();

	}

	/**
	 * Overwrites pair and side with the trade's own values on each call, then adds the trade's
	 * profit/loss and lots to the totals.
	 */
	public void addTrade(Trade trade) {
		pair = trade.getPair();
		side = trade.getBuySell();
		netPL += trade.getNetProfitLoss();
		lots += trade.getLotCount().doubleValue();
		trades.add(trade.getID());
	}
	
	/**
	 * Re-reads each stored id from the container, so the result reflects the trades currently in
	 * the list, and ids no longer present or belonging to group trades are skipped. For example,
	 * trades of 1.0 and 2.0 lots on account A and 1.0 on account B give {A=3.0, B=1.0}.
	 */
	public Map<String, Double> splitByAccount() {
		Map<String, Double> lotsByAccount = new HashMap<String, Double>();
		for (Iterator<String> it = trades.iterator(); it.hasNext();) {
			String tradeID = (String) it.next();
			Trade t = apiData.getTrades().getTrade(tradeID);
			if (t!= null && !t.isGroupTrade())
			if (lotsByAccount.get(t.getAccountID()) == null) {
				lotsByAccount.put(t.getAccountID(), t.getLotCount().doubleValue());
			} else {
				lotsByAccount.put(t.getAccountID(), lotsByAccount.get(t.getAccountID()).doubleValue() + t.getLotCount().doubleValue());
			}
		}
		return lotsByAccount;
	}

}

/*
 * Read-only view of a trade, with its pair, account, side, amounts, open and close rates, costs
 * and profit or loss. Many numbers have both a double getter and a String form. It links to its
 * Pair, its limit and stop Orders, its LotList, a group trade and a TradeList of managed trades.
 */
package cytalor.api.interfaces;

import java.util.Date;

public interface Trade {
	public Trade cloneObj();

	public String getID();

	public String getMoneyOwner();

	public String getPairName();

	public String getPairID();

	public String getAccountID();

	public String getComments();

	public int getBuySell();

	public String getStringAmount();

	public double getAmount();

	public String getAmountString();

	/**
	 * getLotCount and getTrailDistance return boxed Double and may yield null, unlike the other
	 * numeric getters, which return primitives.
	 */
	public Double getLotCount();

	public Date getOpenTime();

	public double getOpenRate();

	public double getOpenNotionalCrossRate();

	public String getOpenRateString();

	public Date getCloseTime();

	public double getCloseRate();

	public double getCloseNotionalCrossRate();

	public String getCloseRateString();

	public double getPremium();

	public String getPremiumString();

	public double getCommission();

	public String getCommissionString();

	public String getStopRateString();

	public double getClosedAmount();

	/**
	 * getLotSize returns int here, while Pair.getLotSize returns double.
	 */
	public int getLotSize();

	public double getFee();

	public double getNfaFee();

	public double getOpenCharge();

	public String getOpenChargeString();

	/**
	 * Profit is offered three ways: getProfitLoss, getGrossProfitLoss and getNetProfitLoss.
	 */
	public double getProfitLoss();

	public double getGrossProfitLoss();

	public String getGrossProfitLossString();

	public double getNetProfitLoss();

	public String getNetProfitLossString();

	public boolean isManagedTrade();

	public boolean isGroupTrade();

	public String getGroupID();

	public String getCloseOrderID();

	public String getOriginalTradeID();

	public Pair getPair();

	public String getClientTag();

	public TradeList getManagedTrades();

	public double getBEP();

	public double getStopRate();

	public Order getLimitOrder();

	public Order getStopOrder();

	public double getLimitRate();

	public String getLimitRateString();

	public String getParentOrderID();

	public String getParentTradeID();

	public Trade getGroupTrade();

	public boolean isMultipleByTradeStep();

	public String getParentGroupTradeId();

	public String getReason();

	public Date getForwardTime();

	public String getBtid();

	public Double getTrailDistance();

	public double getCurCloseRate();

	public LotList getLots();

	public int getAccountType();

	public double getPointSize();

}

/*
 * Read-only view of an order, linked to its Pair, account and trade IDs, with amount, side, type
 * and rate data. Most values are primitives, but getSellRate, getBuyRate, getLotCount and
 * getTrailDistance return boxed Double and may therefore yield null.
 */
package cytalor.api.interfaces;

import java.util.Date;

public interface Order {
	public Order cloneObj();

	public String getID();

	public String getPairID();

	public Pair getPair();

	public String getAccountID();

	public double getAmount();

	public int getBuySell();

	public int getOrderType();

	public String getStringOrderType();

	public double getRate();

	public Double getSellRate();

	public Double getBuyRate();

	public double getTraderRange();

	/**
	 * setTraderRange is the only setter on this interface.
	 */
	public void setTraderRange(double range);

	public Date getOrderTime();

	public String getClientTag();

	public boolean getCondMeet();

	public Double getLotCount();

	public String getPairName();

	public boolean isClearingRejected();

	public String getRateString();

	public double getProximity();

	public String getTradeID();

	public String getReason();

	public Date getForwardTime();

	public boolean isTimedReject();

	public String getComments();

	public String getStringAmount();

	public String getOpenId();

	public String getBtid();

	public Double getTrailDistance();

}

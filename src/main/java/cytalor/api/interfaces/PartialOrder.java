/*
 * Order fragment linked to a trade and pair; getRequestedAmount, getOrderAmount and getAmount are
 * separate values, alongside side, rate, type and hedged flag.
 */
package cytalor.api.interfaces;

public interface PartialOrder {
	public String getID();

	public String getTradeID();

	public Pair getPair();

	public String getPairID();

	public String getAccountID();

	public double getRequestedAmount();

	public double getOrderAmount();

	public int getBuySell();

	public double getRate();

	public double getAmount();

	public int getOrderType();

	public boolean isHedged();
}

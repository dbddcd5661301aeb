/*
 * Read-only view of a binary option, extending the empty Option type so it can be passed wherever
 * an Option is expected. Its getters expose pair, amounts, strike, expiration and status, and
 * getPair returns the full Pair while getPairID and getPairName give its keys.
 */
package cytalor.api.interfaces;

import cytalor.api.enums.BOExpirationType;

import java.util.Date;

public interface BinaryOption extends Option {
	public BinaryOption cloneObj();

	public String getID();

	public Date getOpenDT();

	public String getMoneyOwner();

	public String getPairName();

	public int getCallPut();

	public String getAccountID();

	public int getBuySell();

	public double getAmount();

	public double getCost();

	public double getLosePayout();

	/**
	 * Expiration is given both as a BOExpirationType value here and as text through
	 * getExpPeriodString.
	 */
	public BOExpirationType getExpPeriod();

	public String getExpPeriodString();

	public double getStrike();

	public double getExpRate();

	public int getStatus();

	public Date getExpirationDT();

	public String getClientTag();

	public String getPairID();

	public String getLeftTillExpiration();

	public String getStrikeString();

	public Pair getPair();

	public long getLength();

}

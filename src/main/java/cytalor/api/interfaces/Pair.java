/*
 * Read-only description of a tradable pair: its currencies, current and previous buy and sell
 * rates, precision and step settings, binary-option settings and payouts. Orders, trades and
 * options point back to it through getPair. Formatting helpers turn rates into strings, and
 * highLightCharsInRate splits a price string into the three parts held in PriceParts.
 */
package cytalor.api.interfaces;

import cytalor.api.enums.BOExpirationType;

import java.util.Date;

public interface Pair {
	public Pair cloneObj();

	public String getID();

	public String getName();

	public String getType();

	public String getCur1();

	public String getCur2();

	public int getNetChange();

	public double getHighRate();

	public double getLowRate();

	public String getCurContract();

	public double getCloseDaySellRate();

	public double getLotSize();

	public double getBuyRate();

	public double getSellRate();

	public double getMultiplier();

	public double getPremiumBuy();

	public double getPremiumSell();

	public Double getMultiplierStep();

	public String getShortName();

	/**
	 * getCloseRate and getOpenRate take the integer buy/sell side, the same int type that Order
	 * and Trade return from getBuySell.
	 */
	public double getCloseRate(int buySell);

	public double getOpenRate(int buySell);

	public long getRateDigits();

	public int getPipsPrecision();

	public int getPipsShift();

	public int getMinIncPrecision();

	public boolean getActive();

	public int getPriceDelay();

	public double getTradeStep();

	public String getTradeStepSting();

	public double getPrevBuyRate();

	public double getPrevSellRate();

	public String getBuyRateString();

	public String getSellRateString();

	public boolean getBinaryOptionsSupported();

	/**
	 * Returns the expiration data for one BOExpirationType, linking Pair to
	 * BinaryOptionExpirationDate.
	 */
	public BinaryOptionExpirationDate getBinaryOptionExpirationDate(
			BOExpirationType expType);

	public double getBinaryOptionConsolationPayout();

	public int getSortOrder();

	public double getPrecision();

	public double getMinimalIncrement();

	public long getPairLocalTime();

	public double getConsolationPayout();

	public String rateToString(double srcRate);

	public double getLastBuyRate();

	public double getLastSellRate();

	public double getMinIncrement();

	public int getTradeStepFormat();

	public int cmpRates(double rate1, double rate2);

	public int getTradeStepPrecision();

	public double getMinWinPayout();

	public double getMaxWinPayout();

	public double getCrossRecalcRate();

	public Double getConditionalDistance();

	public double getMaxLotCount();

	public Date getPairTime();

	public boolean isTradable();

	public boolean isLotsAmountDevisibleByStep(double lots);

	/**
	 * Plain holder with public mutable fields head, big and tail; highLightCharsInRate returns one
	 * of these for a price string.
	 */
	public static class PriceParts {
		public String head;
		public String big;
		public String tail;
	}

	public PriceParts highLightCharsInRate(String priceStr);

}

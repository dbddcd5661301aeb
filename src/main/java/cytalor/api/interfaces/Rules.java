/*
 * System-wide settings: time zone, titles, currency formatting, limits and many feature flags for
 * binary options, hedging, charts, news and order handling. Several limits, including min and max
 * bet amounts, premium limits and bet step, are returned as String rather than as numbers.
 */
package cytalor.api.interfaces;

public interface Rules {
	public int getTimeZone();

	public String getSystemTitle();

	public String getVersion();

	public boolean binaryOptionsEnabled();

	public int getPipsShift();

	public int getRejectLifeTime();

	public boolean isAllowDAModeSwitch();

	public boolean isSystemReal();

	public String getCurrencySign();

	/**
	 * getCurrencyDecimalDigits and getVisibleCurrencyDecimalDigits are two distinct digit counts.
	 */
	public int getCurrencyDecimalDigits();

	public String getBaseCurrency();

	public boolean isNewsAccessNobody();

	public boolean isChartsOnly();

	/**
	 * Names such as isSytemInLots, isBidAskMose and isNFAProhibitClose are spelled as declared,
	 * and implementors must match them exactly.
	 */
	public boolean isSytemInLots();

	public String getCumPremiumLimit();

	public String getCumPremiumLimitTotal();

	public boolean isPredefinedSLenabled();

	public String getMinBetAmount();

	public String getMaxBetAmount();

	public boolean isRejectMessage();

	public boolean isUseTraderRange();

	public boolean isAllowHedging();

	public boolean isExternalFeed();

	public int getCount();

	public boolean isPipsShiftPerPair();

	public boolean isModifCondOrderNonTrading();

	public boolean isHideCondOrders();

	public int getConditionalDistance();

	public boolean isProhibitClosing();

	public boolean getAllowPartialClose();

	public boolean isMarkTimeoutInstruments();

	public boolean hasInstrumentCatalog();

	public boolean isAllPairTypesAccess();

	public boolean isDeposit();

	public String depositUrl();

	public boolean isNFAProhibitClose();

	public String getExternalFeedUrl();

	public boolean isBidAskMose();

	public String getGroupPrefix();

	public String getChartServerURL();

	public boolean isChartsOnlySystem();
	
	public boolean isTrailStopEnabled();

	public String getBetStep();

	public boolean getExchangeOpen();

	public int getVisibleCurrencyDecimalDigits();
}

/*
 * Holds one tradable instrument record, fills it from XML attributes, and derives rates, profit,
 * margin, commission and display formats from those values. parseAttributes works by element name:
 * office elements fill fallback values, intraday, daily, weekly and monthly elements go to child
 * expiry records created on first use, and a pair element fills the main fields and then
 * recomputes trade-step and pips precisions. Getters layer pair-level values over office values,
 * user bonuses and rules taken from the shared ApiDataContainer, so that container must be present
 * before a pair element is parsed or a rate is read. Insert, update and delete messages reparse
 * data, then change the container's pair list and notify listeners.
 */
package cytalor.api.data;

import cytalor.api.cmn.data.DataRow;
import cytalor.api.cmn.data.DataRowListener;
import cytalor.api.cmn.data.UserInfoRec;
import cytalor.api.cmn.data.Util;
import cytalor.api.cmn.data.XMLUtil;
import cytalor.api.cmn.messenger.MessageInterface;
import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.enums.BOExpirationType;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiServerException;
import cytalor.api.interfaces.BinaryOptionExpirationDate;
import cytalor.api.interfaces.Expiration;
import cytalor.api.interfaces.Pair;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.xml.sax.Attributes;

public class PairRec extends DataRow implements Pair, DataRowListener {

	/**
	 * Expiry records for the four binary-option kinds; set through the setters or created the
	 * first time a matching element is parsed, and copied one by one in clone.
	 */
	private BinaryOptionDaily _binaryOptionDaily;
	private BinaryOptionIntraday _binaryOptionIntraday;
	private BinaryOptionMonthly _binaryOptionMonthly; 
	private BinaryOptionWeekly _binaryOptionWeekly; 
	/**
	 * Supplies rules, user info, the pair list and the notifier; rate, margin, parsing and message
	 * methods all reach through it.
	 */
	private ApiDataContainer _apiData = null;
	private String cur1 = "";
	private String cur2 = "";
	private String ccy = "";
	/**
	 * Stays at Double.MIN_VALUE, the smallest positive double and not a negative one, until a pair
	 * element brings a new rate while a nonzero rate is already stored.
	 */
	private double _prevBuyRate = Double.MIN_VALUE;
	private double _prevSellRate = Double.MIN_VALUE;
	/**
	 * Raw quotes as parsed; getBuyRate and getSellRate add bonuses on top, while
	 * getCrossRecalcRate and getNetChange use these raw values.
	 */
	private double buyRate = 0.0;
	private double sellRate = 0.0;
	private double closeRate = 0.0;
	private double lastBuyRate = 0.0;
	private double lastSellRate = 0.0;
	private double highRate = 0.0;
	private double lowRate = 0.0;
	/**
	 * pairLocalTime is only written when the price delay is positive.
	 */
	private Date pairTime = null;
	private long pairLocalTime = 0;
	private double lotSize = 0.0;
	private String curContract = "";
	private double multiplier = 0.0;
	private double premiumBuy = 0.0;
	private double premiumSell = 0.0;
	private double multiplierStep = 0.0;
	private boolean active = false;
	private String name = "";
	/**
	 * Volumes stay -1 until a pair element carries the matching rate attribute.
	 */
	private double buyVolume = -1.0;
	private double sellVolume = -1.0;
	/**
	 * Pair-level conditional distance; getConditionalDistance falls back to the office value and
	 * may return null.
	 */
	private Double condDistance = null;
	private Double condDistanceOffice = null;
	private double maxAmount = -1.0;
	private boolean binaryOptionsSupported = false;
	private double consolationPayout = -1;
	private int priceDelay = -1;
	private boolean tradable = true;
	private String pairType = "";
	private Double pairBonusBuy = null;
	private Double pairBonusSell = null;
	private Double officeBonusBuy = null;
	private Double officeBonusSell = null;
	/**
	 * -1 means not given, in which case getPrecision uses the point size.
	 */
	private double precision = -1;
	private double minimalIncrement = -1;
	private double trade_step = -1;
	private int sortOrder = 0;
	private int pipsShift = 0;

	// margin
	private int marginMode = -1; 
	private double marginRequirement = -1;
	private double marginPercentCoefficient = -1;
	private double marginDiscountCoefficient = -1;
	private double marginLevel1 = -1;
	private double marginLevel2 = -1;
	private double marginCoeff1 = -1;
	private double marginCoeff2 = -1;

	// commission
	private double comm = 0;
	private double comm2 = 0;
	private double open_charge = 0;
	private boolean use_pct_comm;
	private boolean use_pct_comm2;
	private boolean use_pct_charge;
	private double boConsolationPayout = 0;
	private double boMaxWinPayout = 0;
	private double boMinWinPayout = 0;
	/**
	 * Also read from min_increment, but getMinIncrement swaps -1 for the lot size, while
	 * getMinimalIncrement returns minimalIncrement unchanged.
	 */
	private double minIncrement = -1;
	/**
	 * Pair and office trade steps; null means the element never supplied one, and getTradeStep
	 * tries them in that order.
	 */
	private Double tradeStep = null;
	private Double tradeStepOffice = null;
	/**
	 * tradeStepPrecision keeps the full decimal count of the step, while tradeStepFormat can be
	 * capped for display; both are recomputed on each pair element.
	 */
	private int tradeStepPrecision = 3;
	private int tradeStepFormat = 3;
	private int pipsPrecision = 1;
	/**
	 * Duplicates are dropped according to Expiration's equality.
	 */
	private Set<Expiration> expirations = new HashSet<Expiration>();
	private int minIncPrecision = 1;
	
	public PairRec(ApiDataContainer apiData) {
		super("instrmt_id");
		_apiData = apiData;
	}

	public void setBinOptExpI(BinaryOptionIntraday boi) {
		_binaryOptionIntraday = boi;
	}
	
	public void setBinOptExpD(BinaryOptionDaily bod) {
		_binaryOptionDaily = bod;
	}
	
	public void setBinOptExpW(BinaryOptionWeekly bow) {
		_binaryOptionWeekly = bow;
	}
	
	public void setBinOptExpM(BinaryOptionMonthly bom) {
		_binaryOptionMonthly = bom;
	}

	public void addExpiration(Expiration exp) {
		expirations.add(exp);
	}
	
	@Override
	public String rateToString(double rate) {
		// getPrecision only returns -1 when the point size itself is -1, and in that case the
		// point size is passed on instead.
		return Util.rateToString(rate, getPrecision() == -1 ? getMultiplier() : getPrecision());
	}

	@Override
	public int cmpRates(double rate1, double rate2) {
		return Util.cmpRates(rate1, rate2, getPrecision());
	}

	/**
	 * Each element-name check is independent, and names that match none of them are ignored.
	 */
	@Override
	public void parseAttributes(String qName, Attributes atts)
			throws ApiConvertException {
		// Office values are kept separately so that pair-level values can override them in the
		// getters.
		if (qName.equals("office")) {
			condDistanceOffice = XMLUtil.getNullDouble(atts, condDistanceOffice, "cond_distance");
			officeBonusBuy = XMLUtil.getNullDouble(atts, officeBonusBuy, "bonus_buy");
			officeBonusSell = XMLUtil.getNullDouble(atts, officeBonusSell, "bonus_sell");
			tradeStepOffice = XMLUtil.getNullDouble(atts, tradeStepOffice, "trade_step");
		}
		
		if (qName.equals("intraday")) {
			if (_binaryOptionIntraday == null)
				_binaryOptionIntraday = new BinaryOptionIntraday(_apiData);
			_binaryOptionIntraday.parseAttributes(qName, atts);
		}

		if (qName.equals("daily")) {
			if (_binaryOptionDaily == null)
				_binaryOptionDaily = new BinaryOptionDaily(_apiData);
			_binaryOptionDaily.parseAttributes(qName, atts);
		}

		if (qName.equals("weekly")) {
			if (_binaryOptionWeekly == null)
				_binaryOptionWeekly = new BinaryOptionWeekly(_apiData);
			_binaryOptionWeekly.parseAttributes(qName, atts);
		}

		if (qName.equals("monthly")) {
			if (_binaryOptionMonthly == null)
				_binaryOptionMonthly = new BinaryOptionMonthly(_apiData);
			_binaryOptionMonthly.parseAttributes(qName, atts);
		}

		if (qName.equals("pair")) {
			super.parseAttributes(qName, atts);
			cur1 = XMLUtil.getString(atts, cur1, "ccy1");
			cur2 = XMLUtil.getString(atts, cur2, "ccy2");
			// buy rate is read from the sell_rate attribute and sell rate from buy_rate
			int sellRateIndex = atts.getIndex("sell_rate");
			if (sellRateIndex == -1) {
				sellRateIndex = atts.getIndex("", "sell_rate");
			}
			// The previous buy rate is only saved when a rate is already stored and this element
			// carries a new one. Example: stored 1.1000 and sell_rate=1.1005 gives a previous rate
			// of 1.1000 and a buy rate of 1.1005; the very first quote leaves the previous rate
			// untouched.
			if (buyRate != 0. && sellRateIndex != -1)
				_prevBuyRate = buyRate;
			int buyRateIndex = atts.getIndex("buy_rate");
			// Both lookups are tried because the attribute may be registered under its qualified
			// name or under an empty namespace with a local name.
			if (buyRateIndex == -1) {
				buyRateIndex = atts.getIndex("", "buy_rate");
			}
			if (sellRate != 0. && buyRateIndex != -1)
				_prevSellRate = sellRate;
			// Every read passes the field's current value as its fallback argument, so partial
			// updates rely on that fallback for attributes the element leaves out.
			buyRate = XMLUtil.getDouble(atts, buyRate, "sell_rate");
			sellRate = XMLUtil.getDouble(atts, sellRate, "buy_rate");
			lastBuyRate = XMLUtil.getDouble(atts, lastBuyRate, "last_buy_rate");
			lastSellRate = XMLUtil.getDouble(atts, lastSellRate, "last_sell_rate");
			closeRate = XMLUtil.getDouble(atts, closeRate, "close_day_bid_rate");
			highRate = XMLUtil.getDouble(atts, highRate, "high_rate");
			lowRate = XMLUtil.getDouble(atts, lowRate, "low_rate");
			pairTime = XMLUtil.getDate(atts, pairTime, "rate_time");
			lotSize = XMLUtil.getDouble(atts, lotSize, "lot_size");
			curContract = XMLUtil.getString(atts, curContract, "ccy_contract");
			multiplier = XMLUtil.getDouble(atts, multiplier, "point_size");
			premiumBuy = XMLUtil.getDouble(atts, premiumBuy, "left_intr");
			premiumSell = XMLUtil.getDouble(atts, premiumSell, "right_intr");
			multiplierStep = XMLUtil.getDouble(atts, multiplierStep, "point_step");
			active = XMLUtil.getBoolean(atts, active, "active");
			name = XMLUtil.getString(atts, name, "name");
			pairBonusBuy = XMLUtil.getNullDouble(atts, pairBonusBuy, "bonus_buy");
			pairBonusSell = XMLUtil.getNullDouble(atts, pairBonusSell, "bonus_sell");
			condDistance = XMLUtil.getNullDouble(atts, condDistance, "cond_distance");
			tradeStep = XMLUtil.getNullDouble(atts, tradeStep,  "trade_step");
			minimalIncrement = XMLUtil.getDouble(atts, minimalIncrement, "min_increment");
			maxAmount = XMLUtil.getDouble(atts, maxAmount, "max_amount");
			sortOrder = XMLUtil.getInt(atts, sortOrder, "sort_order");
			binaryOptionsSupported = XMLUtil.getBoolean(atts, binaryOptionsSupported, "binary_options");
			priceDelay = XMLUtil.getEmptyInteger(atts, priceDelay, "price_change_delay");
			pairType = XMLUtil.getString(atts, pairType, "pair_type");
			precision = XMLUtil.getDouble(atts, precision, "precision");
			marginMode = XMLUtil.getMarginMode(atts, marginMode, "mm");
			marginRequirement = XMLUtil.getEmptyDouble(atts, marginRequirement, "mr");
			minIncrement = XMLUtil.getEmptyDouble(atts, minIncrement, "min_increment");
			marginPercentCoefficient = XMLUtil.getEmptyDouble(atts, marginPercentCoefficient, "mc");
			marginLevel1 = XMLUtil.getEmptyDouble(atts, marginLevel1, "ml1");
			marginLevel2 = XMLUtil.getEmptyDouble(atts, marginLevel2, "ml2");
			marginCoeff1 = XMLUtil.getEmptyDouble(atts, marginCoeff1, "mc1");
			marginCoeff2 = XMLUtil.getEmptyDouble(atts, marginCoeff2, "mc2");
			marginDiscountCoefficient = XMLUtil.getEmptyDouble(atts, marginDiscountCoefficient, "mdc");
			pipsShift = XMLUtil.getEmptyInteger(atts, pipsShift, "pips_shift");

			// The payouts are only read when the binary-option flag, from this element or an
			// earlier one, is already true.
			if (binaryOptionsSupported) {
				boConsolationPayout = XMLUtil.getDouble(atts, boConsolationPayout, "consolation_payout");
				boMaxWinPayout = XMLUtil.getDouble(atts, boMaxWinPayout, "max_winner_payout");
				boMinWinPayout = XMLUtil.getDouble(atts, boMinWinPayout, "min_winner_payout");
			}
			comm = XMLUtil.getDouble(atts, comm, "comm");
			comm2 = XMLUtil.getDouble(atts, comm2, "comm2");
			open_charge = XMLUtil.getDouble(atts, open_charge, "open_charge");
			use_pct_charge = XMLUtil.getBoolean(atts, use_pct_charge, "use_pct_charge");
			use_pct_comm =  XMLUtil.getBoolean(atts, use_pct_comm, "use_pct_comm");
			use_pct_comm2 = XMLUtil.getBoolean(atts, use_pct_comm2, "use_pct_comm2");
			binaryOptionsSupported = XMLUtil.getBoolean(atts, binaryOptionsSupported, "binary_options");
			consolationPayout = XMLUtil.getDouble(atts, consolationPayout, "consolation_payout");
			// Volumes are swapped the same way as rates, so buy_volume feeds sellVolume; when the
			// rate attribute is present but its volume is not, the fixed -1.0 default resets the
			// volume.
			if (_apiData != null) {
				if (atts.getIndex("buy_rate") != -1) {
					sellVolume = XMLUtil.getDouble(atts, -1.0, "buy_volume");
				}
				if (atts.getIndex("sell_rate") != -1) {
					buyVolume = XMLUtil.getDouble(atts, -1.0, "sell_volume");
				}
			}
			// The fallback is a fixed true rather than the current value, so an element without
			// the attribute makes the pair tradable again.
			tradable = XMLUtil.getBoolean(atts, true, "tradable");
			if (priceDelay > 0) {
				// With a delay set, the first quote takes the server rate_time, which must not be
				// null at that point, and later quotes take the local clock.
				if (pairLocalTime == 0) {
					pairLocalTime = pairTime.getTime();
				} else {
					pairLocalTime = System.currentTimeMillis();
				}
			}
			// Counts the decimals of the trade step, measured in lots when the system works in
			// lots. Example: a step of 10000 with a lot of 100000 gives 0.1 and a count of 1; in
			// units, "10000.0" strips down to scale -4, which gives 0. A zero lot size yields
			// "Infinity", BigDecimal rejects it, and the old value stays.
			try {
				BigDecimal bdStep = new BigDecimal(String.valueOf(_apiData.getRules().isSytemInLots() ? getTradeStep()/getLotSize() : getTradeStep()));
				tradeStepFormat = bdStep.stripTrailingZeros().scale() <= 0? 0 : bdStep.scale();
			} catch (NumberFormatException e) {}
			try {
				BigDecimal bdMinInc = new BigDecimal(String.valueOf(_apiData.getRules().isSytemInLots() ? getMinIncrement()/getLotSize() : getMinIncrement()));
				minIncPrecision = bdMinInc.stripTrailingZeros().scale() <= 0? 0 : bdMinInc.scale();
			} catch (NumberFormatException e) {}
			// A step that is a whole multiple of the lot size, such as 200000 over 100000, always
			// shows no decimals; with a zero lot size the remainder is NaN and this test fails.
			if (getTradeStep() % getLotSize() == 0) {
				tradeStepFormat = 0;
			}
			int predefinedDecimals = _apiData.getRules().getTradeStepDecimals();
			tradeStepPrecision = tradeStepFormat;
			// Example: with 2 predefined decimals, a count of 5 is above 4, so the format is
			// capped at 2 while tradeStepPrecision stays 5.
			if (tradeStepFormat > predefinedDecimals*2) {
				tradeStepFormat = predefinedDecimals;
			}
			// The int cast truncates toward zero; a point size ten times the precision gives 1,
			// and an unset precision makes the ratio 1 and the result 0.
			pipsPrecision = (int)Math.log10(getMultiplier()/getPrecision());
		}
	}

	@Override
	public double getTradeStep() {
		
		// The order is the pair step, then the office step, then the raw minIncrement field, which
		// starts at -1.
		Double tradeStepOffice = tradeStep == null ? this.tradeStepOffice : tradeStep;
		if (tradeStepOffice == null) {
			tradeStepOffice = minIncrement;
		}
		return tradeStepOffice == null ? lotSize : tradeStepOffice;
	}

	@Override
	public double getMinimalIncrement() {
		return minimalIncrement;
	}

	@Override
	public double getPrecision() {
		// Example: with precision 0.00001 and a point size of 0.0001, the result is 0.00001; with
		// precision -1 or 0, it is 0.0001.
		return precision > 0 ? precision : multiplier;
	}
	
	/**
	 * Uses the current quotes for both the open and the close side. Example: bs 0, contract in
	 * cur1, open 1.1000, close 1.1050, amount 1000 gives 1000 × -0.005 = -5; the sign -1 × 1 flips
	 * it to 5, which is then multiplied by the recalculation rate. A recalculation rate of zero
	 * returns 0 directly.
	 */
	public double getPL(int bs, int amount) {
		double clsRate = getCloseRate(bs);
		double openRate = getOpenRate(bs);
		// get ccy1/ccy2 recalc rate
		double profitRecalcRate = getProfitRecalcRate(clsRate, -1);
		double d;
		if (profitRecalcRate == 0) {
			d = 0;
		} else {
			// When the contract is in cur2, profit is measured through reciprocal rates, and the
			// sign is flipped once more for that case as well as for selling.
			int profitSign = (isFirstCurContract() ? -1 : 1) * (bs == 1 ? -1 : 1);
			double profit = amount * (isFirstCurContract() ? openRate - clsRate : 1/clsRate - 1/openRate);
			d = profit * profitRecalcRate * profitSign;
		}
		return d;
	}

	public double tryCalculatePercentValue(double value, boolean percent, int bs) {
		return tryCalculatePercentValue(value, percent, bs, 0);
	}

	/**
	 * The result is 1 when cur1 is the base currency. When cur2 is the base, it is the
	 * bonus-adjusted quote for the side, widened by the markup. Otherwise it is the pair list's
	 * cross rate from cur1 to the base. cur2 is checked first, so a pair with the base on both
	 * sides uses the quote.
	 */
	public double getIndex(int bs, double markup) {
		double index = 1;
		String baseCurrency = _apiData.getRules().getBaseCurrency();
		if (getCur2().equals(baseCurrency)) {
			if (bs == 0) {
				index = getBuyRate() + markup;
			} else {
				index = getSellRate() - markup;
			}
		} else if(!getCur1().equals(baseCurrency)) {
			index = _apiData.getPairs().getCrossRate(getCur1(), baseCurrency);
		}
		return index;
	}
	/**
	 * Example: 0.5 percent with an index of 1.2 gives 0.5 / 100 × 1.2 = 0.006; a value that is not
	 * a percentage is returned as is.
	 */
	public double tryCalculatePercentValue(double value, boolean percent, int bs, double markup) {
		if (percent) {
			double index = getIndex(bs, markup);
			value = value / 100 * index;
		}
		return value;
	}

	public double getCommission() {
		return comm;
	}
	
	public boolean usePercentCommission() {
		return use_pct_comm;
	}

	public double getFee() {
		return comm2;
	}

	public boolean usePercentFee() {
		return use_pct_comm2;
	}

	public double getOpenCharge() {
		return open_charge;
	}

	public boolean usePercentCharge() {
		return use_pct_charge;
	}

	public double getMarginRequirement() {
		return marginRequirement;
	}

	public double getMarginDiscountCoefficient() {
		return marginDiscountCoefficient;
	}
	
	public boolean isPercentageMarginSupported() {
		return marginMode == 1;
	}

	public double getMarginPercent() {
		return marginPercentCoefficient;
	}

	public double getMarginLevel1() {
		return marginLevel1;
	}

	public double getMarginLevel2() {
		return marginLevel2;
	}

	public double getMarginCoeff1() {
		return marginCoeff1;
	}

	public double getMarginCoeff2() {
		return marginCoeff2;
	}

	boolean isFirstCurContract() {
		return curContract.equals(cur1);
	}

	/**
	 * Types 2 and 8 give 1 for a buy, types 3 and 7 give 1 for a sell, and any other combination
	 * of those four types gives -1; the sign flips when the contract currency is not cur1, and
	 * every other order type gives 0. Example: type 3 with a buy gives -1, and 1 when the contract
	 * is in cur2.
	 */
	public int getSide(int orderType, int buySell) {
		int res;
		if (orderType == 2 || orderType == 8 ||
				orderType == 3 || orderType == 7) {
			// side for limit and stop orders
			res = ((orderType == 2 || orderType == 8) && buySell == 0)
					|| ((orderType == 3 || orderType == 7)&& buySell == 1) ? 1 : -1;
			if (!isFirstCurContract()) {
				res = -res;
			}
		} else {
			res = 0;
		}
		return res;
	}


	@Override
	public double getCloseRate(int buySell) {
		// Closing uses the opposite side's quote, so a buy (0) closes at the sell rate.
		return buySell == 0 ? getSellRate() : getBuyRate();
	}

	@Override
	public double getOpenRate(int buySell) {
		return buySell == 0 ? getBuyRate() : getSellRate();
	}
	
	@Override
	public double getCrossRecalcRate() {
		// Midpoint of the raw quotes, without any bonus.
		return (buyRate + sellRate)/2; 
	}

	@Override
	public long getRateDigits() {
		return Util.getRateDigits(multiplier);
	}

	private UserInfoRec getUserInfoRec() {
		return _apiData.getUserInfo();
	}
	
	private Double getBonusBuy() {
		// Bonuses fall back from pair to office to user info; getBuyRate unboxes the result, so
		// user info must return non-null when neither of the other two levels is set.
		return pairBonusBuy != null ? pairBonusBuy : officeBonusBuy != null ? officeBonusBuy : getUserInfoRec().getBonusBuy();
	}
	
	private Double getBonusSell() {
		return pairBonusSell != null ? pairBonusSell : officeBonusSell != null ? officeBonusSell : getUserInfoRec().getBonusSell();
	}

	@Override
	public double getBuyRate() {
		// Example: a raw rate of 1.10000, a bonus of 2, a profile bonus of 1 and a point size of
		// 0.0001 give 1.10000 + 3 × 0.0001 = 1.10030, rounded to the precision.
		return Util.roundRate(buyRate + (getBonusBuy() + getUserInfoRec().getProfileBonusBuy()) * getMultiplier(), getPrecision()) ;
	}

	@Override
	public double getSellRate() {
		return Util.roundRate(sellRate + (getBonusSell() + getUserInfoRec().getProfileBonusSell()) * getMultiplier(), getPrecision()) ;
	}

	@Override
	public String getCur1() {
		return cur1;
	}

	@Override
	public String getCur2() {
		return cur2;
	}

	@Override
	public double getLastBuyRate() {
		return lastBuyRate;
	}

	@Override
	public double getLastSellRate() {
		return lastSellRate;
	}

	@Override
	public double getHighRate() {
		return highRate;
	}

	@Override
	public double getLowRate() {
		return lowRate;
	}

	@Override
	public Date getPairTime() {
		return pairTime;
	}

	@Override
	public double getLotSize() {
		return lotSize;
	}

	@Override
	public String getCurContract() {
		return curContract;
	}

	@Override
	public double getMultiplier() {
		return multiplier;
	}

	@Override
	public double getPremiumBuy() {
		return premiumBuy;
	}

	@Override
	public double getPremiumSell() {
		return premiumSell;
	}

	@Override
	public Double getMultiplierStep() {
		return multiplierStep;
	}

	@Override
	public boolean getActive() {
		return active;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getShortName() {
		// Names longer than 20 characters become their first 17 characters plus " ...", which is
		// 21 characters in total.
		return name.length() > 20 ? name.substring(0, 17) + " ..." : name;
	}

	@Override
	public double getCloseDaySellRate() {
		return closeRate;
	}

	public void setCloseDaySellRate(double rate) {
		closeRate = rate;
	}

	@Override
	public int getNetChange() {
		// Uses the raw sell rate, without bonuses. Example: (1.10050 - 1.10000) / 0.00001 gives
		// 50.
		return (int)Math.round((sellRate - closeRate) / getPrecision());
	}

	@Override
	public Pair cloneObj() {
		return (Pair)cloneData();
	}

	public double getBuyVolume() {
		return buyVolume;
	}

	public double getSellVolume() {
		return sellVolume;
	}

	@Override
	public Double getConditionalDistance() {
		return condDistance != null ? condDistance : condDistanceOffice;
	}

	@Override
	public double getPrevBuyRate() {
		return _prevBuyRate;
	}

	@Override
	public double getPrevSellRate() {
		return _prevSellRate;
	}

	@Override
	public String getSellRateString() {
		return Util.rateToString(getSellRate(), getPrecision());
	}

	@Override
	public String getBuyRateString() {
		return Util.rateToString(getBuyRate(), getPrecision());
	}

	@Override
	public double getMaxLotCount() {
		return maxAmount;
	}

	@Override
	public void onDeleteMessage(MessageInterface message)
			throws ApiServerException, ApiParseException, ApiConnectException {
		// The removed pair is reported through a clone that holds the message contents, while this
		// record keeps its own state.
		PairRec oldPair = (PairRec)cloneObj();
		oldPair.parseMessage(_apiData, message);
		_apiData.getPairs().removePair(this);
		_apiData.getNotifier().fireDeletePair(oldPair);
	}

	/**
	 * Field-change messages leave the record untouched.
	 */
	@Override
	public void onFieldChangeMessage(MessageInterface message)
			throws ApiServerException, ApiParseException, ApiConnectException {
	}

	@Override
	public void onInsertMessage(MessageInterface message)
			throws ApiServerException, ApiParseException, ApiConnectException {
		parseMessage(_apiData, message);
		_apiData.getPairs().addPair(this);
		_apiData.getNotifier().fireNewPair(this);
	}

	@Override
	public void onUpdateMessage(MessageInterface message)
			throws ApiServerException, ApiParseException, ApiConnectException {
		// The clone is taken before parsing so that listeners receive both the new state and the
		// old one.
		Pair oldPair = cloneObj();
		parseMessage(_apiData, message);
		_apiData.getPairs().updatePair(this);
		_apiData.getNotifier().fireUpdatePair(this, oldPair);
	}
	
	/**
	 * When the pair contains the base currency and the contract is in that base, the result is 1 /
	 * close for a cur1 contract and close otherwise; when the contract is not in the base, it is
	 * 1. For a cross pair, -1 asks for a lookup of the non-contract currency against the base, and
	 * any other value is returned as passed.
	 */
	public double getProfitRecalcRate(double closePrice, double crossRate) {
		String baseCurrency = _apiData.getRules().getBaseCurrency();
		if (getCur1().equals(baseCurrency) || getCur2().equals(baseCurrency)) {
			// pair contains the base currency
			if (getCurContract().equals(baseCurrency)) {
				crossRate = isFirstCurContract() ? 1 / closePrice : closePrice;
			} else {
				crossRate = 1;
			}
		} else {
			// need cross rate
			if (crossRate == -1)
				crossRate = _apiData.getPairs().getCrossRate(isFirstCurContract() ? getCur2() : getCur1(), baseCurrency);
		}
		return crossRate;
	}

	@Override
	public boolean getBinaryOptionsSupported() {
		return binaryOptionsSupported;
	}

	@Override
	public double getBinaryOptionConsolationPayout() {
		// -1 is the initial value, and it stays -1 while no pair element has supplied
		// consolation_payout.
		if (consolationPayout == -1) {
			throw new UnsupportedOperationException("getBinaryOptionConsolationPayout is available only in 10.8 server");
		}
		return consolationPayout;
	}

	@Override
	public int getSortOrder() {
		return sortOrder;
	}

	@Override
	public int getPriceDelay() {
		return priceDelay;
	}

	@Override
	public boolean isTradable() {
		return tradable;
	}

	@Override
	public long getPairLocalTime() {
		return pairLocalTime;
	}

	public String getCCY() {
		return ccy;
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public String getType() {
		return pairType;
	}

	@Override
	public double getConsolationPayout() {
		return boConsolationPayout;
	}

	@Override
	public double getMaxWinPayout() {
		return boMaxWinPayout;
	}

	@Override
	public double getMinWinPayout() {
		return boMinWinPayout;
	}

	@Override
	public int getPipsShift() {
		// The pair's own shift is used only when the rules allow per-pair shifts and the value is
		// not negative; otherwise the global shift applies.
		return _apiData.getRules().isPipsShiftPerPair() && pipsShift >= 0 ? pipsShift : _apiData.getRules().getPipsShift();
	}

	@Override
	public PriceParts highLightCharsInRate(String rate) {
		PriceParts parts = new PriceParts();
		int shift = getPipsShift();
		int lng = rate.length();
		if (shift == 0) {
			if (lng > 2) {
				parts.head = rate.substring(0, lng - 2);
				parts.big = rate.substring(lng - 2, lng);
			} else {
				parts.big = rate;
			}
		} else {
			// Rates shorter than 4 characters are shown whole as the big part whenever the shift
			// is not zero.
			if (lng < 4) {
				parts.big = rate;
			} else {
				if (lng <= shift && shift > 0) {
					parts.tail = rate;
				} else {
					parts.tail = rate.substring(lng - shift);
					int bigLen = 2;
					int headLen = lng - shift - bigLen;
					parts.big = rate.substring(headLen < 0 ? 0 : headLen, lng - shift);
					if (headLen > 0) { 
						parts.head = rate.substring(0, headLen);
					}
				}
			}
		}
		return parts;
	}

	@Override
	public double getMinIncrement() {
		// Example: a missing min_increment with a lot of 100000 returns 100000.
		return minIncrement != -1 ? minIncrement : lotSize;
	}

	@Override
	public int getTradeStepPrecision() {
		return tradeStepPrecision;
	}
	
	@Override
	public int getTradeStepFormat() {
		// Takes the largest format across all pairs in the container when that is above this
		// pair's own, so amounts line up across pairs.
		return Math.max(_apiData.getPairs().getMaxTradeStepFormat(), tradeStepFormat);
	}

	@Override
	public BinaryOptionExpirationDate getBinaryOptionExpirationDate(
			BOExpirationType boexp) {
		// Matches the expiry type by its text, I, D, W or M; any other type, or a kind that was
		// never parsed or set, gives null.
		return boexp.toString().equals("I") ? getBinaryOptionIntraday() : 
			boexp.toString().equals("D") ? getBinaryOptionDaily() : 
			boexp.toString().equals("W") ? getBinaryOptionWeekly() : 
			boexp.toString().equals("M")? getBinaryOptionMonthly() : null;
	}
	
	private BinaryOptionIntraday getBinaryOptionIntraday() {
		return _binaryOptionIntraday;
	}
	
	private BinaryOptionDaily getBinaryOptionDaily() {
		return _binaryOptionDaily;
	}
	private BinaryOptionWeekly getBinaryOptionWeekly() {
		return _binaryOptionWeekly;
	}
	
	private BinaryOptionMonthly getBinaryOptionMonthly() {
		return _binaryOptionMonthly;
	}

	@Override
	public boolean isLotsAmountDevisibleByStep(double amount) {
		// Example: lot size 100000 times 0.5 lots gives 50000, and with step 10000 the remainder
		// is 0. Both are rounded to the step's decimals, so 0.29 lots is 29000 and not 28999.99.
		BigDecimal a = new BigDecimal(getLotSize() * amount).setScale(getTradeStepPrecision(), RoundingMode.HALF_UP);
		// A trade step of zero would make remainder throw ArithmeticException.
		BigDecimal devisor = new BigDecimal(getTradeStep()).setScale(getTradeStepPrecision(), RoundingMode.HALF_UP);
		BigDecimal remainder = a.remainder(devisor);
		return remainder.compareTo(BigDecimal.ZERO) == 0;
	}
	
	@Override
	public String getTradeStepSting() {
		// Trailing zeros are stripped only when a fraction remains, so 0.10 becomes 0.1 while
		// 10000 stays "10000" instead of turning into 1E+4; a zero lot size in lots mode gives an
		// infinite double, and the BigDecimal constructor rejects it.
		BigDecimal res = new BigDecimal((_apiData.getRules().isSytemInLots() ? getTradeStep()/getLotSize() : getTradeStep())).setScale(getTradeStepPrecision(), RoundingMode.HALF_UP);
		if (res.stripTrailingZeros().scale() > 0)
			res = res.stripTrailingZeros();
		return res.toString();
	}

	@Override
	public int getPipsPrecision() {
		return pipsPrecision;
	}

	@Override
	public int getMinIncPrecision() {
		return minIncPrecision;
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// The expiry records are cloned one by one, so changes parsed into the clone do not reach
		// this record's expiry data.
		PairRec cloneObj = (PairRec)super.clone();
		if (_binaryOptionIntraday != null)
			cloneObj.setBinOptExpI((BinaryOptionIntraday)_binaryOptionIntraday.cloneData());
		if (_binaryOptionDaily != null)
			cloneObj.setBinOptExpD((BinaryOptionDaily)_binaryOptionDaily.cloneData());
		if (_binaryOptionWeekly != null)
			cloneObj.setBinOptExpW((BinaryOptionWeekly)_binaryOptionWeekly.cloneData());
		if (_binaryOptionMonthly != null)
			cloneObj.setBinOptExpM((BinaryOptionMonthly)_binaryOptionMonthly.cloneData());
		return cloneObj;
	}
}

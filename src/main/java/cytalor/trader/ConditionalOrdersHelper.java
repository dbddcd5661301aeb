/*
 * Computes stop and limit price boundaries for market and entry orders on one currency pair, plus
 * the comparison signs and checks that tell whether a requested rate lies inside the allowed
 * range. The constructor caches the pair's conditional distance, multiplier and decimal count, but
 * every computation reads the pair's current buy and sell rates on each call, so results follow
 * live quotes. The "Range" methods offset by the conditional distance alone, while the "Rate"
 * methods use the larger of it and the default limit or stop given at construction. Each isRateIn
 * method calls its matching range getter and compares in the direction its sign getter returns.
 */
package cytalor.trader;

import cytalor.api.interfaces.Pair;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ConditionalOrdersHelper
{
	private static final String GREATER = ">=";
	private static final String LESS = "<=";
	
	private final Pair _pair;
	/**
	 * Conditional distance in points; _cdAsRate holds the same distance in price units.
	 */
	private final double _cd;
	private final double _mult;
	private final double _pointSize;
	private final int roundSize;
	private final double _cdAsRate;
	private final double _defLimit;
	private final double _defStop;


	public ConditionalOrdersHelper(Pair pair, float defLimit, float defStop)
	{
		_pair = pair;
		_cd = _pair.getConditionalDistance();
		_mult = _pair.getMultiplier();
		_pointSize = _pair.getMultiplier();
		// number of decimal places implied by the pair's precision
		Double roundS = -Math.log(_pair.getPrecision())/Math.log(10);
		// For example, a precision of 0.00001 gives 5. Math.round absorbs the floating error of
		// the log ratio, which may land just off a whole number.
		roundSize = (int)Math.round(roundS);
		// _pointSize holds the same multiplier as _mult. For example, a distance of 10 with
		// multiplier 0.0001 gives 0.0010.
		_cdAsRate = round(_cd*_pointSize);
		_defLimit=defLimit;
		_defStop=defStop;
	}
	
	
	public final double getStopRangeForMarketOrder(boolean isBuy)
	{
		// The buy side measures from getSellRate and the sell side from getBuyRate. For example, a
		// buy with sell rate 1.2000 and _cdAsRate 0.0010 gives 1.1990.
		return round((isBuy ? _pair.getSellRate() : _pair.getBuyRate()) + _cdAsRate*(isBuy ? -1 : 1));
	}

	public final double getLimitRangeForMarketOrder(boolean isBuy)
	{
		return round((isBuy ? _pair.getSellRate() : _pair.getBuyRate()) + _cdAsRate*(isBuy ? 1 : -1));
	}

	public final double getStopRangeForEntryOrder(boolean isBuy, double rate)
	{
		double spread = Math.abs(_pair.getSellRate() - _pair.getBuyRate());
		// The spread widens the distance. For example, a buy at 1.3000 with spread 0.0002 and
		// distance 0.0010 gives 1.2988.
		return round(rate + ((isBuy ? -1 : 1)*(_cdAsRate + spread)));
	}
	
	public final double getStopRateForEntryOrder(boolean isBuy, double rate)
	{
		double spread = Math.abs(_pair.getSellRate() - _pair.getBuyRate());
		return round(rate + ((isBuy ? -1 : 1)*(Math.max(_cdAsRate, _defStop*_mult) + spread)));
	}

	public final double getLimitRangeForEntryOrder(boolean isBuy, double rate)
	{
		double spread = Math.abs(_pair.getSellRate() - _pair.getBuyRate());
		// The distance is added only when the spread is narrower than it. For example, a buy at
		// 1.3000 with spread 0.0002 and distance 0.0010 gives 1.3008; with spread 0.0015 it gives
		// 1.2985.
		double add = spread < _cdAsRate ? _cdAsRate : 0;
		return !isBuy ? round(rate + spread - add) : round(rate - spread + add);
	}
	
	public final double getLimitRateForEntryOrder(boolean isBuy, double rate)
	{
		double spread = Math.abs(_pair.getSellRate() - _pair.getBuyRate());
		// Same as getLimitRangeForEntryOrder, but the threshold and offset are the larger of the
		// conditional distance and the default limit converted to price by _mult.
		double add = spread < Math.max(_cdAsRate, _defLimit*_mult) ? Math.max(_cdAsRate, _defLimit*_mult) : 0;
		return !isBuy ? round(rate + spread - add) : round(rate - spread + add);
	}
	
	public final double getStopRateForMarketOrder(boolean isBuy)
	{
		// The larger of _cd and _defStop is in points, so it is scaled by _mult. For example, _cd
		// 10, _defStop 25 and _mult 0.0001 give 0.0025 below the sell rate for a buy. Only the
		// base rate passes through round.
		return round(isBuy ? _pair.getSellRate() : _pair.getBuyRate()) + Math.max(_cd,_defStop)*_mult*(isBuy ? -1 : 1);
	}
	
	public final double getLimitRateForMarketOrder(boolean isBuy)
	{
		return round(isBuy ? _pair.getSellRate() : _pair.getBuyRate()) + Math.max(_cd,_defLimit)*_mult*(isBuy ? 1 : -1);
	}
		
	public final double getEntryLimitRange(boolean isBuy)
	{
		double spread = Math.abs(_pair.getSellRate() - _pair.getBuyRate());
		// A narrow spread offsets by the conditional distance; otherwise the offset is the spread
		// plus one point (_mult).
		return (spread < _cdAsRate ? 
			round(isBuy ? _pair.getBuyRate() - _cdAsRate : _pair.getSellRate() + _cdAsRate) 
			:  round(isBuy ? _pair.getBuyRate() - spread - _mult : _pair.getSellRate() + spread + _mult));
	}
	
	public final double getEntryStopRange(boolean isBuy)
	{
		return round(isBuy ? _pair.getBuyRate() + _cdAsRate : _pair.getSellRate() - _cdAsRate);
	}
	
	public String getStopRangeSign(boolean isBuy)
	{
		return isBuy ? LESS : GREATER;
	}
	
	public String getLimitRangeSign(boolean isBuy)
	{
		return !isBuy ? LESS : GREATER;
	}
	
	public String getEntryStopRangeSign(boolean isBuy)
	{
		return isBuy ? GREATER : LESS;
	}
	
	public String getEntryLimitRangeSign(boolean isBuy)
	{
		return !isBuy ? GREATER : LESS;
	}
	
	public final boolean isRateInEntryStopRange(boolean isBuy, double rate)
	{
		return ((isBuy && rate >= getEntryStopRange(isBuy)) ||
				(!isBuy && rate <= getEntryStopRange(isBuy)));
	}
	
	public final boolean isRateInEntryLimitRange(boolean isBuy, double rate)
	{
		return ((isBuy && rate <= getEntryLimitRange(isBuy)) ||
				(!isBuy && rate >= getEntryLimitRange(isBuy)));
	}
	
	public final boolean isRateInLimitRangeMarket(boolean isBuy, double rate)
	{
		boolean b = true;
		if (isBuy) b = rate >= getLimitRangeForMarketOrder(isBuy);
		else b = rate <= getLimitRangeForMarketOrder(isBuy);
		return b;
	}

	public final boolean isRateInStopRangeMarket(boolean isBuy, double rate)
	{
		boolean b = true;
		if (isBuy) b = rate <= getStopRangeForMarketOrder(isBuy);
		else b = rate >= getStopRangeForMarketOrder(isBuy);
		return b;
	}
	
	public final boolean isRateInLimitRangeEntry(boolean isBuy, double rate, double entryRate)
	{
		boolean b = true;
		if (isBuy) b = rate <= getLimitRangeForEntryOrder(isBuy, entryRate);
		else b = rate >= getLimitRangeForEntryOrder(isBuy, entryRate);
		return b;
	}

	public final boolean isRateInStopRangeEntry(boolean isBuy, double rate, double entryRate)
	{
		boolean b = true;
		if (isBuy) b = rate >= getStopRangeForEntryOrder(isBuy, entryRate);
		else b = rate <= getStopRangeForEntryOrder(isBuy, entryRate);
		return b;
	}
	
	private final double round(double value)
	{
		// BigDecimal.valueOf uses the double's shortest decimal text, so 1.23455 at four places
		// rounds HALF_UP to 1.2346.
		return BigDecimal.valueOf(value).setScale(roundSize, RoundingMode.HALF_UP).doubleValue();
	}

}

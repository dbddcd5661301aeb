/*
 * Keeps the server's trading rules as a map from name to value and answers typed queries about
 * them. parseAttributes stores each rule element under its lower-cased name, and processMessage
 * then hands the last parsed name and value to each registered ServerEvent and to the notifier.
 * Every read goes through getRule, which lower-cases the key, so callers may spell names in any
 * case. One ReentrantLock guards the map, the last-rule fields and the cached day times. The lock
 * is reentrant, so methods that already hold it can still call getRule. Getters parse the raw
 * strings on every call, and several assume the rule is present.
 */
package cytalor.api.cmn.data;

import cytalor.api.cmn.messenger.MessageInterface;
import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiServerException;
import cytalor.api.interfaces.Rules;
import cytalor.trader.ActDroidApplication;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.xml.sax.Attributes;

public class RulesRec extends Data implements Rules {
    /**
     * Handlers offered each processed rule, built once in the constructor. This is a HashSet, so
     * the order in which the handlers run is not defined.
     */
    private Set<ServerEvent> events = new HashSet<ServerEvent>();
    /**
     * closeDayTime and openDayTime cache the parsed clsday_time and opnday_time rules. They are
     * filled lazily by the getters or replaced by the setters, and clearData leaves them as they
     * are.
     */
    private Date closeDayTime;
    private Date openDayTime;
    private Lock lock = new ReentrantLock();

    /**
     * Raw map from lower-cased rule name to the value string as received. Keys and values are
     * Strings despite the raw types, and a repeated name replaces the older value.
     */
    private final Map rules = new HashMap();

    /**
     * Name and value of the most recent rule element, read by processMessage after parsing. When a
     * message holds several rules, only the last pair is passed on to the handlers and the
     * notifier.
     */
    private String lastRuleName = null;
    private String lastRuleValue = null;
    /**
     * Set from CALC_USBL_MRGN while parsing; isUsableMarginFromEquity reads the map instead of
     * this field.
     */
    private boolean usableMarginFromEquity = false;

    private final ApiDataContainer _apiData;

    /**
     * The margin and connection-lost handlers get the data container, while the two day-time
     * handlers get this record.
     */
    public RulesRec(ApiDataContainer apiData) {
        _apiData = apiData;
        events.add(new MarginEvent(_apiData));
        events.add(new ConnectionLostEvent(_apiData));
        events.add(new ChangeOpenDayTimeEvent(this));
        events.add(new ChangeCloseDayTimeEvent(this));
    }

    public void parseAttributes(String qName, Attributes atts) throws ApiConvertException {

        lock.lock();
        try {
            // Only rule elements are handled; any other element name leaves the map and last-rule
            // fields unchanged.
            if (qName.equals("rule")) {
                // rule names are stored in lower case
                lastRuleName = XMLUtil.getString(atts, "", "name").toLowerCase();
                lastRuleValue = XMLUtil.getString(atts, "", "value");
                rules.put(lastRuleName, lastRuleValue);

                if (lastRuleName.equalsIgnoreCase("CALC_USBL_MRGN")) {
                    // Exact, case-sensitive match: FROM_EQTY gives true, while from_eqty or any
                    // other value gives false.
                    usableMarginFromEquity = lastRuleValue.equals("FROM_EQTY");
                }

                // margin-related rules require the accounts to be recalculated
                if (lastRuleName.equalsIgnoreCase("base_mr_percent") || lastRuleName.equalsIgnoreCase("day_mrgn_coeff") ||
                        lastRuleName.equalsIgnoreCase("margin_coeff_limit_2") || lastRuleName.equalsIgnoreCase("margin_coeff_limit_1") ||
                        lastRuleName.equalsIgnoreCase("exch_mrgn_lmt_2") || lastRuleName.equalsIgnoreCase("exch_mrgn_lmt_1") ||
                        lastRuleName.equalsIgnoreCase("opnday_time") || lastRuleName.equalsIgnoreCase("pair_margin_req") ||
                        lastRuleName.equalsIgnoreCase("margin_coeff_night") || lastRuleName.equalsIgnoreCase("use_day_mrgn_coeff") ||
                        lastRuleName.equalsIgnoreCase("clsday_time")) {
                    // Each matching rule element triggers its own update while the lock is held,
                    // so three margin rules in a row mean three recalculations.
                    _apiData.getAccounts().update();
                }
            }
        }
        finally {
            lock.unlock();
        }
    }

    private String getRule(String name) {
        lock.lock();
        try {
            // The key is lower-cased to match how parseAttributes stores it, so Group_Prefix finds
            // group_prefix. An unknown name returns null, and a null name throws
            // NullPointerException.
            return (String) rules.get(name.toLowerCase());
        }
        finally {
            lock.unlock();
        }
    }

    public int getCount() {
        lock.lock();
        try {
            return rules.size();
        }
        finally {
            lock.unlock();
        }
    }

    public void clearData() {
        lock.lock();
        try {
            // Only the map is emptied; the cached day times, the last-rule fields and the margin
            // flag keep their values.
            rules.clear();
        }
        finally {
            lock.unlock();
        }
    }

    public int getBaseCurrencyDecimalDigits() {
        // Integer.parseInt throws NumberFormatException when the rule is missing or not an
        // integer; getCurrencyDecimalDigits reads the same rule.
        return Integer.parseInt(getRule("CRNCY_DECIMAL_DIGITS"));
    }

    public String getBaseCurrency() {
        return getRule("base_crncy");
    }

    public String getSystemTitle() {
        return getRule("client_title");
    }

    public String getVersion() {
        return getRule("VERSION");
    }

    public boolean getExchangeOpen() {
        // Assumes EXCH_OPEN_FLG is present: a missing rule gives null and equalsIgnoreCase then
        // throws NullPointerException. The other Yes checks without a null test behave the same.
        return getRule("EXCH_OPEN_FLG").equalsIgnoreCase("Yes");
    }

    public String getGroupPrefix() {
        return getRule("Group_Prefix");
    }

    public int getCurrencyDecimalDigits() {
        return Integer.parseInt(getRule("CRNCY_DECIMAL_DIGITS"));
    }

    public int getVisibleCurrencyDecimalDigits() {
        // The preferences file name includes the user ID, so the two-decimal choice is kept
        // separately for each user.
        String PREFS_NAME = "ICTSTraderPrefsFile_Settings_" + (_apiData.getUserInfo().getID());
        SharedPreferences settings = ActDroidApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Caps the display at 2 digits only when the rule exceeds 2 and _useTwoDecimals is on. For
        // example, 5 digits with the flag gives 2, 5 without it gives 5, and 2 stays 2 either way.
        return getCurrencyDecimalDigits() > 2 && settings.getBoolean("_useTwoDecimals", false) ? 2 : getCurrencyDecimalDigits();
    }

    public boolean isAllowHedging() {
        return getRule("allowHedging").equalsIgnoreCase("Yes");
    }

    public boolean getEntireHedging() {
        return getRule("ENTIRE_HEDGING").equalsIgnoreCase("Yes");
    }

    public boolean getAllowPartialClose() {
        return getRule("PartialClose").equalsIgnoreCase("Yes");
    }

    public int getConditionalDistance() {
        String rule = getRule("COND_DISTANCE");
        // A missing rule yields 0; a present but non-numeric one throws NumberFormatException.
        return rule == null ? 0 : Integer.parseInt(rule);
    }

    public String getChartServerURL() {
        // Returns null whenever the chart system is off, whatever the rule holds.
        return _apiData.getUseChartSystem() ? getRule("win_client_chart_server") : null;
    }

    public void processMessage(String xmlData) throws ApiServerException, ApiParseException, ApiConnectException {
        lock.lock();
        try {
            // Parsing and notification run under one hold of the lock, and the reentrant lock lets
            // parseAttributes take it again if it is reached from here.
            parseMessage(_apiData, xmlData);

            for (ServerEvent event : events) {
                // Each handler checks the name itself and acts only on a match. The boolean from
                // callEvent is ignored, so every handler is offered every rule.
                event.callEvent(lastRuleName, lastRuleValue);
            }
            // The notifier is told after all the handlers have run, even when none of them
            // matched.
            _apiData.getNotifier().fireRulesChange(lastRuleName, lastRuleValue);
        }
        finally {
            lock.unlock();
        }
    }

    public void processMessage(MessageInterface message) throws ApiServerException, ApiParseException, ApiConnectException {
        lock.lock();
        try {
            // Same flow as the String overload, parsing from a MessageInterface instead.
            parseMessage(_apiData, message);

            for (ServerEvent event : events) {
                event.callEvent(lastRuleName, lastRuleValue);
            }
            _apiData.getNotifier().fireRulesChange(lastRuleName, lastRuleValue);
        }
        finally {
            lock.unlock();
        }
    }

    public boolean isUsableMarginFromEquity() {
        String value = getRule("CALC_USBL_MRGN");
        // Null-safe but case-sensitive: only exactly FROM_EQTY gives true.
        return value != null && value.equals("FROM_EQTY");
    }

    public int getRejectLifeTime() {
        return Integer.parseInt(getRule("REJECT_USER_LIFETIME"));
    }

    public String getExternalFeedUrl() {
        return getRule("price_distributor_url");
    }

    public boolean isExternalFeed() {
        // The external feed counts as on exactly when Util.isEmptyString rejects the
        // price_distributor_url value.
        return !Util.isEmptyString(getExternalFeedUrl());
    }

    public boolean binaryOptionsEnabled() {
        return (getRule("binary_options_enabled") != null) && getRule("binary_options_enabled").equalsIgnoreCase("Yes");
    }

    public boolean isChartsOnly() {
        return getRule("charts_only_app").equalsIgnoreCase("Yes");
    }

    public boolean isChartsOnlySystem() {
        return getRule("use_charts_only_app").equalsIgnoreCase("Yes");
    }

    public double getMarginNightCoeff() {
        // trim tolerates surrounding spaces, so " 1.5 " gives 1.5. A missing rule throws
        // NullPointerException from trim, and the other margin getters below work the same way.
        return Double.parseDouble(getRule("margin_coeff_night").trim());
    }

    public boolean isDayCoeffSupported() {
        String rule = getRule("use_day_mrgn_coeff");
        return rule != null && rule.trim().equalsIgnoreCase("Yes");
    }

    public Date getCloseDayTime() {
        lock.lock();
        Date result;
        try {
            if (closeDayTime == null) {
                // Parsed only while the cache is null; getRule lower-cases again, so the lookup
                // reaches clsday_time either way.
                closeDayTime = Util.sringTimeToDateLong(getRule("clsday_time".toLowerCase()), null);
            }
            // Returns a copy so callers cannot change the cached Date. The lock makes the null
            // check and fill a single step across threads.
            result = (Date) closeDayTime.clone();
        }
        finally {
            lock.unlock();
        }

        return result;
    }

    public void setCloseDayTime(Date date) {
        lock.lock();
        try {
            // Replaces the cache, so the next get returns a copy of this value without reparsing.
            // Passing null makes the next get reparse clsday_time.
            this.closeDayTime = date;
        }
        finally {
            lock.unlock();
        }
    }

    public Date getOpenDayTime() {
        lock.lock();
        Date result;
        try {
            if (openDayTime == null) {
                // Same lazy fill as getCloseDayTime, here from opnday_time.
                openDayTime = Util.sringTimeToDateLong(getRule("opnday_time".toLowerCase()), null);
            }
            result = (Date) openDayTime.clone();
        }
        finally {
            lock.unlock();
        }
        return result;
    }

    public void setOpenDayTime(Date date) {
        lock.lock();
        try {
            this.openDayTime = date;
        }
        finally {
            lock.unlock();
        }
    }

    public boolean isPairMarginSupported() {
        String rule = getRule("pair_margin_req");
        return rule != null && rule.trim().equalsIgnoreCase("Yes");
    }

    public int getTimeZone() {
        String value = getRule("time_zone");
        // Keeps only the hour part: +03:00 becomes 03:00, then 03, giving 3, and -05:30 gives -5.
        // A missing or empty rule returns Integer.MAX_VALUE, which no real offset can equal.
        return value == null || value.equals("") ? Integer.MAX_VALUE : Integer.parseInt(value.replace("+", "").split(":")[0]);
    }

    public double getMarginLevel_1() {
        return Double.parseDouble(getRule("exch_mrgn_lmt_1").trim());
    }

    public double getMarginLevel_2() {
        return Double.parseDouble(getRule("exch_mrgn_lmt_2").trim());
    }

    public double getMarginCoefficientLevel_2() {
        return Double.parseDouble(getRule("margin_coeff_limit_2").trim());
    }

    public double getMarginCoefficientLevel_1() {
        return Double.parseDouble(getRule("margin_coeff_limit_1").trim());
    }

    public double getDayMarginCoeff() {
        return Double.parseDouble(getRule("day_mrgn_coeff").trim());
    }

    public double getMarginPercentCoeff() {
        return Double.parseDouble(getRule("base_mr_percent").trim());
    }

    public double getMarginRequirement() {
        return Double.parseDouble(getRule("base_margin_req").trim());
    }

    public boolean isSytemInLots() {
        String rule = getRule("show_amount_in");
        return rule != null && rule.equalsIgnoreCase("lots");
    }

    /**
     * synchronized takes the object's monitor, which is separate from the ReentrantLock that
     * getRule also takes.
     */
    public synchronized Boolean useGMT() throws ApiConvertException {
        String rule = getRule("use_gmt");
        return rule != null && rule.trim().equalsIgnoreCase("YES");
    }

    public synchronized Boolean useCustomTimeZone() throws ApiConvertException {
        String rule = getRule("use_custom_time_zone");
        return rule != null && rule.trim().equalsIgnoreCase("YES");
    }

    public synchronized boolean isPredefinedSLenabled() {
        String rule = getRule("win_client_predefined_sl");
        return rule != null && rule.trim().equalsIgnoreCase("YES");
    }

    public synchronized boolean isTrailStopEnabled() {
        String rule = getRule("use_trailing_entry");
        return rule != null && rule.trim().equalsIgnoreCase("YES");
    }

    public synchronized boolean isRejectMessage() {
        String rule = getRule("REJECT_MESSAGE");
        return rule != null && rule.trim().equalsIgnoreCase("YES");
    }

    public synchronized boolean isNFAProhibitClose() {
        String rule = getRule("prohibit_closing");
        return rule != null && rule.trim().equalsIgnoreCase("YES");
    }

    public synchronized boolean isMarkTimeoutInstruments() {
        String rule = getRule("mark_instrmt_timeout");
        return rule != null && rule.trim().equalsIgnoreCase("YES");
    }

    public synchronized boolean isBidAskMose() {
        String rule = getRule("bid_ask_mode");
        return rule != null && rule.trim().equalsIgnoreCase("YES");
    }

    public boolean isModifCondOrderNonTrading() {
        String rule = getRule("modify_cond_ord_non_trading");
        return rule != null && rule.trim().equalsIgnoreCase("YES");
    }

    public boolean isAllPairTypesAccess() {
        String rule = getRule("acct_all_pair_types_access");
        // Unlike the neighbouring checks, a missing rule counts as granted: null returns true.
        return rule == null || rule.trim().equalsIgnoreCase("YES");
    }

    public boolean isAllowDAModeSwitch() {
        String rule = getRule("allow_da_mode_switch");
        return rule != null && rule.trim().equalsIgnoreCase("YES");
    }

    public int getPipsShift() {
        String s = getRule("pips_shift");
        // A missing or empty rule gives 0; otherwise the trimmed text must be an integer. A value
        // of only spaces passes the length check and throws on parse.
        return (s == null || s.length() == 0) ? 0 : Integer.parseInt(s.trim());
    }

    public boolean isPipsShiftPerPair() {
        String rule = getRule("pips_shift_per_pair");
        return rule != null && rule.trim().equalsIgnoreCase("YES");
    }

    public boolean is10_8() {
        // Prefix match on the raw version string, so 10.8, 10.8.2 and 10.80 all count.
        return getRule("VERSION") != null && getRule("VERSION").startsWith("10.8");
    }

    public int getTradeStepDecimals() {
        String rule = getRule("trade_step_dec");
        // A non-empty rule wins and is parsed untrimmed. Otherwise the version decides: 0 for 10.8
        // systems and 3 for the rest, including when VERSION is missing.
        return rule != null && rule.length() > 0 ? Integer.parseInt(rule) : (is10_8() ? 0 : 3);
    }

    public boolean isHideCondOrders() {
        String rule = getRule("hide_cond_orders");
        return rule != null && rule.trim().equalsIgnoreCase("YES");
    }

    public boolean isNewsAccessNobody() {
        String rule = getRule("news_access_mode");
        // Matches the word nobody, not YES.
        return rule != null && rule.trim().equalsIgnoreCase("nobody");
    }

    public boolean hasInstrumentCatalog() {
        String rule = getRule("instrument_subscription");
        return rule != null && rule.trim().equalsIgnoreCase("YES");
    }

    public boolean isUseTraderRange() {
        String rule = getRule("USE_TRADER_RANGE");
        return rule != null && rule.trim().equalsIgnoreCase("YES");
    }

    public boolean isProhibitClosing() {
        // Reads the same prohibit_closing rule as isNFAProhibitClose, so both return the same
        // answer.
        String rule = getRule("prohibit_closing");
        return rule != null && rule.trim().equalsIgnoreCase("YES");
    }

    public String getBetStep() {
        // The bet limits, premium limits and currency sign come back as raw strings, null when
        // absent.
        return getRule("bet_step");
    }

    public String getMaxBetAmount() {
        return getRule("maximum_bet_amount");
    }

    public String getMinBetAmount() {
        return getRule("minimum_bet_amount");
    }

    public String getCumPremiumLimit() {
        return getRule("cumulative_premium_limit");
    }

    public String getCumPremiumLimitTotal() {
        return getRule("cumulative_premium_limit_total");
    }

    public String getCurrencySign() {
        return getRule("base_currency_sign");
    }

    public boolean isSystemReal() {
        String rule = getRule("system_type");
        // True only for REAL, compared case-insensitively after trimming.
        return rule != null && rule.trim().equalsIgnoreCase("REAL");
    }

    public boolean isDeposit() {
        String rule = getRule("deposit_actdroid");
        return rule != null && rule.trim().equalsIgnoreCase("YES");
    }

    public String depositUrl() {
        return getRule("deposit_provider_url");
    }
}

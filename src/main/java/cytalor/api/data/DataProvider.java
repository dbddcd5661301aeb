/*
 * Turns API calls into server commands and their XML replies into data objects. Nearly every
 * method asks the request factory for a fresh request bound to the API's data container, sets
 * named parameters or a prebuilt XML body, and runs execute with a command name. It then passes
 * getResultXML and getLastURL to parseMessage on either a caller-supplied list or one of the small
 * Data subclasses at the bottom. Shared state lives outside the requests: login stores the session
 * id in the container, and logout and the three XML-body methods read it back, so those depend on
 * a successful login. The diff field keeps a clock offset between calls to getServerTime.
 */
package cytalor.api.data;

import cytalor.api.cmn.connection.DataRequest;
import cytalor.api.cmn.connection.DataRequestFactoryInterface;
import cytalor.api.cmn.connection.DataRequestInterface;
import cytalor.api.cmn.data.BinaryBetsCountRecList;
import cytalor.api.cmn.data.CandleRecList;
import cytalor.api.cmn.data.ChartIntervalRecList;
import cytalor.api.cmn.data.Data;
import cytalor.api.cmn.data.DateTimeParserFactory;
import cytalor.api.cmn.data.GroupsPairRecList;
import cytalor.api.cmn.data.LineChartRecList;
import cytalor.api.cmn.data.LotRec;
import cytalor.api.cmn.data.LotRecList;
import cytalor.api.cmn.data.PairsGroupRecList;
import cytalor.api.cmn.data.RulesRec;
import cytalor.api.cmn.data.TickRecList;
import cytalor.api.cmn.data.UserInfoRec;
import cytalor.api.cmn.data.Util;
import cytalor.api.cmn.data.ValueChecker;
import cytalor.api.cmn.data.XMLUtil;
import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.dispatch.commands.interfaces.IDispatchResponse;
import cytalor.api.dispatch.commands.interfaces.IDispatchResult;
import cytalor.api.enums.BOExpirationType;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiException;
import cytalor.api.exceptions.ApiNotFoundException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiRestrictedException;
import cytalor.api.exceptions.ApiServerException;
import cytalor.api.interfaces.Account;
import cytalor.api.interfaces.LotList;
import cytalor.api.interfaces.NewsText;
import cytalor.api.interfaces.Order;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.Trade;

import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

public class DataProvider {
	/**
	 * Owner of the data container; getDataContainer and the rules check in setDefaultAmount both
	 * go through it.
	 */
	private final ApiRec _api;
	/**
	 * Source of the per-call request objects; batchAndSendTradingCommands is the one method that
	 * bypasses it and constructs a DataRequest directly.
	 */
	private final DataRequestFactoryInterface _dataRequestFactory;

	/**
	 * Delegates on every call instead of caching, so each request uses whatever container ApiRec
	 * returns at that moment.
	 */
	private ApiDataContainer getDataContainer() {
		return _api.getDataContainer();
	}

	/**
	 * Package-private, so instances are created only from within cytalor.api.data.
	 */
	DataProvider(ApiRec api, DataRequestFactoryInterface dataRequestFactory) {
		this._api = api;
        this._dataRequestFactory = dataRequestFactory;
	}
	
	/**
	 * Same as the two-argument form with withException set to false.
	 */
	public IDispatchResponse batchAndSendTradingCommands(String bodyData) throws ApiServerException, ApiParseException, ApiConnectException {
        return batchAndSendTradingCommands(bodyData, false);
    }
	
	/**
	 * Sends bodyData unchanged to the dispatch command, so it must already be the batched command
	 * XML. Unlike the other methods, the request is built directly with the withException flag
	 * instead of through the factory. The reply is parsed with a trailing false argument into a
	 * DispatchResponse, which yields one result per ok or error element.
	 */
	public IDispatchResponse batchAndSendTradingCommands(String bodyData, boolean withException) throws ApiServerException, ApiParseException, ApiConnectException {
        DataRequestInterface dataRequest = new DataRequest(getDataContainer(), withException);
        dataRequest.setBody(bodyData);
        dataRequest.execute("dispatch");
        // A new DispatchResponse per call, so results from different batches never mix.
        DispatchResponse response = new DispatchResponse();
        response.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL(), false);
        return response;
    }
	
	/**
	 * type selects the parameter name the ID is sent under: 0 gives order_id, 1 gives trade_id and
	 * 2 gives closed_trade_Id. Any other value throws ApiParseException before a request is
	 * executed. The reply is only passed through SimpleResponse, and nothing is returned.
	 */
	public void setCommentary(String orderId, String comment, int type) throws ApiServerException, ApiParseException, ApiConnectException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        switch (type) {
            case 0: dataRequest.setParameter("order_id", orderId); break;
            case 1: dataRequest.setParameter("trade_id", orderId); break;
            case 2: dataRequest.setParameter("closed_trade_Id", orderId); break;
            default:
                throw new ApiParseException("Comments type " + type + " does not exist.");
        }
        dataRequest.setParameter("comment", comment);
        dataRequest.execute("set_commentary");
        new SimpleResponse().parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
    }

	public void login() throws ApiServerException, ApiParseException, ApiConnectException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        // Fixed flags sent with every logon, along with the container's language.
        dataRequest.setParameter("DAGM", "Y");
        dataRequest.setParameter("DTGM", "N");
        dataRequest.setParameter("lang", getDataContainer().getLanguage());
        LoginResponse loginResponse = new LoginResponse();
        dataRequest.execute("logon");
        loginResponse.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
        // The session id comes from the session attribute of the logon element. If the reply has
        // no such element, LoginResponse keeps its empty default. That empty id is still stored,
        // and the check below then throws ApiConnectException with code EMPTY_SESSION.
        getDataContainer().getSession().setSessionId(loginResponse.session);
        if (Util.isEmptyString(getDataContainer().getSession().getSessionId()))
            throw new ApiConnectException("Server returned empty api.getSession() identifier. Please, contact support.",
                    ApiException.EMPTY_SESSION);
    }
	
	/**
	 * Fills the caller's UserInfoRec in place from the user_info command; nothing is returned.
	 * loadRules and the list loaders down to loadNews follow the same shape: one command with no
	 * or fixed parameters, parsed into the object passed in.
	 */
	public void loadUserInfo(UserInfoRec userInfo) throws ApiServerException, ApiParseException, ApiConnectException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.execute("user_info");
        userInfo.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
    }
	
	public void loadRules(RulesRec rules) throws ApiServerException, ApiParseException, ApiConnectException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.execute("rule");
        rules.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
    }
	
	public void loadPairs(PairRecList pairs) throws ApiServerException, ApiParseException, ApiConnectException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.execute("pair");
        // The break-intervals flag is on only while the pair reply is parsed. The finally block
        // turns it off even when parsing throws, so later parses never run with it still set.
        getDataContainer().getBreakIntervals().setParseOnPairs(true);
        try {
            pairs.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
        } finally {
            getDataContainer().getBreakIntervals().setParseOnPairs(false);
        }
        // The load time is recorded only after a successful parse. A conversion failure from the
        // date parser is rethrown as ApiParseException with the same message.
        try {
            pairs.setLastLoad(DateTimeParserFactory.getDateTimeParser().date());
        } catch (ApiConvertException e) {
            throw new ApiParseException(e.getMessage());
        }
    }

	public void loadPairsGroups(PairsGroupRecList pairsGroups) throws ApiConnectException, ApiServerException, ApiParseException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.execute("instrument_groups");
        pairsGroups.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
    }	

	public void loadAccounts(AccountRecList accounts) throws ApiServerException, ApiParseException, ApiConnectException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.execute("accounts");
        accounts.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
    }

	public void loadTrades(TradeRecList trades) throws ApiServerException, ApiParseException, ApiConnectException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.execute("trade");
        trades.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
    }

	public void loadOrders(OrderRecList orders) throws ApiServerException, ApiParseException, ApiConnectException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.execute("order");
        orders.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
    }

	public void loadBinaryOptions(BinaryOptionRecList options) throws ApiServerException, ApiParseException, ApiConnectException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.execute("all_options");
        options.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
    }
	
	public void loadNews(NewsRecList newsList) throws ApiServerException, ApiParseException, ApiConnectException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        // The period parameter is fixed at 1 for every news load.
        dataRequest.setParameter("period", "1");
        dataRequest.execute("news/news");
        newsList.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
    }

	/**
	 * groupTradeID goes out as the trade parameter of trade_groups.
	 */
	public void loadManagedTrades(String groupTradeID, TradeRecList trades) throws ApiServerException, ApiParseException, ApiConnectException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.setParameter("trade", groupTradeID);
        dataRequest.execute("trade_groups");
        trades.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
    }

	/**
	 * Loads through loadManagedTrades, then calls removeRow on the list with the group trade's own
	 * ID, so the row keyed by that ID is dropped from the result. The argument order is the
	 * reverse of loadManagedTrades.
	 */
	public void getGroupTrades(TradeRecList trades, String groupTradeID) throws ApiServerException, ApiParseException, ApiConnectException {
        loadManagedTrades(groupTradeID, trades);
        trades.removeRow(groupTradeID);
    }

	/**
	 * The range is chosen by transaction IDs when fromTransactionID has a value, otherwise by
	 * time. A toTransactionID of "-1", or one without a value, leaves the range open-ended: from
	 * 500 to "-1" sends only tr_id_start=500. In the time branch, time_start is always sent from
	 * fromTime, while time_stop is sent only when toTime has a value. acct_id and pair_id are set
	 * on every call, unlike getClosedTrades, which leaves them out when they are empty.
	 */
	void getTransactionsHistory(TransactionRecList transactions, String fromTransactionID, String toTransactionID, Date fromTime, Date toTime, String accountID, String pairID) throws ApiConnectException, ApiParseException, ApiServerException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        if (ValueChecker.hasValue(fromTransactionID)) {
            dataRequest.setParameter("tr_id_start", fromTransactionID);
            if (ValueChecker.hasValue(toTransactionID) && !toTransactionID.equals("-1")) {
                dataRequest.setParameter("tr_id_stop", toTransactionID);
            }
        } else {
            dataRequest.setParameter("time_start", Util.dateToString(fromTime));
            if (ValueChecker.hasValue(toTime)) {
                dataRequest.setParameter("time_stop", Util.dateToString(toTime));
            }
        }
        dataRequest.setParameter("acct_id", accountID);
        dataRequest.setParameter("pair_id", pairID);
        dataRequest.execute("accounts_history");
        transactions.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
    }

	/**
	 * Same ID-or-time range rule as getTransactionsHistory, under trade_id_start and
	 * trade_id_stop. The account and pair filters are added only when they have a value.
	 */
	void getClosedTrades(TradeRecList trades, String fromTradeID, String toTradeID, Date fromTime, Date toTime, String accountID, String pairID) throws ApiServerException, ApiParseException, ApiConnectException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        if (ValueChecker.hasValue(fromTradeID)) {
            dataRequest.setParameter("trade_id_start", fromTradeID);
            if (ValueChecker.hasValue(toTradeID) && !toTradeID.equals("-1")) {
                dataRequest.setParameter("trade_id_stop", toTradeID);
            }
        } else {
            dataRequest.setParameter("time_start", Util.dateToString(fromTime));
            if (ValueChecker.hasValue(toTime)) {
                dataRequest.setParameter("time_stop", Util.dateToString(toTime));
            }
        }
        if (ValueChecker.hasValue(accountID)) {
            dataRequest.setParameter("acct_id", accountID);
        }
        if (ValueChecker.hasValue(pairID)) {
            dataRequest.setParameter("pair_id", pairID);
        }

        dataRequest.execute("closed_trades");
        trades.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
    }

	/**
	 * All four values are set as given, with rowsCount and daysCount passed as Integer objects.
	 * The return value of execute goes straight to the two-argument parseMessage instead of being
	 * read back through getResultXML and getLastURL.
	 */
	void getTradesHistory(TradeRecList trades, String accountId, String groupId, Integer rowsCount, Integer daysCount) throws ApiServerException, ApiParseException, ApiConnectException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.setParameter("account", accountId);
        dataRequest.setParameter("group_id", groupId);
        dataRequest.setParameter("row_count", rowsCount);
        dataRequest.setParameter("day_count", daysCount);
        trades.parseMessage(getDataContainer(), dataRequest.execute("trade_history"));
    }
	
	/**
	 * Shared by getOrdersHistory and getRemovedOrdersHistory; onlyRemoved adds removed=Y. Only one
	 * range is ever sent: with fromOrderID empty and fromTime set, the removal times are ignored
	 * even when given. If none of the three start values has a value, no range parameter goes out
	 * at all.
	 */
	private void readOrdersHistory(OrderRecList orders, String fromOrderID, String toOrderID, Date fromTime, Date toTime, Date fromRemovedTime, Date toRemovedTime, String accountID, String pairID, boolean onlyRemoved) throws ApiServerException, ApiParseException, ApiConnectException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        if (onlyRemoved) {
            dataRequest.setParameter("removed", "Y");
        }
        // the range is selected by order ids first, then by creation time, then by removal time
        if (ValueChecker.hasValue(fromOrderID)) {
            dataRequest.setParameter("order_id_start", fromOrderID);
            if (ValueChecker.hasValue(toOrderID) && !toOrderID.equals("-1")) {
                dataRequest.setParameter("order_id_stop", toOrderID);
            }
        } else if (ValueChecker.hasValue(fromTime)) {
            dataRequest.setParameter("time_start", Util.dateToString(fromTime));
            if (ValueChecker.hasValue(toTime)) {
                dataRequest.setParameter("time_stop", Util.dateToString(toTime));
            }
        }else if(ValueChecker.hasValue(fromRemovedTime)){
            dataRequest.setParameter("removed_start", Util.dateToString(fromRemovedTime));
            if(ValueChecker.hasValue(toRemovedTime)){
                dataRequest.setParameter("removed_stop", Util.dateToString(toRemovedTime));
            }
        }
        dataRequest.setParameter("acct_id", accountID);
        dataRequest.setParameter("pair_id", pairID);
        dataRequest.execute("orders_history");
        orders.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
    }
	
	/**
	 * Passes null removal bounds and false for onlyRemoved, so removed=Y is never sent from here.
	 */
	void getOrdersHistory(OrderRecList orders, String fromOrderID, String toOrderID, Date fromTime, Date toTime, String accountID, String pairID) throws ApiServerException, ApiParseException, ApiConnectException {
        readOrdersHistory(orders, fromOrderID, toOrderID, fromTime, toTime, null, null, accountID, pairID,false);
    }

	/**
	 * Same as getOrdersHistory but with removed=Y set. The removal-time range is used only when
	 * neither an order ID nor a creation time starts the range.
	 */
	void getRemovedOrdersHistory(OrderRecList orders, String fromOrderID, String toOrderID, Date fromTime, Date toTime, Date fromRemovedTime, Date toRemovedTime, String accountID, String pairID) throws ApiServerException, ApiParseException, ApiConnectException {
        readOrdersHistory(orders, fromOrderID, toOrderID, fromTime, toTime, fromRemovedTime, toRemovedTime, accountID, pairID, true);
    }

	/**
	 * Asks the amounts command for the lot limits of a trade at the given rate. The rate is
	 * formatted by the pair, and buySell is mapped through Util.buySellToString. Returns a new
	 * LotRecList built from the reply rather than filling one passed in.
	 */
	LotRecList getMaxLots(String groupID, String accountID, PairRec pair, int buySell, double rate) throws ApiServerException, ApiParseException, ApiConnectException, ApiConvertException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.setParameter("group_id", groupID);
        dataRequest.setParameter("acct_id", accountID);
        dataRequest.setParameter("pair_id", pair.getID());
        dataRequest.setParameter("sb", Util.buySellToString(buySell));
        dataRequest.setParameter("rate", pair.rateToString(rate));
        dataRequest.execute("amounts");
        return LotRecList.createAndParseXML(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
    }
	
	/**
	 * Places an order for a single account, or for the group by its internal ID when
	 * account.isGroupAccount() is true. The amount is lots times the pair's lot size: 2.5 lots at
	 * a lot size of 1000 sends 2500 after moneyToString. Returns the order_id attribute of the
	 * reply's ok element, or an empty string if none is parsed.
	 */
	String createOrder(AccountRec account, PairRec pair, double lotCount, int buySell, double rate, double stopRate, double limitRate, double stopTrailDistance, double entryDistance, int orderType, double traderRange, String clientTag) throws ApiConvertException, ApiServerException, ApiParseException, ApiConnectException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        if (account.isGroupAccount()) {
            dataRequest.setParameter("group_id", account.getInternalID());
        } else {
            dataRequest.setParameter("account", account.getID());
        }
        dataRequest.setParameter("pair_id", pair.getID());
        dataRequest.setParameter("amount", Util.moneyToString(pair.getLotSize() * lotCount));
        dataRequest.setParameter("sb", Util.buySellToString(buySell));
        // A positive entryDistance sends entry_trail and leaves rate out; otherwise the formatted
        // rate is sent.
        if (entryDistance > 0.0) {
            dataRequest.setParameter("entry_trail", String.valueOf(entryDistance));
        } else {
            dataRequest.setParameter("rate", pair.rateToString(rate));
        }
        // order types 2 and 3 are sent as condition type "E"
        if (orderType == 3 || orderType == 2) {
            dataRequest.setParameter("cond_type", "E");
        } else {
            dataRequest.setParameter("cond_type", Util.orderTypeToString(orderType));
        }
        dataRequest.setParameter("trader_range", String.valueOf(traderRange));
        // The w parameter is the side the pair computes from orderType and buySell. It uses the
        // original orderType even when cond_type was collapsed to E above.
        dataRequest.setParameter("w", String.valueOf(pair.getSide(orderType, buySell)));
        // The limit is sent only when positive. For the stop, a positive trailing distance wins
        // and stopRate is then not sent: stopTrailDistance 15 with stopRate 1.2 sends only
        // stop_trail=15.0.
        if (limitRate > 0.0) {
            dataRequest.setParameter("limit_rate", pair.rateToString(limitRate));
        }
        if (stopTrailDistance > 0.0) {
            dataRequest.setParameter("stop_trail", String.valueOf(stopTrailDistance));
        } else if (stopRate > 0.0) {
            dataRequest.setParameter("stop_rate", pair.rateToString(stopRate));
        }
        dataRequest.setParameter("tag", clientTag);
        OrderResponse orderResponse = new OrderResponse();
        dataRequest.execute("create_order");
        orderResponse.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
        return orderResponse.orderID;
    }

	/**
	 * Books a binary option buy on one account; sb is always B, and the direction comes from
	 * putCall. The cost parameter carries amount scaled by the percentage in cost: amount 100 with
	 * cost 80 gives 100 * 1.8 = 180. Both money values are formatted with the rules' currency
	 * decimal digits.
	 */
	String createOptionOrder(AccountRec account, PairRec pair, double amount, double size, Date expireDT, double cost, BOExpirationType binOptType, int putCall, double rate, String clientTag) throws ApiConvertException, ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException, ApiNotFoundException {
		DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        double win_amount = amount * (1.0 + cost/100.0);
        dataRequest.setParameter("account", account.getID());
        dataRequest.setParameter("pair", pair.getID());
        dataRequest.setParameter("amount", Util.moneyToString(amount, getDataContainer().getRules().getCurrencyDecimalDigits()));
        dataRequest.setParameter("cost", Util.moneyToString(win_amount, getDataContainer().getRules().getCurrencyDecimalDigits()));
        dataRequest.setParameter("expiry", Util.expDateToString(expireDT));
        dataRequest.setParameter("exp_period", binOptType.toString());
        dataRequest.setParameter("call_put", Util.putCallToString(putCall));
        dataRequest.setParameter("rate", pair.rateToString(rate));
        dataRequest.setParameter("tag", clientTag);
        dataRequest.setParameter("sb", "B");
                
                
        // Local reply type that reads option_id from the ok element and keeps an empty string if
        // the reply has none.
        class OptionResponse extends Data {
            private String optionID = "";
            @Override
            public void parseAttributes(String qName, Attributes atts) throws ApiConvertException {
                if (qName.equals("ok")) {
                    optionID = XMLUtil.getString(atts, "", "option_id");
                }
            }

        }
        OptionResponse optionResponse = new OptionResponse();
        dataRequest.execute("create_binary_option");
        optionResponse.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
        return optionResponse.optionID;
    }
	
	/**
	 * Removes an option by ID; the reply is only passed through SimpleResponse.
	 */
	void deleteBinaryOption(String optionID) throws ApiServerException, ApiParseException, ApiConnectException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.setParameter("option", optionID);
        dataRequest.execute("delete_binary_option");
        new SimpleResponse().parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
    }
	
	/**
	 * Sends the option ID to accept_rejected_option; the reply is only passed through
	 * SimpleResponse.
	 */
	void acceptBinaryOption(String optionID) throws ApiServerException, ApiParseException, ApiConnectException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.setParameter("option", optionID);
        dataRequest.execute("accept_rejected_option");
        new SimpleResponse().parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
    }
	
	/**
	 * Closes lotCount lots of the trade at closeRate. The amount is lots times lot size, as in
	 * createOrder, and the hedge flag is sent as Y or N. Returns the order ID from the reply's ok
	 * element.
	 */
	String closeTrade(String tradeID, PairRec pair, double closeRate, double lotCount, boolean WithHedge, double traderRange, String clientTag) throws ApiServerException, ApiParseException, ApiConnectException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.setParameter("trade", tradeID);
        dataRequest.setParameter("amount", Util.moneyToString(pair.getLotSize() * lotCount));
        dataRequest.setParameter("rate", pair.rateToString(closeRate));
        dataRequest.setParameter("with_hedge", Util.boolYNToString(WithHedge));
        dataRequest.setParameter("trader_range", String.valueOf(traderRange));
        dataRequest.setParameter("tag", clientTag);
        OrderResponse orderResponse = new OrderResponse();
        dataRequest.execute("close_trade");
        orderResponse.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
        return orderResponse.orderID;
    }

	/**
	 * Attaches a conditional order to an order or a trade; either ID is sent as the trade
	 * parameter. rate and trail are each sent only when positive, so a caller can give one or
	 * both. cond_type maps orderType directly, without the 2 and 3 collapse used in createOrder.
	 */
	String createCondOrder(String orderOrTradeID, PairRec pair, String accountID, double rate, double trail, int orderType, String clientTag) throws ApiConvertException, ApiServerException, ApiParseException, ApiConnectException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.setParameter("account", accountID);
        dataRequest.setParameter("trade", orderOrTradeID);
        if (rate > 0) {
            dataRequest.setParameter("rate", pair.rateToString(rate));
        }
        if (trail > 0) {
            dataRequest.setParameter("trail", String.valueOf(trail));
        }
        dataRequest.setParameter("cond_type", Util.orderTypeToString(orderType));
        dataRequest.setParameter("tag", clientTag);
        OrderResponse orderResponse = new OrderResponse();
        dataRequest.execute("create_cond_order");
        orderResponse.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
        return orderResponse.orderID;
    }

	/**
	 * trail is sent as a plain decimal string, not formatted by a pair.
	 */
	void setTrail(String orderID, double trail) throws ApiConvertException, ApiServerException, ApiParseException, ApiConnectException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.setParameter("order", orderID);
        dataRequest.setParameter("trail", String.valueOf(trail));
        dataRequest.execute("set_trail");
        new SimpleResponse().parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
    }

	/**
	 * Appends one account element per lot to root, carrying acct_id and the lot count converted to
	 * money with lotSize: 3 lots at lot size 10000 give amount 30000. Lots with a count of zero or
	 * below, or with an empty ID, are skipped. Every enumerated element is cast to LotRec, so the
	 * list must hold only LotRec objects.
	 */
	public static void lotListToXML(Document document, Element root, LotList lots, double lotSize) {
        Enumeration e = lots.getEnumeration();
        while (e.hasMoreElements()) {
            LotRec lot = (LotRec) e.nextElement();
            if (lot.getLotCount() > 0 && !Util.isEmptyString(lot.getID())) {
                Element child = document.createElement("account");
                child.setAttribute("acct_id", lot.getID());
                child.setAttribute("amount", Util.moneyToString(lot.getLotCount() * lotSize));
                root.appendChild(child);
            }
        }
    }

	/**
	 * Builds the managed order as an XML create_order element and sends it as the body of dispatch
	 * instead of as parameters. The element carries the session id stored by login, and some
	 * attribute names differ from createOrder: range, side and client_tag. Entry trail versus
	 * rate, and stop trail versus stop rate, follow the same precedence as createOrder. The
	 * per-account amounts come from lotListToXML.
	 */
	String createManagedOrder(String groupID, PairRec pair, LotList lots, int buySell, double rate, double stopRate, double limitRate, double stopTrailDistance, double entryDistance, double traderRange, int orderType, String clientTag) throws ApiConvertException, ApiConnectException, ApiServerException, ApiParseException {
        Document document = XMLUtil.newXML();
        Element root = document.createElement("create_order");
        document.appendChild(root);
        root.setAttribute("session", getDataContainer().getSession().getSessionId());
        root.setAttribute("pair_id", pair.getID());
        if (entryDistance > 0.0) {
            root.setAttribute("entry_trail", String.valueOf(entryDistance));
        } else {
            root.setAttribute("rate", pair.rateToString(rate));
        }
        root.setAttribute("sb", Util.buySellToString(buySell));
        root.setAttribute("group_id", groupID);
        root.setAttribute("range", String.valueOf(traderRange));
        root.setAttribute("side", String.valueOf(pair.getSide(orderType, buySell)));
        root.setAttribute("client_tag", clientTag);
        if (limitRate > 0.0) {
            root.setAttribute("limit_rate", pair.rateToString(limitRate));
        }
        if (stopTrailDistance > 0.0) {
            root.setAttribute("stop_trail", String.valueOf(stopTrailDistance));
        } else if (stopRate > 0.0) {
            root.setAttribute("stop_rate", pair.rateToString(stopRate));
        }
        // Children are appended after the root attributes, and the body string is taken from root
        // once everything is in place.
        lotListToXML(document, root, lots, pair.getLotSize());
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.setBody(XMLUtil.XMLToString(root));
        OrderResponse orderResponse = new OrderResponse();
        dataRequest.execute("dispatch");
        orderResponse.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
        return orderResponse.orderID;
    }

	/**
	 * Hedges lotCount lots of an open trade at closeRate, using the trade's own pair for lot size
	 * and rate format. lotCount is a Double that is unboxed in the multiplication, so it must not
	 * be null.
	 */
	String hedgeTrade(Trade trade, double closeRate, Double lotCount, String clientTag) throws ApiServerException, ApiParseException, ApiConnectException {
        Pair pair = trade.getPair();

        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.setParameter("trade", trade.getID());
        dataRequest.setParameter("amount",Util.moneyToString(lotCount * pair.getLotSize()));
        dataRequest.setParameter("rate", pair.rateToString(closeRate));
        dataRequest.setParameter("tag", clientTag);
        OrderResponse orderResponse = new OrderResponse();
        dataRequest.execute("hedge_trade");
        orderResponse.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
        return orderResponse.orderID;
    }

	/**
	 * Sends logoff only when a session id is stored; with none, no request is made.
	 */
	public void logout() {
        if (!Util.isEmptyString(getDataContainer().getSession().getSessionId())) {
        	DataRequestInterface dri = _dataRequestFactory.createInstance(getDataContainer());
            try {                
                dri.execute("logoff", 1000);
            } catch (ApiConnectException e) { 
            	// connection failures on logoff are ignored
            }
        }
    }
	
    /**
     * Deletes an order by ID; the reply is only passed through SimpleResponse.
     */
    void deleteOrder(String orderID) throws ApiServerException, ApiParseException, ApiConnectException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.setParameter("order", orderID);
        dataRequest.execute("delete_order");
        new SimpleResponse().parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
    }

    /**
     * Changes only the rate, formatted with the order's PairRec.
     */
    void changeOrderRate(OrderRec order, double rate) throws ApiConnectException, ApiParseException, ApiServerException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.setParameter("order", order.getID());
        dataRequest.setParameter("rate", order.getPairRec().rateToString(rate));
        dataRequest.execute("change_order");
        new SimpleResponse().parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());

    }

    /**
     * Like the two-argument form, but also sends a positive amount, given in lots and multiplied
     * by the pair's lot size. A zero or negative amount sends no amount parameter.
     */
    void changeOrderRate(OrderRec order, double rate, double amount) throws ApiConnectException, ApiParseException, ApiServerException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.setParameter("order", order.getID());
        if (amount > 0.0) {
            dataRequest.setParameter("amount", Util.moneyToString(order.getPair().getLotSize() * amount));
        }
        dataRequest.setParameter("rate", order.getPairRec().rateToString(rate));
        dataRequest.execute("change_order");
        new SimpleResponse().parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
    }

    /**
     * Sends the new password as the value parameter of set_password.
     */
    void setPassword(String NewPassword) throws ApiConnectException, ApiParseException, ApiServerException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.setParameter("value", NewPassword);
        dataRequest.execute("set_password");
        new SimpleResponse().parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
    }

    /**
     * Only the first call asks the server. It stores diff as local time minus server time and
     * returns the server's value; later calls subtract diff from the local clock. With local
     * 1,000,500 ms and server 1,000,000 ms, diff is 500, so a later local reading of 1,002,000
     * yields 1,001,500. The offset is not refreshed here, so a local clock change after the first
     * call shifts every later result.
     */
    Date getServerTime() throws ApiServerException, ApiParseException, ApiConnectException {
        Date serverTime;
        if (diff == null) {
            TimeResponse timeResponse = loadServerTime();
            diff = System.currentTimeMillis() - timeResponse.serverTime.getTime();
            serverTime = timeResponse.serverTime;
        } else {
            serverTime = new Date(System.currentTimeMillis() - diff);
        }
        return serverTime;
    }

    /**
     * Always makes a fresh server_time request and leaves diff untouched. Returns whole hours from
     * TimeResponse, or null when the reply has no usable gmt attribute.
     */
    public Integer getServerTimeZone() throws ApiServerException, ApiParseException, ApiConnectException {
        TimeResponse timeResponse = loadServerTime();
        return timeResponse.gmt;
    }

    /**
     * Shared by getServerTime and getServerTimeZone; returns the parsed TimeResponse.
     */
    TimeResponse loadServerTime() throws ApiServerException, ApiParseException, ApiConnectException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        TimeResponse timeResponse = new TimeResponse();
        dataRequest.execute("server_time");
        timeResponse.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
        return timeResponse;
    }
	
	// offset between the local clock and the server clock, taken from the first server time request
	Long diff;

	/**
	 * Closes a managed trade through dispatch, with an XML create_order element identified by
	 * close_trade_id. The per-account amounts come from lotListToXML, and the order ID from the
	 * reply is returned.
	 */
	String closeManagedTrade(String tradeID, PairRec pair, double closeRate, LotList lots, boolean withHedge, double traderRange, String clientTag) throws ApiServerException, ApiParseException, ApiConnectException {
		Document document = XMLUtil.newXML();
		Element root = document.createElement("create_order");
		document.appendChild(root);
		root.setAttribute("session", getDataContainer().getSession().getSessionId());
		root.setAttribute("close_trade_id", tradeID);
		root.setAttribute("rate", pair.rateToString(closeRate));
		root.setAttribute("range", String.valueOf(traderRange));
		root.setAttribute("with_hedge", Util.boolYNToString(withHedge));
		root.setAttribute("client_tag", clientTag);
		lotListToXML(document, root, lots, pair.getLotSize());

		DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
		dataRequest.setBody(XMLUtil.XMLToString(root));
		OrderResponse orderResponse = new OrderResponse();
		dataRequest.execute("dispatch");
		orderResponse.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
		return orderResponse.orderID;
	}

	/**
	 * Same pattern as closeManagedTrade but with hedge_trade_id, and with no range or hedge flag.
	 */
	String hedgeManagedTrade(String tradeID, PairRec pair, double closeRate, LotList lots, String clientTag) throws ApiServerException, ApiParseException, ApiConnectException {
		Document document = XMLUtil.newXML();
		Element root = document.createElement("create_order");
		document.appendChild(root);
		root.setAttribute("session", getDataContainer().getSession().getSessionId());
		root.setAttribute("hedge_trade_id", tradeID);
		root.setAttribute("rate", pair.rateToString(closeRate));
		root.setAttribute("client_tag", clientTag);
		lotListToXML(document, root, lots, pair.getLotSize());
		DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
		dataRequest.setBody(XMLUtil.XMLToString(root));
		OrderResponse orderResponse = new OrderResponse();
		dataRequest.execute("dispatch");
		orderResponse.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
		return orderResponse.orderID;
	}

	/**
	 * order must be an OrderRec, because it is cast to call isRatedReject. For a rated reject the
	 * current pair rate is sent: the buy rate when getBuySell() is 0, otherwise the sell rate,
	 * looked up in the container's pairs by the order's pair ID. A traderRange of -1 means no
	 * range parameter.
	 */
	void acceptRejectedOrder(Order order, double traderRange) throws ApiConnectException, ApiParseException, ApiServerException {
		DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());		
        dataRequest.setParameter("order",order.getID());        
        if (((OrderRec)order).isRatedReject()){
        	Pair pair = getDataContainer().getPairs().getPair(order.getPairID());
        	dataRequest.setParameter("rate", order.getBuySell()==0 ? pair.getBuyRate() : pair.getSellRate());       
        }
        if (traderRange!=-1)
        	dataRequest.setParameter("range", traderRange);        
        dataRequest.execute("accept_rejected");
        new SimpleResponse().parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
    }

	/**
	 * Ticks are requested from the chart server URL in the rules. A count of -1 and null times are
	 * left out of the request. Returns a new TickRecList.
	 */
	TickRecList getTickHistory(String pairID, int count, Date fromTime, Date toTime) throws ApiServerException, ApiParseException, ApiConnectException {
		DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
		dataRequest.setChartServerURL(getDataContainer().getRules().getChartServerURL());
		dataRequest.setParameter("instrmt_id", pairID);
		if (count != -1)
        	dataRequest.setParameter("count", String.valueOf(count));
		if (fromTime != null)
			dataRequest.setParameter("dt_begin", Util.dateToString(fromTime));
        if (toTime != null)
        	dataRequest.setParameter("dt_end", Util.dateToString(toTime));
		dataRequest.execute("chart/ticks");
        return TickRecList.parseXMLAndCreate(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
	}

	/**
	 * Fills the caller's list from chart/intervals without switching to the chart server URL,
	 * unlike the tick and candle calls.
	 */
	public void loadChartIntervals(ChartIntervalRecList chartIntervals) throws ApiServerException, ApiParseException, ApiConnectException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.execute("chart/intervals");
        chartIntervals.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
    }
	
	/**
	 * Same chart server and the same optional count and time rules as getTickHistory, plus
	 * interval_id. The reply fills the caller's CandleRecList.
	 */
	void getCandleHistory(CandleRecList candles, String pairID, String intervalID, int count, Date fromTime, Date toTime) throws ApiServerException, ApiParseException, ApiConnectException{
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.setChartServerURL(getDataContainer().getRules().getChartServerURL());
        dataRequest.setParameter("instrmt_id", pairID);
        dataRequest.setParameter("interval_id", intervalID);
        if (count != -1)
            dataRequest.setParameter("count", String.valueOf(count));
        if (fromTime != null)
            dataRequest.setParameter("dt_begin", Util.dateToString(fromTime));
        if (toTime != null)
            dataRequest.setParameter("dt_end", Util.dateToString(toTime));
        dataRequest.execute("chart/candles");
        candles.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
	}

	/**
	 * Places an OCO pair; the stop rate and the limit rate are both always sent. Account choice
	 * and amount follow createOrder, but the pair goes out as instrmt_id. Returns the IDs from
	 * order_id_1 and order_id_2 in that order; either is an empty string if absent.
	 */
	String[] createEntyOCO(AccountRec account, PairRec pair, double lotCount, int buySell, double stopRate, double limitRate, String clientTag) throws ApiConvertException, ApiServerException, ApiParseException, ApiConnectException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        if (account.isGroupAccount()) {
            dataRequest.setParameter("group_id", account.getInternalID());
        } else {
            dataRequest.setParameter("account", account.getID());
        }
        dataRequest.setParameter("instrmt_id", pair.getID());
        dataRequest.setParameter("amount", Util.moneyToString(pair.getLotSize() * lotCount));
        dataRequest.setParameter("sb", Util.buySellToString(buySell));
        dataRequest.setParameter("stop_rate", pair.rateToString(stopRate));
        dataRequest.setParameter("limit_rate", pair.rateToString(limitRate));
        dataRequest.setParameter("tag", clientTag);
        OrderResponse orderResponse = new OrderResponse();
        dataRequest.execute("create_oco_order");
        orderResponse.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
        return new String[]{orderResponse.orderID1,orderResponse.orderID2};
	}

	/**
	 * Links two existing orders as OCO; the reply is only passed through SimpleResponse.
	 */
	void setOCOLink(String orderID1,String orderID2) throws ApiConvertException, ApiServerException, ApiParseException, ApiConnectException{
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.setParameter("order_id_1", orderID1);
        dataRequest.setParameter("order_id_2", orderID2);
        dataRequest.execute("set_oco_link");
        new SimpleResponse().parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
	}

	/**
	 * subscribe is sent as the literal string true or false. The reply is parsed into the list
	 * passed in, which is also the return value.
	 */
	GroupsPairRecList updatePairSubscribtion(String pairId, boolean subscribe, GroupsPairRecList pairs) throws ApiConvertException, ApiServerException, ApiParseException, ApiConnectException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());        
        dataRequest.setParameter("subscr", subscribe ? "true" : "false");
        dataRequest.setParameter("pair_id", pairId);
        dataRequest.execute("instrmt_subscr");        
        pairs.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());                
        return pairs;
	}

	/**
	 * Returns a new NewsTextRec built from the news_text reply for the given uin and source_url.
	 */
	NewsText readNewsDetais(String uin,String source_url) throws ApiConnectException, ApiServerException, ApiParseException{
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.setParameter("uin", uin);
        dataRequest.setParameter("source_url", source_url);
        dataRequest.execute("news/news_text");
                
        return NewsTextRec.createAndParseXML(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
	}

	/**
	 * payout stays -1.0 if the reply has no payout element, or if that element lacks
	 * winning_payout, so -1.0 marks "no value".
	 */
	double getBinaryOptionPayout(String pairID, Date expirationDT, String custID) throws ApiConnectException, ApiServerException, ApiParseException {
		DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
		dataRequest.setParameter("pair_id", pairID);
		dataRequest.setParameter("exp_dt", Util.expDateToString(expirationDT));
		dataRequest.setParameter("cust_id", custID);
		dataRequest.execute("payout");
		class PayoutResponse extends Data {
			public double payout = -1.0;
			@Override
			public void parseAttributes(String qName, Attributes atts) throws ApiConvertException {
				if (qName.equals("payout")){
					payout = XMLUtil.getDouble( atts, -1.0, "winning_payout");
				}
			}
		}        
        PayoutResponse resp = new PayoutResponse();
        resp.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
		return resp.payout;
	}

	/**
	 * cmd=EXP selects the expiration-date query of bin_options, and the dates fill expDates.
	 */
	void getBinaryOptionExpDates(String pairID, OptionExpirationDateListRec expDates) throws ApiConnectException, ApiServerException, ApiParseException {
		DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.setParameter("cmd", "EXP");
        dataRequest.setParameter("instrmt_id", pairID);
        dataRequest.execute("bin_options");
        expDates.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
	}
	
	/**
	 * Same ID-or-date range rule as getClosedTrades, under id_start and id_stop or from_dt and
	 * to_dt. The account and pair filters are added only when they have a value.
	 */
	void getBinaryOptionsHistory(BinaryOptionRecList result, String accountID, String pairID, String fromID, String toID, Date fromDate, Date toDate) throws ApiConnectException, ApiServerException, ApiParseException {
		DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());        
        if (ValueChecker.hasValue(fromID)) {
            dataRequest.setParameter("id_start", fromID);
            if (ValueChecker.hasValue(toID) && !toID.equals("-1")) {
                dataRequest.setParameter("id_stop", toID);
            }
        } else {
            dataRequest.setParameter("from_dt", Util.dateToString(fromDate));
            if (ValueChecker.hasValue(toDate)) {
                dataRequest.setParameter("to_dt", Util.dateToString(toDate));
            }
        }
        if (ValueChecker.hasValue(accountID))
        	dataRequest.setParameter("acct_id", accountID);
        if (ValueChecker.hasValue(pairID))
        	dataRequest.setParameter("pair_id", pairID);
        dataRequest.execute("bin_opt_history");
        result.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
	}

	/**
	 * Reads expired_bets instead of bin_opt_history; account and count are each sent only when
	 * ValueChecker accepts them.
	 */
	void getBinaryOptionsHistory(BinaryOptionRecList result, String accountID, int count) throws ApiConnectException, ApiServerException, ApiParseException {
		DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
		if(ValueChecker.hasValue(accountID))
			dataRequest.setParameter("acct_id", accountID);
		if(ValueChecker.hasValue(count))
			dataRequest.setParameter("count", count);
		dataRequest.execute("expired_bets");		
		result.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
	}

	/**
	 * Sends only login_id to resend_password; the reply is only passed through SimpleResponse.
	 */
	public void resendPassword(String login, String schema) throws ApiException {
		DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
		dataRequest.setParameter("login_id", login);
        dataRequest.execute("resend_password");
        new SimpleResponse().parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
	}

	/**
	 * Sets an account's default amount. The account parameter is left out when its ID is empty.
	 * use_pct_da is sent only when the rules allow switching the default-amount mode. The reply is
	 * parsed from execute's return value, and the method returns null on every path that
	 * completes.
	 */
	public String setDefaultAmount(Account account, Double defAmount, boolean asDApct) throws ApiServerException, ApiParseException, ApiConnectException {
		DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        if(!Util.isEmptyString(account.getID()))
            dataRequest.setParameter("account", account.getID());
        dataRequest.setParameter("da", defAmount);
        if(_api.getRules().isAllowDAModeSwitch())
            dataRequest.setParameter("use_pct_da", XMLUtil.booleanToString(asDApct));
        new SimpleResponse().parseMessage(getDataContainer(), dataRequest.execute("set_acct_da"));
        return null;
	}

	public void deleteMessage(String id) throws ApiServerException, ApiConnectException, ApiParseException {
		DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());        
        dataRequest.setParameter("id", id);
        dataRequest.execute("del_msg");
        new SimpleResponse().parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
	}

	/**
	 * Unlike the Order overload, rate and range are always sent as given, with rate already a
	 * string.
	 */
	public void acceptRejectedOrder(String OrderID, double traderRange,String rate) throws ApiConnectException, ApiParseException, ApiServerException {
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.setParameter("order",OrderID);
        dataRequest.setParameter("rate", rate);
        dataRequest.setParameter("range", traderRange);
        dataRequest.execute("accept_rejected");
        new SimpleResponse().parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
	}
	
	/**
	 * Parses execute's return value into the caller's list and returns that same list.
	 */
	public BinaryBetsCountRecList getOpenBetsCount(BinaryBetsCountRecList betsCountList) throws ApiConnectException, ApiParseException, ApiServerException{
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());        
        betsCountList.parseMessage(getDataContainer(), dataRequest.execute("open_bets_count"));
        return betsCountList;
	}

	/**
	 * Dates are formatted with expDateToString, not dateToString as in the tick and candle calls,
	 * and both dates are always sent.
	 */
	public void getLineChartHistory(LineChartRecList points, String pairID, Date startDate, Date endDate, int period) throws ApiConnectException, ApiParseException, ApiServerException{
        DataRequestInterface dataRequest = _dataRequestFactory.createInstance(getDataContainer());
        dataRequest.setChartServerURL(getDataContainer().getRules().getChartServerURL());
        dataRequest.setParameter("instrmt_id", pairID);
        dataRequest.setParameter("period",period);
        // a non-positive period falls back to 10
        if(period<1){
            dataRequest.setParameter("period",10);
        }
        dataRequest.setParameter("dt_begin",Util.expDateToString(startDate));
        dataRequest.setParameter("dt_end",Util.expDateToString(endDate));
        dataRequest.execute("chart/line_chart");
        points.parseMessage(getDataContainer(), dataRequest.getResultXML(), dataRequest.getLastURL());
	}
	
	/**
	 * Holds one server_time reply. serverTime starts as the object's creation time and gmt as
	 * null, and both stay that way if the reply has no server_time element.
	 */
	static class TimeResponse extends Data {
		Date serverTime = new Date();
		Integer gmt = null;

		@Override
		public void parseAttributes(String qName, Attributes atts) throws ApiConvertException {                
			// Fallback date from the shared parser, used when the value attribute is missing. It
			// is computed for every element, not only for server_time.
			Date date = DateTimeParserFactory.getDateTimeParser().date();
			if (qName.equals("server_time")) {
                String serverTz = XMLUtil.getString(atts, null, "gmt");
                if (serverTz != null && !serverTz.equals("")) {
                    // The gmt text is appended to GMT to form a custom zone ID. For "+3" this
                    // gives GMT+3, a raw offset of 10,800,000 ms, which the division turns into 3.
                    // A string Java cannot parse yields the GMT zone and so 0. An offset such as
                    // +05:30 truncates to 5 hours through integer division.
                    TimeZone tz = TimeZone.getTimeZone("GMT" + serverTz);
                    gmt = tz.getRawOffset();
                    // raw offset in milliseconds converted to hours
                    gmt = gmt/ (1000*60*60);
                }
                serverTime = XMLUtil.getDate(atts, date, "value");
            }    
		}
	}
	
	/**
	 * Ignores every element; used when a command's reply only needs to pass through
	 * Data.parseMessage.
	 */
	private static class SimpleResponse extends Data {
		@Override
		public void parseAttributes(String qName, Attributes atts) throws ApiConvertException {
		}
	}
	
	/**
	 * orderID is filled by single-order commands, and orderID1 and orderID2 by create_oco_order.
	 * All three are read from the same ok element and default to empty strings.
	 */
	private static class OrderResponse extends Data {
		private String orderID = "";
		private String orderID1 = "";
		private String orderID2 = "";
		@Override
		public void parseAttributes(String qName, Attributes atts) throws ApiConvertException {
			if (qName.equals("ok")) {
				orderID = XMLUtil.getString(atts, "",  "order_id");
				orderID1 = XMLUtil.getString(atts,"", "order_id_1");
                orderID2 = XMLUtil.getString(atts,"", "order_id_2");
			}
		}
	}
	
	/**
	 * Collects one DispatchResult for each ok or error element, in reply order, flagged as an
	 * error for error elements.
	 */
	private static class DispatchResponse extends Data implements IDispatchResponse {
        private List<IDispatchResult> results = new LinkedList<IDispatchResult>();
        @Override
        public void parseAttributes(String name, Attributes atts) throws ApiConvertException {
            if(name.equals("ok") || name.equals("error")){
                DispatchResult result = new DispatchResult(name.equals("error"));
                for (int i = 0; i < atts.getLength(); i++) {
                    String attribute_name;
                    // Each attribute is keyed by its qualified name, or by its local name when the
                    // parser reports an empty qualified name.
                    if (!atts.getQName(i).equals(""))
                        attribute_name = atts.getQName(i);
                    else
                        attribute_name = atts.getLocalName(i);
                    result.addResult(attribute_name, atts.getValue(i));
                }
                results.add(result);
            }
        }
        /**
         * Returns the internal list itself, so changes a caller makes show up in this response.
         */
        @Override
        public List<IDispatchResult> getResults() {
            return results;
        }
    }
	
	/**
	 * Holds the session attribute of the logon element; it stays empty if the reply lacks it,
	 * which login treats as failure.
	 */
	private static class LoginResponse extends Data {
		private String session = "";

		@Override
		public void parseAttributes(String qName, Attributes atts) throws ApiConvertException {
			if (qName.equals("logon")) {
                session = XMLUtil.getString(atts, "", "session");
            }
		}
	}
}

/*
 * Turns a map of command parameters into attributes on a DOM Element. Each parameter key is routed
 * to an inner handler that checks the value against the ApiDataContainer (pairs, accounts, trades,
 * orders, hedging rules) and may write derived attributes. Handlers read sibling entries such as
 * "pair_id" and "sb", so what they write depends on which entries are in the map.
 * extraTradeProccess also writes "pair_id" back into the map, which keys handled after it in the
 * same map can see. Lookup and rule failures are raised as ApiNotFoundException or
 * ApiRestrictedException, and processing stops there.
 */
package cytalor.api.data;

import cytalor.api.cmn.data.Util;
import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.dispatch.interfaces.IParametersProccessor;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiException;
import cytalor.api.exceptions.ApiNotFoundException;
import cytalor.api.exceptions.ApiRestrictedException;
import cytalor.api.interfaces.Account;
import cytalor.api.interfaces.AccountList;
import cytalor.api.interfaces.Order;
import cytalor.api.interfaces.PairList;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

class ParametersProccessor {
	private ApiDataContainer apiData = null;
	/**
	 * Maps a parameter key to its handler; the handlers are built once in the constructor and
	 * shared by every call on this instance.
	 */
	private Map<String, IParametersProccessor> proccessors = new HashMap<String, IParametersProccessor>();

	public ParametersProccessor(ApiDataContainer apiData) {
		this.apiData = apiData;

		proccessors.put("pair_id", new PairProccessor());
		proccessors.put("acct_id", new AccountProccessor());
		proccessors.put("amount", new AmountProccessor());

		proccessors.put("close_trade_id", new CloseTradeProcessor());
		proccessors.put("hedge_trade_id", new HedgeTradeProcessor());

		proccessors.put("with_hedge", new WithHedgeProcessor());
		proccessors.put("entry_on_trade_id",
				new ConditionalOnTradeProcessor());
		proccessors.put("accept_rejected", new AcceptOrderProcessor());

		proccessors.put("open", new OpenRateProccessor());
		proccessors.put("close", new CloseRateProccessor());

		proccessors.put("fifo_close_trade", new FifoCloseTradeProcessor());

		proccessors.put("side", new SideProccessor());
		proccessors.put("sb", new BuySellProccessor());

		proccessors.put("order_for_change", new ChangeOrder());
		proccessors.put("trade_for_change", new ChangeTrade());
		proccessors.put("entry_for_change", new ChangeEntry());

	}

	public ApiDataContainer getApi() {
		return apiData;
	}

	/**
	 * Shared by the close-trade and hedge-trade handlers: looks up the trade, which throws
	 * TRADE_NOT_FOUND if it is missing, and puts its pair into the parameters map rather than the
	 * element. It fills "amount" from the trade only when the caller gave none, and writes the
	 * trade id under the key and the trade's current close rate as "rate".
	 */
	private void extraTradeProccess(Element result,
			Map<String, Object> parameters, String key, String strTradeId)
			throws ApiNotFoundException {
		TradeRec trade = trade(strTradeId);
		parameters.put("pair_id", trade.getPairID());
		if (!parameters.containsKey("amount"))
			doParameter(result, "amount", trade.getAmountString());
		String rate = trade.getCurCloseRateString();
		doParameter(result, key, strTradeId);
		doParameter(result, "rate", rate);

	}

	/**
	 * Handles one key. The type is the command type, passed through unchanged to the handler,
	 * where the side and change handlers use it.
	 */
	public void doProccess(Element result, Map<String, Object> parameters,
			String key, Integer type) throws ApiConvertException,
			ApiNotFoundException, ApiRestrictedException {
		IParametersProccessor proccessor = proccessors.get(key);
		Object obj = parameters.get(key);
		// A key with no handler is copied as its toString, so a null value here throws
		// NullPointerException.
		if (proccessor == null)
			doParameter(result, key, obj.toString());
		else
			proccessor.doProccess(result, parameters, key, obj, type);
	}

	/**
	 * setAttribute replaces an attribute of the same name, so a later write of "rate", "side" or
	 * "order" overwrites an earlier one.
	 */
	public static void doParameter(Element result, String name, String value) {
		result.setAttribute(name, value);
	}

	private TradeRec trade(String strTradeId) throws ApiNotFoundException {
		return apiData.getTrades().tryGetTradeRec(strTradeId);
	}

	private OrderRec order(String strOrderId) throws ApiNotFoundException {
		OrderRecList ordersRec = apiData.getOrders();
		return ordersRec.tryGetOrderRec(strOrderId);
	}

	/**
	 * The pair works out the side from the order type and buy/sell; a null Integer for either
	 * throws NullPointerException when unboxed.
	 */
	private static void fillSide(Element rezult, Integer orderType,
			Integer buySell, PairRec pair) throws ApiConvertException {
		doParameter(rezult, "side",
				String.valueOf(pair.getSide(orderType.intValue(),
						buySell.intValue())));
	}

	/**
	 * Turns a missing pair into PAIR_NOT_FOUND instead of returning null.
	 */
	private PairRec pair(String pairId) throws ApiNotFoundException {
		PairList pairs = apiData.getPairs();
		PairRec pair = (PairRec) pairs.getPair(pairId);
		if (pair == null)
			throw new ApiNotFoundException("There is no such pair " + pairId,
					ApiException.PAIR_NOT_FOUND);
		return pair;
	}

	private PairRec getPair(Map<String, Object> parameters)
			throws ApiNotFoundException {
		String pairId = (String) parameters.get("pair_id");
		return pair(pairId);
	}

	/**
	 * The value is a lot count as a Double, and the pair comes from "pair_id" or, if that is
	 * absent, from the trade named by "trade_id". For example, 2.0 lots on a pair with lot size
	 * 1000 are written as moneyToString(2000.0).
	 */
	private class AmountProccessor implements IParametersProccessor {
		public void doProccess(Element result,
				Map<String, Object> parameters, String key, Object value,
				Integer type) throws ApiConvertException,
				ApiNotFoundException, ApiRestrictedException {
			PairRec pair;

			String pairID = (String) parameters.get("pair_id");
			if (pairID == null) {
				String tradeID = (String) parameters.get("trade_id");
				TradeRec trade = trade(tradeID);
				pair = trade.getPairRec();
			} else
				pair = pair(pairID);
			doParameter(result, key, Util.moneyToString(((Double) value)
					.doubleValue() * pair.getLotSize()));

		}
	}

	/**
	 * Checks only that the account exists, then writes the value unchanged; an unknown id throws
	 * ACCOUNT_NOT_FOUND.
	 */
	private class AccountProccessor implements IParametersProccessor {
		public void doProccess(Element result,
				Map<String, Object> parameters, String key, Object value,
				Integer type) throws ApiConvertException,
				ApiNotFoundException, ApiRestrictedException {
			AccountList accounts = apiData.getAccounts();
			Account account = accounts.getAccount(value.toString());
			if (account == null)
				throw new ApiNotFoundException("There is no such account "
						+ value.toString(), ApiException.ACCOUNT_NOT_FOUND);
			doParameter(result, key, value.toString());
		}
	}

	private class PairProccessor implements IParametersProccessor {
		public void doProccess(Element result,
				Map<String, Object> parameters, String key, Object value,
				Integer type) throws ApiConvertException,
				ApiNotFoundException, ApiRestrictedException {
			PairRec pair = pair(value.toString());
			// Writes the pair record's ID rather than the raw value passed in.
			doParameter(result, key, pair.getID());
		}
	}

	/**
	 * The "close" value itself is never written. When "sb" is present, "rate" gets the pair's
	 * close rate for that buy/sell; when it is absent, nothing is written.
	 */
	private class CloseRateProccessor implements IParametersProccessor {

		public void doProccess(Element result,
				Map<String, Object> parameters, String key, Object value,
				Integer type) throws ApiConvertException,
				ApiNotFoundException, ApiRestrictedException {
			Integer bs = (Integer) parameters.get("sb");
			if (bs != null) {
				final PairRec pair = getPair(parameters);
				doParameter(result, "rate", pair
						.rateToString(pair.getCloseRate(bs.intValue())));
			}
		}
	}

	/**
	 * Like the close handler but uses the open rate, and also writes the pair's time as "rate_dt";
	 * without "sb" it writes nothing.
	 */
	private class OpenRateProccessor implements IParametersProccessor {

		public void doProccess(Element result,
				Map<String, Object> parameters, String key, Object value,
				Integer type) throws ApiConvertException,
				ApiNotFoundException, ApiRestrictedException {
			Integer bs = (Integer) parameters.get("sb");
			if (bs != null) {
				final PairRec pair = getPair(parameters);
				doParameter(result, "rate", pair
						.rateToString(pair.getOpenRate(bs.intValue())));
				doParameter(result, "rate_dt", Util.dateToString(pair
						.getPairTime()));
			}
		}
	}

	private class BuySellProccessor implements IParametersProccessor {

		public void doProccess(Element result,
				Map<String, Object> parameters, String key, Object value,
				Integer type) throws ApiConvertException,
				ApiNotFoundException, ApiRestrictedException {
			doParameter(result, key, Util.buySellToString((Integer) value));
		}
	}

	/**
	 * The "side" value passed in is ignored. The side is derived from the pair, the command type
	 * and "sb", and nothing is written unless both "pair_id" and "sb" are present.
	 */
	private class SideProccessor implements IParametersProccessor {

		public void doProccess(Element result,
				Map<String, Object> parameters, String key, Object value,
				Integer type) throws ApiConvertException,
				ApiNotFoundException, ApiRestrictedException {
			String pairId = (String) parameters.get("pair_id");
			Integer bs = (Integer) parameters.get("sb");
			if (pairId != null && bs != null) {
				PairRec pair = pair(pairId);
				fillSide(result, type, bs, pair);
			}
		}
	}

	private class HedgeTradeProcessor implements IParametersProccessor {
		public void doProccess(Element result,
				Map<String, Object> parameters, String key, Object value,
				Integer type) throws ApiConvertException,
				ApiNotFoundException, ApiRestrictedException {
			// The hedging rule is checked before any trade lookup, so a disallowed hedge fails
			// even for an unknown trade id.
			if (!apiData.getRules().isAllowHedging()) {
				throw new ApiRestrictedException("Hedging is not allowed.",
						ApiException.HEDGING_NOT_ALLOWED);
			}
			extraTradeProccess(result, parameters, key, (String) value);
			doParameter(result, "session", apiData.getSession().getSessionId());
		}
	}

	/**
	 * Sets "close_trade_id" to "0" and writes the side for the opposite direction: sb 0 gives 1,
	 * and any other sb gives 0. "sb" must be present or unboxing throws, and a missing "pair_id"
	 * becomes the string "null" through String.valueOf.
	 */
	private class FifoCloseTradeProcessor implements IParametersProccessor {
		public void doProccess(Element result,
				Map<String, Object> parameters, String key, Object value,
				Integer type) throws ApiConvertException,
				ApiNotFoundException, ApiRestrictedException {
			doParameter(result, "close_trade_id", "0");
			Integer bs = (Integer) parameters.get("sb");
			PairRec pair = pair(String.valueOf(parameters.get("pair_id")));
			fillSide(result, type, (bs.intValue() == 0 ? 1 : 0), pair);
		}
	}

	private class CloseTradeProcessor implements IParametersProccessor {
		public void doProccess(Element result,
				Map<String, Object> parameters, String key, Object value,
				Integer type) throws ApiConvertException,
				ApiNotFoundException, ApiRestrictedException {
			extraTradeProccess(result, parameters, key, value.toString());
		}
	}

	/**
	 * Writes the trade's account as "acct_id", the trade id as "close_trade_id", and a side taken
	 * from the trade's own buy/sell and pair; nothing is written under the key's own name.
	 */
	private class ConditionalOnTradeProcessor implements
			IParametersProccessor {
		public void doProccess(Element result,
				Map<String, Object> parameters, String key, Object value,
				Integer type) throws ApiConvertException,
				ApiNotFoundException, ApiRestrictedException {
			String trade_id = value.toString();
			TradeRec trade = trade(trade_id);
			String accountID = trade.getAccountID();
			doParameter(result, "acct_id", accountID);
			doParameter(result, "close_trade_id", trade_id);
			fillSide(result, type, trade.getBuySell(), trade.getPairRec());
		}
	}

	private class WithHedgeProcessor implements IParametersProccessor {
		public void doProccess(Element result,
				Map<String, Object> parameters, String key, Object value,
				Integer type) throws ApiConvertException,
				ApiNotFoundException, ApiRestrictedException {
			Boolean withHedge = (Boolean) value;
			// Only a true value is checked against the rules; false is always accepted and
			// written.
			if (withHedge.booleanValue() && !apiData.getRules().isAllowHedging()) {
				throw new ApiRestrictedException("Hedging is not allowed.",
						ApiException.HEDGING_NOT_ALLOWED);
			}
			doParameter(result, key, Util.booleanToString(withHedge
					.booleanValue()));
		}
	}

	/**
	 * For an order flagged as a rated reject, "rate" is filled from the pair: buy/sell 0 takes the
	 * buy rate, any other value the sell rate. The order id is always written as "order".
	 */
	private class AcceptOrderProcessor implements IParametersProccessor {
		public void doProccess(Element result,
				Map<String, Object> parameters, String key, Object value,
				Integer type) throws ApiConvertException,
				ApiNotFoundException, ApiRestrictedException {
			String orderID = value.toString();
			OrderRec order = order(orderID);
			if (order.isRatedReject()) {
				PairRec pair = order.getPairRec();
				doParameter(result, "rate", (order.getBuySell() == 0 ? pair
						.getBuyRateString() : pair.getSellRateString()));
			}
			doParameter(result, "order", orderID);
		}
	}

	private class ChangeOrder implements IParametersProccessor {

		public void doProccess(Element result,
				Map<String, Object> parameters, String key, Object value,
				Integer type) throws ApiConvertException,
				ApiNotFoundException, ApiRestrictedException {
			OrderRecList ordersRec = apiData.getOrders();
			String orderId = value.toString();
			OrderRec or = ordersRec.tryGetOrderRec(orderId);
			// An order that exists but has a different type is also reported as ORDER_NOT_FOUND.
			if (or.getOrderType() != type.intValue())
				throw new ApiNotFoundException("Order(" + orderId
						+ ") has incorrect type.",
						ApiException.ORDER_NOT_FOUND);
			doParameter(result, "order", orderId);
		}
	}

	private class ChangeEntry implements IParametersProccessor {

		public void doProccess(Element result,
				Map<String, Object> parameters, String key, Object value,
				Integer type) throws ApiConvertException,
				ApiNotFoundException, ApiRestrictedException {
			OrderRecList ordersRec = apiData.getOrders();
			String orderId = value.toString();
			// The returned record is discarded; the call only makes an unknown id throw before the
			// stop/limit lookup by type.
			ordersRec.tryGetOrderRec(orderId);
			OrderRec order = ordersRec.getStopLimitOrder(orderId, type);
			if (order == null)
				throw new ApiNotFoundException("There is not found order on this Entry Order("
						+ orderId + ")", ApiException.ORDER_NOT_FOUND);
			doParameter(result, "order", order.getID());
		}
	}

	private class ChangeTrade implements IParametersProccessor {

		public void doProccess(Element result,
				Map<String, Object> parameters, String key, Object value,
				Integer type) throws ApiConvertException,
				ApiNotFoundException, ApiRestrictedException {
			TradeRecList tradesRec = apiData.getTrades();
			String tradeId = value.toString();
			TradeRec tr = tradesRec.tryGetTradeRec(tradeId);
			Order order;
			// Type 7 selects the trade's stop order and any other type its limit order; type 7 is
			// the type StopOnTradeCommand and TrailOnTradeCommand set.
			if (type.intValue() == 7)
				order = tr.getStopOrder();
			else
				order = tr.getLimitOrder();
			if (order == null)
				throw new ApiNotFoundException("There is not found order on this trade("
						+ tradeId + ")", ApiException.ORDER_NOT_FOUND);
			doParameter(result, "order", order.getID());
		}
	}
}

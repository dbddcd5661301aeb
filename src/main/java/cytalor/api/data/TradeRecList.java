/*
 * Keyed list of trade records filled from parsed XML and messages, with "trade_id" as the row id.
 * Each "trade" element becomes a TradeRec, except inside a "trade_groups" section: there, a trade
 * already in the list becomes the current group, and new trades parsed after it are linked to that
 * group. endDocument resets the group state for the next document. Adding, removing, parsing and
 * rate updates are synchronized on the list.
 */
package cytalor.api.data;

import cytalor.api.cmn.data.DataRowList;
import cytalor.api.cmn.data.DataRowListListener;
import cytalor.api.cmn.data.DataRowListener;
import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiException;
import cytalor.api.exceptions.ApiNotFoundException;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.Trade;
import cytalor.api.interfaces.TradeList;

import java.util.Enumeration;
import java.util.logging.Logger;

import org.xml.sax.Attributes;

public class TradeRecList extends DataRowList implements TradeList {
	private final Logger _logger = Logger.getLogger(TradeRecList.class
			.getName());

	@Override
	protected java.util.logging.Logger getProcessMessageLogger() {
		return _logger;
	};

	public Trade getTrade(String id) {
		return getTradeRec(id);
	}

	public Trade getTrade(int index) {
		return (Trade) (getRow(index));
	}

	public TradeRec getTradeRec(String id) {
		return (TradeRec) getRow(id);
	}

	public TradeRec tryGetTradeRec(String id) throws ApiNotFoundException {
		TradeRec trade = getTradeRec(id);
		if (trade == null)
			throw new ApiNotFoundException("Trade " + id + " was not found.", ApiException.TRADE_NOT_FOUND);
		return trade;
	}

	/**
	 * Once "trade_groups" has been seen it stays true until endDocument, because the assignment
	 * only ever switches it on.
	 */
	private boolean tradeGroupsXML = false;

	private TradeRec lastGroupTrade = null;

	private void addTrade(String qName, Attributes atts, boolean isMessage)
			throws ApiConvertException {
		TradeRec newTrade = new TradeRec(_apiData);
		// The group link is set before the attributes are parsed, so the new record already has
		// its group while parsing.
		newTrade.groupTrade = lastGroupTrade;
		newTrade.parseAttributes(qName, atts);
		addTrade(newTrade, isMessage);
	}

	public synchronized void parseAttributes(String qName, Attributes atts)
			throws ApiConvertException {
		tradeGroupsXML = qName.equals("trade_groups") ? true : tradeGroupsXML;

		if (qName.equals("trade")) {
			if (tradeGroupsXML) {
				// For example, inside trade_groups, a trade element with id T1 that is already
				// listed makes T1 the current group, and a following element with unknown id T2 is
				// added with T1 as its groupTrade.
				TradeRec trade = getTradeRec(atts.getValue("trade_id"));
				if (trade != null) {
					lastGroupTrade = trade;
				} else {
					addTrade(qName, atts, false);
				}
			} else {
				addTrade(qName, atts, false);
			}
		}
	}

	public void endDocument() {
		lastGroupTrade = null;
		tradeGroupsXML = false;
	}

	/**
	 * The row goes into the list before the record is told it was added.
	 */
	synchronized void addTrade(TradeRec trade, boolean isMessage) {
		addRow(trade);
		trade.addTrade(isMessage);
	}

	synchronized void removeTrade(TradeRec trade) {
		removeRow(trade);
		trade.removeTrade();
	}

	/**
	 * Passes a rate update for the pair to every trade in the list.
	 */
	synchronized void newRate(Pair pair) {
		Enumeration e = getEnumeration();
		while (e.hasMoreElements()) {
			(((TradeRec) e.nextElement())).newRate(pair);
		}
	}

	/**
	 * Supplies the row id attribute name and creates TradeRec rows bound to the given container.
	 */
	private DataRowListListener _listener = new DataRowListListener() {
		public String getRecordIDName() {
			return "trade_id";
		}

		public DataRowListener createDataRowListener(ApiDataContainer apiData) {
			return new TradeRec(apiData);
		}
	};

	protected DataRowListListener getDataRowListMessageListener() {
		return _listener;
	}

	private final ApiDataContainer _apiData;

	/**
	 * Leaves the container null; createDataRowList uses this form, so trades parsed into such a
	 * list are built with a null container.
	 */
	public TradeRecList() {
		_apiData = null;
	}

	public TradeRecList(ApiDataContainer apiData) {
		_apiData = apiData;
	}

	@Override
	protected DataRowList createDataRowList() {
		return new TradeRecList();
	}

	public Trade getFirst() {
		return (Trade) getFirstRec();
	}

	/**
	 * Linear scan returning the first trade whose parent id equals the argument, or null when none
	 * matches.
	 */
	public synchronized Trade getTradeByParentTrade(String parentTradeId) {
		Enumeration e = getEnumeration();
		TradeRec trade;
		while (e.hasMoreElements()) {
			trade = (TradeRec) (e.nextElement());
			if (trade.getParentTradeID().equals(parentTradeId))
				return trade;
		}

		return null;
	}

}

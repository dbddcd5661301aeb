/*
 * Keeps the collection of OrderRec rows and keeps each trade's stopOrder and limitOrder fields
 * pointing at the matching order. Rows arrive either from XML "order" elements in parseAttributes
 * or through the anonymous row listener, which makes an OrderRec for each message. Those records
 * then call addOrder, updateOrder and removeOrder, which change the rows and re-link the trade.
 * Lookups by trade ID scan all rows, and the try- variants turn a miss into ApiNotFoundException.
 */
package cytalor.api.data;

import cytalor.api.cmn.data.DataRowList;
import cytalor.api.cmn.data.DataRowListListener;
import cytalor.api.cmn.data.DataRowListener;
import cytalor.api.cmn.data.Util;
import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiException;
import cytalor.api.exceptions.ApiNotFoundException;
import cytalor.api.interfaces.Order;
import cytalor.api.interfaces.OrderList;

import java.util.Enumeration;
import java.util.logging.Logger;

import org.xml.sax.Attributes;

public class OrderRecList extends DataRowList implements OrderList {

    /**
     * Passed to setStopLimitForTrade: OPER_ADD links the order to its trade, and any other value
     * clears the link.
     */
    private static final int OPER_ADD = 0;
    private static final int OPER_DELETE = 1;
    final private Logger _logger = Logger.getLogger(
            OrderRecList.class.getName());

    /**
     * Row messages keyed by order_id get a fresh OrderRec bound to the given container; that
     * record's own handlers then update this list.
     */
    private DataRowListListener listener = new DataRowListListener() {
        @Override
        public String getRecordIDName() {
            return "order_id";
        }

        @Override
        public DataRowListener createDataRowListener(ApiDataContainer apiData) {
            return new OrderRec(apiData);
        }
    };
    private final ApiDataContainer _apiData;

    public OrderRecList() {
        // Without a container, setStopLimitForTrade does nothing and new OrderRecs cannot resolve
        // pairs.
        _apiData = null;
    }

    public OrderRecList(ApiDataContainer apiData) {
        _apiData = apiData;
    }

    @Override
    protected Logger getProcessMessageLogger() {
        return _logger;
    }

    @Override
    public Order getOrder(String id) {
        return getOrderRec(id);
    }

    @Override
    public Order getOrder(int index) {
        return (Order) getRow(index);
    }

    private OrderRec getOrderRec(String id) {
        return (OrderRec) getRow(id);
    }

    public OrderRec tryGetOrderRec(String id) throws ApiNotFoundException {
        OrderRec order = getOrderRec(id);
        if (order == null)
            throw new ApiNotFoundException("Order " + id + " was not found.",
                    ApiException.ORDER_NOT_FOUND);
        return order;
    }

    /**
     * The message names a Stop order for type 7, a Limit order for type 8, and a generic order
     * otherwise.
     */
    private OrderRec tryGetStopLimitOrderRec(String tradeID, int orderType)
            throws ApiNotFoundException {
        OrderRec order = getStopLimitOrder(tradeID, orderType);
        if (order != null)
            return order;
        if (orderType == 7)
            throw new ApiNotFoundException("Stop order for tradeID " + tradeID + " was not found.",
                    ApiException.ORDER_NOT_FOUND);
        if (orderType == 8)
            throw new ApiNotFoundException("Limit order for tradeID " + tradeID + " was not found.",
                    ApiException.ORDER_NOT_FOUND);
        throw new ApiNotFoundException("Order for tradeID " + tradeID + " was not found.",
                ApiException.ORDER_NOT_FOUND);
    }

    public OrderRec tryGetStopOrderRec(String tradeID)
            throws ApiNotFoundException {
        return tryGetStopLimitOrderRec(tradeID, 7);
    }

    public OrderRec tryGetLimitOrderRec(String tradeID)
            throws ApiNotFoundException {
        return tryGetStopLimitOrderRec(tradeID, 8);
    }

    @Override
    public synchronized void parseAttributes(String qName, Attributes atts) throws ApiConvertException {
        if (qName.equals("order")) {
            // addOrder both stores the row and links it to its trade.
            OrderRec order = new OrderRec(_apiData);
            order.parseAttributes(qName, atts);
            addOrder(order);
        }
    }

    synchronized void setStopLimitForTrade(OrderRec order, int operation) {
        // Only types 7 and 8 with a non-empty trade ID and a container are linked; trades that are
        // not found are skipped without error.
        if (_apiData == null || Util.isEmptyString(order.getTradeID())) return;
        if (order.getOrderType() != 7 && order.getOrderType() != 8) return;
        TradeRec trade = _apiData.getTrades().getTradeRec(order.getTradeID());
        if (trade != null) {
            // A delete writes null into the slot for this order's type, whichever order occupied
            // it.
            OrderRec newOrder = operation == OPER_ADD ? order : null;
            if (order.getOrderType() == 7) {
                trade.stopOrder = newOrder;
            } else {
                trade.limitOrder = newOrder;
            }
        }
    }

    synchronized void addOrder(OrderRec order) {
        addRow(order);
        setStopLimitForTrade(order, OPER_ADD);
    }

    synchronized void removeOrder(OrderRec order) {
        // Add stores the row before linking, while remove unlinks before dropping the row.
        setStopLimitForTrade(order, OPER_DELETE);
        removeRow(order);
    }

    synchronized void updateOrder(OrderRec order) {
        // Re-links using the record's current tradeID and type, after its fields have been
        // re-parsed.
        setStopLimitForTrade(order, OPER_ADD);
    }

    @Override
    protected cytalor.api.cmn.data.DataRowListListener getDataRowListMessageListener() {
        return listener;
    }

    OrderRec getStopLimitOrder(String tradeID, int orderType) {
        // A linear scan that returns the first row matching both trade ID and type, or null.
        Enumeration e = getEnumeration();
        while (e.hasMoreElements()) {
            OrderRec rec = (OrderRec) e.nextElement();
            if (rec.getTradeID().equals(tradeID) && rec.getOrderType() == orderType)
                return rec;
        }
        return null;
    }

    @Override
    protected cytalor.api.cmn.data.DataRowList createDataRowList() {
        // Clones are built on a list with no container, so their add and remove calls never touch
        // trades.
        return new OrderRecList();
    }

    @Override
    public Order getFirst() {
        return (Order) getFirstRec();
    }

    @Override
    public Order getLast() {
        return (Order) getLastRec();
    }

    @Override
    public OrderList cloneObj() {
        return (OrderList) cloneRowListData();
    }

}

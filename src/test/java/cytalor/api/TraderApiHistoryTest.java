/*
 * Opens and closes a one-lot buy on account 1001, creates and then deletes an entry limit order,
 * and then queries each history call by time, by ID, by rows or by days. trade() stores the closed
 * trade's ID and the removed order's ID in fields so the tests can look them up, and hourAgo is
 * the time start that covers them. The last test checks that each history call is refused when
 * given two starts or none.
 */
package cytalor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import cytalor.api.exceptions.ApiRestrictedException;
import cytalor.api.interfaces.OrderList;
import cytalor.api.interfaces.Trade;
import cytalor.api.interfaces.TradeList;
import cytalor.api.interfaces.Transaction;
import cytalor.api.interfaces.TransactionList;
import cytalor.testutil.ApiTest;

import java.util.Date;

import org.junit.Test;

/** History (A13): after a trade opened and closed at a 10 point loss and an entry order removed. */
public class TraderApiHistoryTest extends ApiTest {

    /**
     * One hour back, so records made during the test fall after this start.
     */
    private final Date hourAgo = new Date(System.currentTimeMillis() - 3600000L);
    private String trade, entry;

    private void trade() throws Exception {
        api.createInitOrder("1001", "1", 1, 0, -1, "");
        waitFor(() -> api.getTrades().getCount() == 1);
        trade = api.getTrades().getFirst().getID();
        // Moving the rate to 1.0994 before the close makes the buy close there.
        server.setRate("1", 1.0994);
        api.closeTrade(trade, 0, false, -1, "");
        entry = api.createEntryLimitOrder("1001", "1", 1, 0, 1.0950, -1, "");
        waitFor(() -> api.getOrders().getOrder(entry) != null);
        api.deleteOrder(entry);
        // Waiting until both lists are empty ensures the close and the removal have reached the
        // client before the history is read.
        waitFor(() -> api.getTrades().getCount() == 0 && api.getOrders().getCount() == 0);
    }

    @Test
    public void closedTradesByTimeAndById() throws Exception {
        trade();

        TradeList byTime = api.getClosedTrades(null, null, hourAgo, null, "1001", "1");
        assertEquals(1, byTime.getCount());
        Trade closed = byTime.getTrade(trade);
        assertEquals(1.0994, closed.getCloseRate(), 1e-9);
        // -80 is the loss booked for the closed lot; the same figure comes back as the
        // transaction's income below.
        assertEquals(-80, closed.getNetProfitLoss(), 1e-9);
        // Looked up by its ID, with "-1" as the second argument and no time, the same closed trade
        // is found.
        assertNotNull(api.getClosedTrades(trade, "-1", null, null, null, null).getTrade(trade));
        // Account 1002 made no trades, so the same time range gives nothing there.
        assertEquals(0, api.getClosedTrades(null, null, hourAgo, null, "1002", null).getCount());
    }

    @Test
    public void ordersAndRemovedOrders() throws Exception {
        trade();
        api.createEntryStopOrder("1001", "1", 1, 0, 1.1050, -1, "");

        OrderList all = api.getOrdersHistory(null, null, hourAgo, null, "1001", "1");
        OrderList removed = api.getRemovedOrdersHistory(null, null, null, null, hourAgo, null, "1001", "1");

        assertEquals(4, all.getCount()); // the market order, its close, the removed and the waiting entry order
        assertEquals(3, removed.getCount());
        // The deleted entry limit order appears among the removed orders with type 3, as limit
        // orders report.
        assertEquals(3, removed.getOrder(entry).getOrderType());
        // Passing the entry's ID as both of the first two arguments narrows the removed orders to
        // that one.
        assertEquals(1, api.getRemovedOrdersHistory(entry, entry, null, null, null, null, null, null).getCount());
    }

    @Test
    public void tradesHistoryByRowsOrDays() throws Exception {
        trade();

        Trade first = api.getTradesHistory("1001", null, 10, null).getFirst();
        assertEquals(trade, first.getID());
        // The close rate string is padded to five decimals, so 1.0994 shows as 1.09940.
        assertEquals("1.09940", first.getCloseRateString()); // with its pair's digits
        // By days instead of rows: one day back still finds the single closed trade.
        assertEquals(1, api.getTradesHistory("1001", null, null, 1).getCount());
    }

    @Test
    public void transactionsHistory() throws Exception {
        trade();

        TransactionList list = api.getTransactionsHistory(null, null, hourAgo, null, "1001", null);

        assertEquals(1, list.getCount());
        Transaction pl = list.getTransaction(0);
        // Income -80 matches the closed trade's loss, and 49920 + 80 gives a balance of 50000
        // before the close.
        assertEquals(-80, pl.getIncome(), 1e-9);
        assertEquals(49920, pl.getBalance(), 1e-9);
        // Queried from ID "0" with "-1" in place of a time start, the list holds 2 records for the
        // account.
        assertEquals(2, api.getTransactionsHistory("0", "-1", null, null, "1001", null).getCount());
    }

    @Test
    public void eachHistoryNeedsExactlyOneStart() {
        // Each call passes either two starts (an ID and a time, or rows and days) or none, and
        // each is refused with 3005.
        assertEquals(3005, assertThrows(ApiRestrictedException.class,
                () -> api.getClosedTrades("1", null, hourAgo, null, null, null)).getErrorCode());
        assertEquals(3005, assertThrows(ApiRestrictedException.class,
                () -> api.getOrdersHistory(null, null, null, null, null, null)).getErrorCode());
        assertEquals(3005, assertThrows(ApiRestrictedException.class,
                () -> api.getRemovedOrdersHistory("1", null, null, null, hourAgo, null, null, null)).getErrorCode());
        assertEquals(3005, assertThrows(ApiRestrictedException.class,
                () -> api.getTradesHistory("1001", null, 10, 1)).getErrorCode());
        assertEquals(3005, assertThrows(ApiRestrictedException.class,
                () -> api.getTransactionsHistory(null, null, null, null, "1001", null)).getErrorCode());
    }
}

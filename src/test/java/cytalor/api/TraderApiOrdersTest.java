/*
 * Places, links, changes and accepts entry and market orders on accounts 1001 and 1002, and checks
 * how the server fills, moves or refuses them. order(id) waits until a pushed order shows up.
 * Fills are observed by polling the trade and order lists after the rate is moved. The refusal
 * tests tell the outcomes apart by exception type and error code.
 */
package cytalor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cytalor.api.exceptions.ApiNotFoundException;
import cytalor.api.exceptions.ApiRestrictedException;
import cytalor.api.exceptions.ApiServerException;
import cytalor.api.interfaces.Order;
import cytalor.api.interfaces.Pair;
import cytalor.testutil.ApiTest;

import org.junit.Test;

/** OCO, changing and accepting orders, and sizing (A8, A9, A12) on EUR/USD: bid 1.1000, ask 1.1002. */
public class TraderApiOrdersTest extends ApiTest {

    /**
     * Orders arrive on the push stream, so this blocks until the ID is listed and fails when the
     * wait times out.
     */
    private Order order(String id) throws InterruptedException {
        waitFor(() -> api.getOrders().getOrder(id) != null);
        return api.getOrders().getOrder(id);
    }

    @Test
    public void ocoEntryOrdersCancelEachOtherWhenOneFills() throws Exception {
        // The first ID is the buy stop at 1.1050 and the second is the buy limit at 1.0950.
        String[] ids = api.createEntyOCO("1001", "1", 1, 0, 1.1050, 1.0950, "oco");

        assertEquals(2, order(ids[0]).getOrderType());
        assertEquals(3, order(ids[1]).getOrderType());
        // Moving the rate up to 1.1050 fills the stop; the trade list gains one trade and the
        // limit goes with it, leaving no orders.
        server.setRate("1", 1.1050);
        waitFor(() -> api.getTrades().getCount() == 1 && api.getOrders().getCount() == 0);
        assertEquals(ids[0], api.getTrades().getFirst().getParentOrderID());
    }

    @Test
    public void setOCOLinkJoinsTwoEntryOrders() throws Exception {
        // A sell stop under the rate and a sell limit above it, placed separately.
        String stop = api.createEntryStopOrder("1001", "1", 1, 1, 1.0950, -1, "");
        String limit = api.createEntryLimitOrder("1001", "1", 1, 1, 1.1050, -1, "");
        order(stop);
        order(limit);

        api.setOCOLink(stop, limit);

        // At 1.1050 the sell limit fills and, being linked, the stop goes too, leaving no orders.
        server.setRate("1", 1.1050);
        waitFor(() -> api.getTrades().getCount() == 1 && api.getOrders().getCount() == 0);
    }

    @Test
    public void changeEntryOrderRateMovesTheRateAndTheAmount() throws Exception {
        String id = api.createEntryLimitOrder("1001", "1", 1, 0, 1.0950, -1, "");
        order(id);

        api.changeEntryOrderRate(id, 1.0940);
        waitFor(() -> api.getOrders().getOrder(id).getRate() == 1.0940);
        // The third argument resizes the order to 3 lots, which is 300000 at 100000 a lot.
        api.changeEntryOrderRate(id, 1.0930, 3);
        waitFor(() -> api.getOrders().getOrder(id).getAmount() == 300000);

        // a buy limit must stay COND_DISTANCE (5) points under the ask
        assertEquals(3005, assertThrows(ApiRestrictedException.class, () -> api.changeEntryOrderRate(id, 1.1000)).getErrorCode());
        // Once a market order has filled, its ID no longer names an order, so changing its rate is
        // not found.
        String market = api.createInitOrder("1001", "1", 1, 0, -1, "");
        waitFor(() -> api.getTrades().getCount() == 1 && api.getOrders().getOrder(market) == null);
        assertEquals(2003, assertThrows(ApiNotFoundException.class, () -> api.changeEntryOrderRate(market, 1.0930)).getErrorCode());
    }

    @Test
    public void acceptRejectedOrderFillsARequoteAtTheNewRate() throws Exception {
        // The server's rate moves to 1.1020 without a push, so the client still sees 1.1000 when
        // it places the order.
        server.setRateQuietly("1", 1.1020);
        String id = api.createInitOrder("1001", "1", 1, 0, 2, "");
        // The order stays listed with type 10 instead of filling, and the next steps accept it.
        waitFor(() -> api.getOrders().getOrder(id) != null && api.getOrders().getOrder(id).getOrderType() == 10);
        server.setRate("1", 1.1020);
        waitFor(() -> api.getPairs().getPair("1").getSellRate() == 1.1020);

        api.acceptRejectedOrder(id);

        waitFor(() -> api.getTrades().getCount() == 1);
        // The buy fills at the new ask: the 1.1020 bid plus the 0.0002 spread gives 1.1022.
        assertEquals(1.1022, api.getTrades().getFirst().getOpenRate(), 1e-9);
        String entry = api.createEntryLimitOrder("1001", "1", 1, 0, 1.0950, -1, "");
        order(entry);
        // An entry order that was never rejected cannot be accepted and is refused with 3005.
        assertEquals(3005, assertThrows(ApiRestrictedException.class, () -> api.acceptRejectedOrder(entry)).getErrorCode());
    }

    @Test
    public void getMaxLotsCountsTheLotsTheFreeMarginCovers() throws Exception {
        // Account 1001 has nothing open, so its free margin covers 50 lots.
        assertEquals(50, api.getMaxLots(null, "1001", "1", 0).getLot("1001").getLotCount(), 0);

        api.createInitOrder("1002", "1", 2, 0, -1, "");
        waitFor(() -> api.getTrades().getCount() == 1);

        // After a 2-lot buy on 1002, sizing a sell at rate 1.1 gives 2 lots.
        assertEquals(2, api.getMaxLots(null, "1002", "1", 1.1, 1).getLot("1002").getLotCount(), 0);
    }

    @Test
    public void ordersTheServerRefusesComeBackWithItsCode() throws Exception {
        ApiServerException tooBig = assertThrows(ApiServerException.class,
                () -> api.createEntyOCO("1002", "1", 200, 0, 1.1050, 1.0950, ""));
        // 200 lots on account 1002 are refused by the server with 20210.
        assertEquals(20210, tooBig.getErrorCode());
        ApiServerException unknown = assertThrows(ApiServerException.class, () -> api.setOCOLink("1", "2"));
        assertEquals(20204, unknown.getErrorCode());
        // A zero stop rate is refused with ApiRestrictedException rather than with a server code.
        assertEquals(3005, assertThrows(ApiRestrictedException.class,
                () -> api.createEntyOCO("1001", "1", 1, 0, 0, 1.0950, "")).getErrorCode());
    }

    @Test
    public void anAmountIsAMultipleOfThePairsStepToTheStepsLastDecimal() {
        // At 100000 a lot, 0.29 lots is 29000, a multiple of 1000, while 1.015 lots is 101500,
        // which is not.
        Pair pair = api.getPairs().getPair("1"); // a step of 1000 on lots of 100000
        assertTrue(pair.isLotsAmountDevisibleByStep(0.29));
        assertFalse(pair.isLotsAmountDevisibleByStep(1.015));
    }
}

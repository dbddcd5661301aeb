/*
 * Drives the library's group-order calls for a money manager against a freshly started trading
 * server, with the base class logging in before each test and tearing down after it. Helpers build
 * per-account lot lists from getMaxLots, find the group trade on one side, and find the managed
 * trade of one account. openGroupTrade opens a 1 + 2 lot buy that several tests start from. Trades
 * and orders arrive on the push stream, so every check after a call polls with waitFor instead of
 * reading the lists at once. send packs commands into one batch and fails on any result flagged as
 * an error.
 */
package cytalor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cytalor.api.dispatch.commands.interfaces.ICloseGroupOrderCommand;
import cytalor.api.dispatch.commands.interfaces.ICommandParameters;
import cytalor.api.dispatch.commands.interfaces.ICommandParametersList;
import cytalor.api.dispatch.commands.interfaces.IDispatchResult;
import cytalor.api.dispatch.commands.interfaces.IEntryLimitGroupOrderCommand;
import cytalor.api.dispatch.commands.interfaces.IFifoCloseGroupOrderCommand;
import cytalor.api.dispatch.commands.interfaces.IHedgeGroupTradeCommand;
import cytalor.api.dispatch.commands.interfaces.IInitGroupOrderCommand;
import cytalor.api.dispatch.commands.interfaces.IOcoGroupOrderCommand;
import cytalor.api.exceptions.ApiRestrictedException;
import cytalor.api.exceptions.ApiServerException;
import cytalor.api.interfaces.LotList;
import cytalor.api.interfaces.Order;
import cytalor.api.interfaces.Trade;
import cytalor.testutil.ApiTest;

import java.util.Enumeration;

import org.junit.Test;

/**
 * Group (managed) orders of a money manager (A11, A12): act_manager's accounts 1004 and 1005 are
 * managed in group 21 (group account m21); group orders go to dispatch with an XML body.
 */
public class TraderApiGroupTest extends ApiTest {

    /**
     * The base class picks password 4000 for any user other than act_test, so this override logs
     * in as the manager.
     */
    @Override
    protected String user() {
        return "act_manager";
    }

    /** Lots for the group's accounts, from getMaxLots as a caller gets them. */
    private LotList lots(double first, double second) throws Exception {
        // Each call asks the server anew, and only the two managed accounts' counts are
        // overwritten; anything else in the list stays as getMaxLots filled it.
        LotList lots = api.getMaxLots("21", "1", 0);
        lots.getLot("1004").setLotCount(first);
        lots.getLot("1005").setLotCount(second);
        return lots;
    }

    /**
     * Returns the first group trade on the given side in the list's order, or null; it is read
     * fresh on every call because the list changes as pushes arrive.
     */
    private Trade groupTrade(int buySell) {
        for (Enumeration<?> e = api.getTrades().getEnumeration(); e.hasMoreElements(); ) {
            Trade t = (Trade) e.nextElement();
            if (t.isGroupTrade() && t.getBuySell() == buySell) {
                return t;
            }
        }
        return null;
    }

    /**
     * Null when the account has no managed trade left under the group trade, as after all its lots
     * are closed.
     */
    private static Trade managed(Trade group, String accountID) {
        for (Enumeration<?> e = group.getManagedTrades().getEnumeration(); e.hasMoreElements(); ) {
            Trade t = (Trade) e.nextElement();
            if (t.getAccountID().equals(accountID)) {
                return t;
            }
        }
        return null;
    }

    private static double managedLots(Trade group, String accountID) {
        Trade t = managed(group, accountID);
        // Maps a missing managed trade to 0, so waits can check a full close as zero lots.
        return t == null ? 0 : t.getLotCount();
    }

    private Trade openGroupTrade() throws Exception {
        api.createGroupInitOrder("21", "1", lots(1, 2), 0, -1, "g");
        // Waits for both managed trades and not just the group trade, so callers see the whole 1 +
        // 2 lot trade.
        waitFor(() -> groupTrade(0) != null && groupTrade(0).getManagedTrades().getCount() == 2);
        return groupTrade(0);
    }

    @Test
    public void maxLotsAreWhatEachManagedAccountsFreeMarginCovers() throws Exception {
        LotList max = api.getMaxLots("21", "1", 0);

        assertEquals(20, max.getLot("1004").getLotCount(), 0);
        assertEquals(30, max.getLot("1005").getLotCount(), 0);
        assertTrue(api.getAccounts().getAccount("m21").isGroupAccount());
    }

    @Test
    public void groupMarketOrderOpensAGroupTradeOverTheManagedAccounts() throws Exception {
        Trade group = openGroupTrade();

        // The group trade's lots are the sum over its managed trades: 1 for 1004 plus 2 for 1005
        // gives 3.
        assertEquals(3, group.getLotCount(), 0);
        assertEquals(1, managedLots(group, "1004"), 0);
        assertEquals(2, managedLots(group, "1005"), 0);
        assertEquals(1, api.getAccounts().getAccount("1005").getOpenPositions());

        // A fresh login must rebuild the same group trade and both its managed trades from the
        // server.
        api.logout();
        api.login("test.11", "act_manager", "4000", ""); // reads the group trades with trade and trade_groups
        assertEquals(2, groupTrade(0).getManagedTrades().getCount());
        assertEquals(3, api.getTrades().getCount()); // the group trade and its managed trades
    }

    @Test
    public void closeGroupTradeClosesTheGivenLotsOfEachManagedTrade() throws Exception {
        Trade group = openGroupTrade();

        // Closing lots(0, 1) takes one lot from 1005 only: the group goes from 3 to 2 lots and
        // 1005 from 2 to 1, while 1004 keeps its 1.
        api.closeGroupTrade(group.getID(), false, lots(0, 1), -1, "part");
        waitFor(() -> group.getLotCount() == 2 && managedLots(group, "1005") == 1);
        assertEquals(1, managedLots(group, "1004"), 0);
        api.closeTrade(managed(group, "1004").getID(), 0, false, -1, ""); // through its group trade
        waitFor(() -> group.getManagedTrades().getCount() == 1);

        // With 1004's trade gone, closing the last lot of 1005 leaves no trade at all, so the
        // trade list empties.
        api.closeGroupTrade(group.getID(), false, lots(0, 1), -1, "rest");
        waitFor(() -> api.getTrades().getCount() == 0);
        // The group's history holds the three closes made here: the partial one on 1005, the one
        // on 1004 and the rest of 1005.
        assertEquals(3, api.getTradesHistory(null, "21", 10, null).getCount());
    }

    @Test
    public void hedgeGroupTradeOpensTheOtherSideForTheGivenLots() throws Exception {
        Trade group = openGroupTrade();

        // Hedging with lots(1, 1) opens a sell group trade of 1 + 1 = 2 lots while the buy stays
        // open.
        api.hedgeGroupTrade(group.getID(), lots(1, 1), "hedge");

        waitFor(() -> groupTrade(1) != null && groupTrade(1).getManagedTrades().getCount() == 2);
        assertEquals(2, groupTrade(1).getLotCount(), 0);
    }

    @Test
    public void groupEntryOrdersWaitAndTheStopOpensAGroupTradeWhenReached() throws Exception {
        // A buy limit at 1.0950 waits below the rate and a buy stop at 1.1050 waits above it, so
        // neither fills on creation.
        String limit = api.createGroupEntryLimitOrder("21", "1", lots(1, 1), 0, 1.0950, -1, "limit");
        String stop = api.createGroupEntryStopOrder("21", "1", lots(2, 1), 0, 1.1050, -1, "stop");
        waitFor(() -> api.getOrders().getOrder(limit) != null && api.getOrders().getOrder(stop) != null);
        assertEquals(3, api.getOrders().getOrder(limit).getOrderType());
        // The stop's amount is its 2 + 1 lots at 100000 each.
        assertEquals(300000, api.getOrders().getOrder(stop).getAmount(), 0);

        // Raising the rate to the stop's 1.1050 fills the stop but leaves the limit at 1.0950
        // waiting.
        server.setRate("1", 1.1050);

        waitFor(() -> groupTrade(0) != null && groupTrade(0).getManagedTrades().getCount() == 2);
        // 1004's managed trade carries the 2 lots that lots(2, 1) gave it in the stop order.
        assertEquals(2, managedLots(groupTrade(0), "1004"), 0);
        waitFor(() -> api.getOrders().getOrder(stop) == null);
    }

    @Test
    public void anAmountForTheGroupAccountIsSharedByItsAccounts() throws Exception {
        // The amount 4 is given for the group account m21 itself on the sell side, with no
        // per-account lot list.
        api.createGroupInitOrder("m21", "1", 4, 1, -1, "shared");
        waitFor(() -> groupTrade(1) != null && groupTrade(1).getManagedTrades().getCount() == 2);
        // Of those 4 lots, the managed trade of 1005 holds 2.
        assertEquals(2, managedLots(groupTrade(1), "1005"), 0);

        // The first returned ID is the stop at 1.1050 and the second the limit at 1.0950.
        String[] oco = api.createGroupEntyOCO("21", "1", 2, 0, 1.1050, 1.0950, "oco");
        waitFor(() -> api.getOrders().getOrder(oco[0]) != null && api.getOrders().getOrder(oco[1]) != null);
        Order stop = api.getOrders().getOrder(oco[0]);
        assertEquals(2, stop.getOrderType());
        assertEquals("m21", stop.getAccountID());
    }

    @Test
    public void groupCommandsInBatchesOpenProtectCloseAndHedge() throws Exception {
        IInitGroupOrderCommand init = api.newInitGroupOrderCommand();
        init.setGroup("21");
        init.setPair("1");
        init.setBuySell(0);
        init.setLots(lots(1, 1));
        // The predefined stop rate gives the opened group trade a stop at 1.0900, checked once the
        // trade arrives.
        init.setPredefinedStopRate(1.0900);
        IEntryLimitGroupOrderCommand entry = api.newEntryLimitGroupOrderCommand();
        entry.setGroup("21");
        entry.setPair("1");
        entry.setBuySell(0);
        entry.setLots(lots(1, 2));
        entry.setLimitRate(1.0950);
        IOcoGroupOrderCommand oco = api.newOcoGroupOrderCommand();
        oco.setGroup("21");
        oco.setPair("1");
        oco.setBuySell(1);
        oco.setLots(lots(1, 1));
        oco.setStopRate(1.0960);
        oco.setLimitRate(1.1050);
        // The three commands go in one batch in this order, and send fails the test if any comes
        // back as an error.
        send(init, entry, oco);
        waitFor(() -> groupTrade(0) != null && groupTrade(0).getManagedTrades().getCount() == 2 && api.getOrders().getCount() == 4);
        Trade group = groupTrade(0);
        waitFor(() -> group.getStopRate() == 1.0900);

        ICloseGroupOrderCommand close = api.newCloseGroupOrderCommand();
        close.setTrade(group.getID());
        // lots(1, 0) closes 1004's whole single lot and leaves 1005's managed trade under the
        // group trade.
        close.setLots(lots(1, 0));
        IHedgeGroupTradeCommand hedge = api.newHedgeGroupTradeCommand();
        hedge.setTrade(group.getID());
        // lots(0, 1) hedges one lot of 1005 only, so the new sell group trade holds just that
        // account.
        hedge.setLots(lots(0, 1));
        send(close, hedge);
        waitFor(() -> group.getManagedTrades().getCount() == 1 && groupTrade(1) != null);
        assertEquals(1, managedLots(groupTrade(1), "1005"), 0);

        server.setRate("1", 1.0890); // under the group's stop
        waitFor(() -> api.getTrades().getTrade(group.getID()) == null);
    }

    @Test
    public void fifoGroupCloseTakesTheLotsFromTheOldestGroupTrade() throws Exception {
        // The rule is set first, and the wait confirms the client has received it before the trade
        // is opened and the close command sent.
        server.setRule("prohibit_closing", "Yes");
        waitFor(() -> api.getRules().isProhibitClosing());
        Trade group = openGroupTrade();
        IFifoCloseGroupOrderCommand close = api.newFifoCloseGroupOrderCommand();
        close.setGroupId("21");
        close.setPair("1");
        // Side 1 is given against the open buy; the wait below shows the buy's lots going down.
        close.setBuySell(1);
        close.setLots(lots(1, 1));

        send(close);

        // lots(1, 1) against 1 + 2 open lots closes 1004 entirely and takes 1005 from 2 to 1, so
        // the group trade drops from 3 lots to 1.
        waitFor(() -> group.getManagedTrades().getCount() == 1 && group.getLotCount() == 1);
        assertEquals(1, managedLots(group, "1005"), 0);
    }

    /**
     * Commands are added in argument order; an exception thrown by sendTradingCommands itself
     * propagates to the caller, which groupCallsCheckTheirLots relies on.
     */
    private void send(ICommandParameters... commands) throws Exception {
        ICommandParametersList list = api.newCommandList();
        for (ICommandParameters c : commands) {
            list.addCommand(c);
        }
        // Every result is checked, and its result text becomes the failure message.
        for (IDispatchResult r : api.sendTradingCommands(list).getResults()) {
            assertFalse(r.getResult().toString(), r.isError());
        }
    }

    @Test
    public void groupCallsCheckTheirLots() throws Exception {
        Trade group = openGroupTrade();

        // Null lots are refused with ApiRestrictedException and code 3005.
        assertEquals(3005, assertThrows(ApiRestrictedException.class, () -> api.closeGroupTrade(group.getID(), false, null, -1, "")).getErrorCode());
        ICloseGroupOrderCommand tooMuch = api.newCloseGroupOrderCommand();
        tooMuch.setTrade(group.getID());
        // 1004 holds only 1 lot of the group trade, so asking to close 2 exceeds it.
        tooMuch.setLots(lots(2, 0));
        assertEquals(3005, assertThrows(ApiRestrictedException.class, () -> send(tooMuch)).getErrorCode());
        // Group 22 is not the manager's group 21; this refusal comes back as ApiServerException
        // carrying the server's code.
        assertEquals(20205, assertThrows(ApiServerException.class, () -> api.createGroupInitOrder("22", "1", lots(1, 1), 0, -1, "")).getErrorCode());
    }
}

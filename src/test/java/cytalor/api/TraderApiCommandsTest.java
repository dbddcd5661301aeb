/*
 * Tests batch trading commands: each test builds commands from the api's new*Command factories,
 * adds them to a command list and sends the list with sendTradingCommands. The send helper checks
 * that there is one ok result per command and collects the order ids. The openTrade helper uses
 * send to open a 2-lot trade that later tests act on. Changes come back through the pushed trade
 * and order lists, so the tests wait for them with waitFor.
 */
package cytalor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cytalor.api.dispatch.commands.interfaces.IAcceptOrderCommand;
import cytalor.api.dispatch.commands.interfaces.IChangeEntryStopOrderRateCommand;
import cytalor.api.dispatch.commands.interfaces.IChangeLimitRateOnEntryCommand;
import cytalor.api.dispatch.commands.interfaces.IChangeStopRateOnTradeCommand;
import cytalor.api.dispatch.commands.interfaces.IChangeStopTrailCommand;
import cytalor.api.dispatch.commands.interfaces.ICloseOrderCommand;
import cytalor.api.dispatch.commands.interfaces.ICommandParametersList;
import cytalor.api.dispatch.commands.interfaces.IDeleteOrderCommand;
import cytalor.api.dispatch.commands.interfaces.IDispatchResponse;
import cytalor.api.dispatch.commands.interfaces.IDispatchResult;
import cytalor.api.dispatch.commands.interfaces.IEntryLimitOrderCommand;
import cytalor.api.dispatch.commands.interfaces.IEntryStopOrderCommand;
import cytalor.api.dispatch.commands.interfaces.IFifoCloseOrderCommand;
import cytalor.api.dispatch.commands.interfaces.IFifoStopOnTradeCommand;
import cytalor.api.dispatch.commands.interfaces.IHedgeTradeCommand;
import cytalor.api.dispatch.commands.interfaces.IInitOrderCommand;
import cytalor.api.dispatch.commands.interfaces.ILimitOnTradeCommand;
import cytalor.api.dispatch.commands.interfaces.IOcoOrderCommand;
import cytalor.api.dispatch.commands.interfaces.IStopOnTradeCommand;
import cytalor.api.dispatch.commands.interfaces.ITrailOnTradeCommand;
import cytalor.api.exceptions.ApiRestrictedException;
import cytalor.api.interfaces.Trade;
import cytalor.testutil.ApiTest;

import org.junit.Test;

/** Batch trading commands (A11): new*Command calls sent with sendTradingCommands to dispatch. */
public class TraderApiCommandsTest extends ApiTest {

    /**
     * A market order on account 1001, pair "1", with buy/sell value 0, for the given lots.
     */
    private IInitOrderCommand buy(double lots) {
        IInitOrderCommand c = api.newInitOrderCommand();
        c.setAccount("1001");
        c.setPair("1");
        c.setLots(lots);
        c.setBuySell(0);
        return c;
    }

    /** Sends the commands and returns the order id each answered; every one must be ok. */
    private String[] send(Object... commands) throws Exception {
        ICommandParametersList list = api.newCommandList();
        for (Object c : commands) {
            // Each argument must be an ICommandParameters, or the cast throws.
            list.addCommand((cytalor.api.dispatch.commands.interfaces.ICommandParameters) c);
        }
        IDispatchResponse response = api.sendTradingCommands(list);
        String[] ids = new String[commands.length];
        // Results come back in command order, so ids[i] belongs to commands[i].
        assertEquals(commands.length, response.getResults().size());
        for (int i = 0; i < ids.length; i++) {
            IDispatchResult r = response.getResults().get(i);
            // On failure, the assert message is the result map, which shows the server's fields.
            assertFalse(r.getResult().toString(), r.isError());
            ids[i] = r.getResult().get("order_id");
        }
        return ids;
    }

    private Trade openTrade() throws Exception {
        // The single id is the order that opens the trade, and it must match the trade's parent
        // order id.
        String order = send(buy(2))[0];
        waitFor(() -> api.getTrades().getCount() == 1);
        Trade t = api.getTrades().getFirst();
        assertEquals(order, t.getParentOrderID());
        return t;
    }

    @Test
    public void openingCommandsInOneBatch() throws Exception {
        IInitOrderCommand market = buy(1);
        // The stop is set on the market order itself and must show up on the trade it opens.
        market.setPredefinedStopRate(1.0950);
        IEntryStopOrderCommand stop = api.newEntryStopOrderCommand();
        stop.setAccount("1001");
        stop.setPair("2");
        stop.setLots(1.0);
        stop.setBuySell(0);
        stop.setStoptRate(1.2800);
        IOcoOrderCommand oco = api.newOcoOrderCommand();
        oco.setAccount("1002");
        oco.setPair("1");
        oco.setLots(1.0);
        oco.setBuySell(1);
        oco.setStopRate(1.0950);
        oco.setLimitRate(1.1050);

        // Three opening commands on two accounts and two pairs go in one batch.
        String[] ids = send(market, stop, oco);

        waitFor(() -> api.getTrades().getCount() == 1 && api.getOrders().getCount() == 4);
        assertEquals(1.0950, api.getTrades().getFirst().getStopRate(), 1e-9);
        // The entry stop order on pair "2" is checked for order type 2.
        assertEquals(2, api.getOrders().getOrder(ids[1]).getOrderType());
        assertEquals("1002", api.getOrders().getOrder(ids[2]).getAccountID());
    }

    @Test
    public void commandsOnATradeSetItsStopAndLimitThenCloseAndHedgeIt() throws Exception {
        Trade trade = openTrade();
        IStopOnTradeCommand stop = api.newStopOnTradeCommand();
        stop.setTrade(trade.getID());
        stop.setStoptRate(1.0900);
        ILimitOnTradeCommand limit = api.newLimitOnTradeCommand();
        limit.setTrade(trade.getID());
        limit.setLimitRate(1.1100);
        // Stop and limit go in one batch; the wait only ends when both are on the trade.
        send(stop, limit);
        waitFor(() -> api.getTrades().getFirst().getLimitRate() == 1.1100 && api.getTrades().getFirst().getStopRate() == 1.0900);

        IChangeStopRateOnTradeCommand change = api.newChangeStopRateOnTradeCommand();
        change.setTrade(trade.getID());
        change.setRate(1.0920);
        send(change);
        waitFor(() -> api.getTrades().getFirst().getStopRate() == 1.0920);
        ITrailOnTradeCommand trail = api.newTrailOnTradeCommand();
        trail.setTrade(trade.getID());
        trail.setTrail(30.0);
        send(trail);
        waitFor(() -> api.getTrades().getFirst().getTrailDistance() == 30);
        IChangeStopTrailCommand trail2 = api.newChangeStopTrailCommand();
        // The trail is changed through the id of the trade's stop order, not through the trade id.
        trail2.setOrder(api.getTrades().getFirst().getStopOrder().getID());
        trail2.setTrail(40);
        send(trail2);
        waitFor(() -> api.getTrades().getFirst().getTrailDistance() == 40);

        ICloseOrderCommand close = api.newCloseOrderCommand();
        close.setTrade(trade.getID());
        close.setLots(1.0);
        IHedgeTradeCommand hedge = api.newHedgeTradeCommand();
        hedge.setTrade(trade.getID());
        hedge.setLots(1.0);
        // Hedge and partial close go in one batch; afterwards there must be two trades and none
        // under the original id.
        send(hedge, close);
        waitFor(() -> api.getTrades().getCount() == 2 && api.getTrades().getTrade(trade.getID()) == null);
    }

    @Test
    public void commandsOnOrdersChangeDeleteAndAcceptThem() throws Exception {
        IEntryLimitOrderCommand entry = api.newEntryLimitOrderCommand();
        entry.setAccount("1001");
        entry.setPair("1");
        entry.setLots(1.0);
        entry.setBuySell(0);
        entry.setLimitRate(1.0950);
        String id = send(entry)[0];
        waitFor(() -> api.getOrders().getOrder(id) != null);
        String limit = api.createLimitOrderOnEntry(id, 1.1000, "");
        waitFor(() -> api.getOrders().getOrder(limit) != null);

        IChangeLimitRateOnEntryCommand changeLimit = api.newChangeLimitRateOnEntryCommand();
        changeLimit.setOrder(id);
        changeLimit.setRate(1.1010);
        IChangeEntryStopOrderRateCommand wrongType = api.newChangeEntryStopOrderRateCommand();
        wrongType.setOrder(id);
        wrongType.setRate(1.1050);
        ICommandParametersList list = api.newCommandList();
        list.addCommand(changeLimit);
        list.addCommand(wrongType);
        // an entry limit is not an entry stop: refused before anything is sent
        assertEquals(2003, assertThrows(cytalor.api.exceptions.ApiNotFoundException.class, () -> api.sendTradingCommands(list)).getErrorCode());
        // Sent alone, the same change goes through, which shows the refused batch sent nothing.
        send(changeLimit);
        waitFor(() -> api.getOrders().getOrder(limit).getRate() == 1.1010);

        // The server rate moves without a push to the client, so the client's order goes at a
        // stale rate and comes back as an order of type 10.
        server.setRateQuietly("1", 1.1020);
        String requote = api.createInitOrder("1001", "1", 1, 0, 2, "");
        waitFor(() -> api.getOrders().getOrder(requote) != null && api.getOrders().getOrder(requote).getOrderType() == 10);
        server.setRate("1", 1.1020); // the accept goes at the rate the client has
        waitFor(() -> api.getPairs().getPair("1").getSellRate() == 1.1020);
        IAcceptOrderCommand accept = api.newAcceptOrderCommand();
        accept.setOrder(requote);
        IDeleteOrderCommand delete = api.newDeleteOrderCommand();
        delete.setOrder(id);
        // The accept and the delete of the entry order go together; afterwards there is one trade
        // and no orders, so the limit on the entry is gone too.
        send(accept, delete);
        waitFor(() -> api.getTrades().getCount() == 1 && api.getOrders().getCount() == 0);
    }

    @Test
    public void aCommandTheServerRefusesComesBackAsAnErrorResult() throws Exception {
        Trade trade = openTrade();
        IStopOnTradeCommand stop = api.newStopOnTradeCommand();
        stop.setTrade(trade.getID());
        stop.setStoptRate(1.2000); // above the market: a stop of a buy must lie below it

        ICommandParametersList list = api.newCommandList();
        list.addCommand(stop);
        list.addCommand(buy(1));
        // Sent directly, because send would fail on the expected error result.
        IDispatchResponse response = api.sendTradingCommands(list);

        assertTrue(response.getResults().get(0).isError());
        // The refusal code comes back as text in the result map.
        assertEquals("20240", response.getResults().get(0).getResult().get("code"));
        // The second command still succeeds, so one refused command does not fail the rest of the
        // batch.
        assertFalse(response.getResults().get(1).isError());
    }

    @Test
    public void commandListsCheckTheirCommandsBeforeSending() throws Exception {
        ICommandParametersList list = api.newCommandList();
        IInitOrderCommand incomplete = api.newInitOrderCommand();
        incomplete.setAccount("1001");
        // A command with only an account set is refused with 3011 when it is added.
        assertEquals(3011, assertThrows(ApiRestrictedException.class, () -> list.addCommand(incomplete)).getErrorCode());
        for (int i = 0; i < 10; i++) {
            list.addCommand(buy(1));
        }
        // Ten commands fit in a list; the eleventh is refused with 3005.
        assertEquals(3005, assertThrows(ApiRestrictedException.class, () -> list.addCommand(buy(1))).getErrorCode());
        // FIFO commands belong to systems that prohibit closing single trades
        assertEquals(15957, assertThrows(ApiRestrictedException.class, () -> api.newFifoCloseOrderCommand()).getErrorCode());
    }

    @Test
    public void hedgesAreRefusedBeforeSendingWhenTheRulesForbidThem() throws Exception {
        Trade trade = openTrade();
        server.setRule("allowHedging", "No");
        waitFor(() -> !api.getRules().isAllowHedging());

        // Both the direct call and the batch are refused with 3006 before anything reaches the
        // server.
        assertEquals(3006, assertThrows(ApiRestrictedException.class, () -> api.hedgeTrade(trade.getID(), 1.0, "")).getErrorCode());
        IHedgeTradeCommand hedge = api.newHedgeTradeCommand();
        hedge.setTrade(trade.getID());
        assertEquals(3006, assertThrows(ApiRestrictedException.class, () -> send(hedge)).getErrorCode());
    }

    @Test
    public void fifoCommandsCloseAndProtectTheOldestTradesFirst() throws Exception {
        server.setRule("prohibit_closing", "Yes");
        // The FIFO factories only work once the rules report prohibit_closing.
        waitFor(() -> api.getRules().isProhibitClosing());
        Trade first = openTrade();
        send(buy(1));
        waitFor(() -> api.getTrades().getCount() == 2);
        IFifoStopOnTradeCommand stop = api.newFifoStopOnTradeCommand();
        stop.setAccount("1001");
        stop.setPair("1");
        // Three lots on the sell side, value 1, cover both buy trades of 2 and 1 lots.
        stop.setLots(3.0);
        stop.setBuySell(1);
        stop.setStoptRate(1.0900);
        send(stop);
        // The wait ends only once the oldest trade carries the stop rate 1.0900.
        waitFor(() -> api.getTrades().getTrade(first.getID()).getStopRate() == 1.0900);

        IFifoCloseOrderCommand close = api.newFifoCloseOrderCommand();
        close.setAccount("1001");
        close.setPair("1");
        // Closing 2 lots must remove the oldest trade, which holds exactly 2 lots, and leave the
        // 1-lot trade.
        close.setLots(2.0);
        close.setBuySell(1);
        send(close);

        waitFor(() -> api.getTrades().getCount() == 1 && api.getTrades().getTrade(first.getID()) == null);
        // The order list must also end up empty.
        waitFor(() -> api.getOrders().getCount() == 0);
    }
}

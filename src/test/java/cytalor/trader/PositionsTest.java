/*
 * Walks the position screens from the rates screen. It covers opening, viewing, closing part of a
 * trade or closing with a hedge, hedging, stop, limit and trailing-stop orders, and the summary by
 * pair and side. It also covers the new-trade and closed-trade popups, a requote, a partial fill,
 * and the checks on amounts, rates and profit. Each test starts a server with rates paused, clears
 * PopupFactory's static dialog and signs in as act_test. Trades are opened through the API with
 * open; row, text, amount and contextItem then drive each screen as a tap would.
 */
package cytalor.trader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cytalor.api.interfaces.Api;
import cytalor.api.interfaces.Order;
import cytalor.api.interfaces.Trade;
import cytalor.testutil.App;
import cytalor.trader.viewers.order.EditSLOrderView;
import cytalor.trader.viewers.history.ClosedTradeView;
import cytalor.trader.viewers.notifications.PartialOrderActivity;
import cytalor.trader.viewers.popup.PopupFactory;
import cytalor.trader.viewers.summary.SummaryCloseView;
import cytalor.trader.viewers.summary.SummaryView;
import cytalor.trader.viewers.trade.CloseTradeView;
import cytalor.trader.viewers.trade.HedgeTradeView;
import cytalor.trader.viewers.trade.TradeView;
import cytalor.trader.viewers.trades.TradesGalleryView;
import cytalor.trader.viewers.trades.TradesView;
import cytalor.trader.viewers.widgets.PartialOrderDialog;
import cytalor.trader.viewers.widgets.RejectDialog;
import cytalor.trader.viewers.widgets.TextboxLayout;

import com.android.internal.view.menu.ContextMenuBuilder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Enumeration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The position screens (jobs 9 to 13) as a person uses them, from LoginPanel against the stand-in.
 * Rates stand still: EUR/USD bid 1.10000, ask 1.10020, so a buy opens at 1.10020.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionsTest {

    private StandInServer server;
    private Api api;
    /**
     * The rates screen that App.login returned; the Positions and Orders menu items are clicked on
     * it.
     */
    private Activity rates;

    @Before
    public void signIn() throws Exception {
        server = StandInServer.start();
        server.pauseRates(true);
        // PopupFactory.dialog is static and shared across tests, so without the reset a wait could
        // find a popup left over from a previous test.
        PopupFactory.dialog = null; // a popup of an earlier test's app
        api = App.service().getApi();
        rates = App.login("act_test", "2000");
    }

    @After
    public void stop() throws Exception {
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // popups time out
            if (api.getStatus() != 0) {
                api.logout();
            }
        } finally {
            // The server is stopped in finally, even when idling or logout throws.
            server.stop();
        }
    }

    @Test
    public void openTradeShowsInTheListTheGalleryAndItsDetails() throws Exception {
        // Side 0 is a buy and 1 a sell, as the Buy and Sell texts in these tests show.
        Trade trade = open("1001", "1", 1.5, 0);
        TradesView trades = positions();
        View row = row(trades, 0);
        assertEquals("EUR/USD", text(row, R.id.PairName));
        assertEquals("1.5 Buy", text(row, R.id.BuySell_Count));
        // A buy opens at the ask, 1.10020; the gallery's current rate below is the bid, 1.10000.
        assertEquals("1.10020", text(row, R.id.Rate));

        ListView list = (ListView) trades.findViewById(R.id.SimpleListView);
        // Clicking a row starts the gallery on that trade; its header shows the trade id followed
        // by the account in brackets.
        list.performItemClick(row, 0, 0);
        TradesGalleryView gallery = (TradesGalleryView) App.next(trades);
        View page = ((Gallery) gallery.findViewById(R.id.Gallery)).getSelectedView();
        assertEquals(gallery.getString(R.string.PositionN) + " " + trade.getID() + " (1001)", text(page, R.id.Header));
        assertEquals("1.10000", text(page, R.id.CurrentRate));

        contextItem(trades, 0, R.id.Detail_View);
        TradeView details = (TradeView) App.next(trades);
        assertEquals("1.5 Buy", text(details, R.id.BuySell_Count));
        assertEquals("1.10020", text(details, R.id.OpenRate));
    }

    @Test
    public void closingHalfLeavesTheRestOpenAndBooksTheClosedHalf() throws Exception {
        Trade trade = open("1001", "1", 2, 0);
        TradesView trades = positions();
        contextItem(trades, 0, R.id.Close_Position);
        CloseTradeView close = (CloseTradeView) App.next(trades);
        assertEquals(close.getString(R.string.Close_Position_ID, trade.getID()), text(close, R.id.Header));
        amount(close, R.id.AmountLayout, "1");
        close.findViewById(R.id.OK).performClick();

        // The original id disappears and exactly one trade is left: the rest, which carries the
        // original id as its parent.
        App.waitFor("the rest of the trade", () -> api.getTrades().getTrade(trade.getID()) == null && api.getTrades().getCount() == 1);
        Trade rest = api.getTrades().getTrade(0);
        assertEquals(1.0, rest.getLotCount(), 1e-9);
        assertEquals(trade.getID(), rest.getParentTradeID());
        Trade closed = api.getClosedTrades(trade.getID(), trade.getID(), null, null, null, null).getFirst();
        assertEquals(1.0, closed.getLotCount(), 1e-9);
        // Closing 1 lot at the bid 1.10000 after buying at 1.10020 loses 2 pips, which is -20 on
        // one lot. The balance therefore goes from 50000 to 49980.
        assertEquals(-20.0, closed.getNetProfitLoss(), 1e-6);
        App.waitFor("the balance", () -> api.getAccounts().getAccount("1001").getBalance() == 49980.0);
        App.waitFor("the list", () -> "1 Buy".equals(text(row(trades, 0), R.id.BuySell_Count)));
    }

    @Test
    public void closingWithHedgeClosesTheOppositeTradeToo() throws Exception {
        Trade buy = open("1001", "1", 1, 0);
        Trade sell = open("1001", "1", 1, 1);
        TradesView trades = positions();
        contextItem(trades, indexOf(trades, buy), R.id.Close_Position);
        CloseTradeView close = (CloseTradeView) App.next(trades);
        CheckBox withHedge = (CheckBox) close.findViewById(R.id.WithHedge);
        // With the opposite sell of the same pair open, the box is enabled; checked, it closes
        // both trades, so none is left.
        assertTrue(withHedge.isEnabled());
        withHedge.setChecked(true);
        close.findViewById(R.id.OK).performClick();

        App.waitFor("both trades closed", () -> api.getTrades().getCount() == 0);
        assertNotNull(api.getClosedTrades(sell.getID(), sell.getID(), null, null, null, null).getFirst());
    }

    @Test
    public void hedgingOpensTheOppositeTradeAndIsThenNoLongerOffered() throws Exception {
        Trade trade = open("1001", "1", 1.5, 0);
        TradesView trades = positions();
        contextItem(trades, 0, R.id.Hedge_Position);
        HedgeTradeView hedge = (HedgeTradeView) App.next(trades);
        assertEquals(hedge.getString(R.string.Hedge_Position_ID, trade.getID()), text(hedge, R.id.Header));
        hedge.findViewById(R.id.OK).performClick();

        App.waitFor("the hedge", () -> api.getTrades().getCount() == 2);
        Trade other = api.getTrades().getTrade(1);
        assertEquals(1, other.getBuySell());
        assertEquals(1.5, other.getLotCount(), 1e-9);
        // onItemLongClick with position 0 picks the trade the rebuilt context menu is about; once
        // hedged, that trade no longer offers Hedge.
        trades.onItemLongClick(null, null, 0, 0);
        ContextMenuBuilder menu = new ContextMenuBuilder(trades);
        trades.onCreateContextMenu(menu, null, null);
        assertFalse(menu.findItem(R.id.Hedge_Position).isEnabled());
    }

    @Test
    public void stopLimitAndTrailingStopOnATrade() throws Exception {
        Trade trade = open("1001", "1", 1, 0);
        TradesView trades = positions();
        ((ListView) trades.findViewById(R.id.SimpleListView)).performItemClick(row(trades, 0), 0, 0);
        // The gallery is built through a controller rather than App.next, so it can be paused and
        // resumed after the editors close.
        ActivityController<?> galleryScreen = controllerOfNext(trades);
        TradesGalleryView gallery = (TradesGalleryView) galleryScreen.get();

        gallery.findViewById(R.id.Stop).performClick();
        EditSLOrderView stop = (EditSLOrderView) App.next(gallery);
        assertEquals(stop.getString(R.string.Make) + " " + stop.getString(R.string.Stop) + " " + stop.getString(R.string.Order_for_Position_N)
                + trade.getID(), text(stop, R.id.Header));
        stop.findViewById(R.id.OK).performClick();
        App.waitFor("the stop", () -> order(trade, 7) != null);
        // With no distance typed, the stop lands 10 pips under the bid: 1.10000 - 0.00100 =
        // 1.09900. In these tests order type 7 is the stop and 8 the limit.
        assertEquals(1.09900, order(trade, 7).getRate(), 1e-9);

        gallery.findViewById(R.id.Limit).performClick();
        EditSLOrderView limit = (EditSLOrderView) App.next(gallery);
        amount(limit, R.id.dist, "30");
        limit.findViewById(R.id.OK).performClick();
        App.waitFor("the limit", () -> order(trade, 8) != null);
        // A distance of 30 pips above the bid: 1.10000 + 0.00300 = 1.10300.
        assertEquals(1.10300, order(trade, 8).getRate(), 1e-9);

        gallery.findViewById(R.id.Stop).performClick();
        EditSLOrderView trail = (EditSLOrderView) App.next(gallery);
        // The header now reads Modify, because the trade already has a stop.
        assertEquals(trail.getString(R.string.Modify) + " " + trail.getString(R.string.Stop) + " " + trail.getString(R.string.Order_for_Position_N)
                + trade.getID(), text(trail, R.id.Header));
        ((CheckBox) trail.findViewById(R.id.trailing_stop_checkbox)).setChecked(true);
        amount(trail, R.id.trailing_stop, "20");
        trail.findViewById(R.id.OK).performClick();
        App.waitFor("the trailing stop", () -> order(trade, 7).getTrailDistance() == 20);
        // The same save moves the stop to 1.09800, 20 pips under the bid.
        assertEquals(1.09800, order(trade, 7).getRate(), 1e-9);
        galleryScreen.pause().resume(); // back from the editor
        // One second of main-looper time lets the resumed gallery refresh its page before the
        // order ids are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View page = ((Gallery) gallery.findViewById(R.id.Gallery)).getSelectedView();
        assertEquals(order(trade, 7).getID(), text(page, R.id.TrStopOrder));
        assertEquals(order(trade, 8).getID(), text(page, R.id.LimitOrder));
        assertEquals(View.VISIBLE, page.findViewById(R.id.StopOrderView).getVisibility());
    }

    @Test
    public void aLimitSetByItsProfitOnTwoLotsGetsTheRateOfThatProfit() throws Exception {
        Trade trade = open("1001", "1", 2, 0);
        TradesView trades = positions();
        ((ListView) trades.findViewById(R.id.SimpleListView)).performItemClick(row(trades, 0), 0, 0);
        TradesGalleryView gallery = (TradesGalleryView) controllerOfNext(trades).get();
        gallery.findViewById(R.id.Limit).performClick();
        EditSLOrderView limit = (EditSLOrderView) App.next(gallery);
        amount(limit, R.id.dist, "30");
        // The profit box is filled from the 30-pip distance. Moving the distance to 40 and then
        // typing that profit back must return the limit to 1.10300 on these 2 lots.
        double profit = ((TextboxLayout) limit.findViewById(R.id.pl)).getValue();
        amount(limit, R.id.dist, "40");
        amount(limit, R.id.pl, String.valueOf(profit)); // the profit of 30 pips, typed back
        limit.findViewById(R.id.OK).performClick();
        App.waitFor("the limit", () -> order(trade, 8) != null);
        assertEquals(1.10300, order(trade, 8).getRate(), 1e-9);
    }

    @Test
    public void stopOfATradeIsChangedFromTheOrderScreens() throws Exception {
        Trade trade = open("1001", "1", 1, 0);
        // The stop is placed straight through the API, before the second trade exists.
        api.createStopOrder(trade.getID(), 1.09900, "");
        App.waitFor("the stop", () -> order(trade, 7) != null);
        Trade seen = open("1001", "1", 2, 0); // a position looked at first is not the one edited
        TradesView trades = positions();
        // The second trade is clicked first, so the edit below must still name the first trade,
        // which owns the stop.
        int index = indexOf(trades, seen);
        ((ListView) trades.findViewById(R.id.SimpleListView)).performItemClick(row(trades, index), index, 0);
        // Orders are opened from the rates screen's menu; with only one order open, row 0 is the
        // stop.
        shadowOf(rates).clickMenuItem(R.id.Orders);
        Activity orders = App.next(rates);
        ((ListView) orders.findViewById(R.id.SimpleListView)).performItemClick(row(orders, 0), 0, 0);
        Activity details = App.next(orders);
        details.findViewById(R.id.EditOrder).performClick();
        EditSLOrderView stop = (EditSLOrderView) App.next(details);
        assertEquals(stop.getString(R.string.Modify) + " " + stop.getString(R.string.Stop) + " " + stop.getString(R.string.Order_for_Position_N)
                + trade.getID(), text(stop, R.id.Header));
        amount(stop, R.id.dist, "25");
        stop.findViewById(R.id.OK).performClick();
        // A distance of 25 pips moves the stop to 1.10000 - 0.00250 = 1.09750.
        App.waitFor("the changed stop", () -> order(trade, 7).getRate() == 1.09750);
    }

    @Test
    public void summaryClosesEveryTradeOfAPairAndSide() throws Exception {
        open("1001", "1", 1, 0);
        open("1002", "1", 1, 0);
        Trade sell = open("1001", "1", 0.5, 1);
        TradesView trades = positions();
        // BackBtn on the positions screen opens the summary.
        trades.findViewById(R.id.BackBtn).performClick();
        SummaryView summary = (SummaryView) App.next(trades);
        View buys = row(summary, 0);
        // The two 1-lot buys on accounts 1001 and 1002 make one 2 Buy row, and the 0.5 sell has
        // its own row.
        assertEquals("2 Buy", text(buys, R.id.OrdAmount));
        assertEquals("0.5 Sell", text(row(summary, 1), R.id.OrdAmount));
        buys.findViewById(R.id.closeButton).performClick();
        SummaryCloseView close = (SummaryCloseView) App.next(summary);
        assertEquals("EUR/USD", text(close, R.id.HeaderLeft));
        // One row for each buy trade to be closed.
        assertEquals(2, ((ListView) close.findViewById(R.id.SimpleListView)).getCount());
        close.findViewById(R.id.OK).performClick();

        App.waitFor("the buys closed", () -> api.getTrades().getCount() == 1);
        // Only the sell is left open.
        assertEquals(sell.getID(), api.getTrades().getTrade(0).getID());
        App.waitFor("the summary", () -> ((ListView) summary.findViewById(R.id.SimpleListView)).getCount() == 1);
    }

    // ------------------------------------------------------------------ events (jobs 25, 26)

    @Test
    public void newTradePopupOpensItsPosition() throws Exception {
        Trade trade = open("1001", "1", 1, 0);
        // The popup is read from PopupFactory's static field. Its message starts with the
        // trade-open text, a newline, then the pair and side.
        App.waitFor("the popup", () -> PopupFactory.dialog != null && PopupFactory.dialog.isShowing()
                && text(PopupFactory.dialog.getWindow().getDecorView(), R.id.message).startsWith(rates.getString(R.string.PopupTradeOpen) + "\nEUR/USD Buy"));
        // Tapping the popup's main layout opens the gallery on the new trade.
        PopupFactory.dialog.findViewById(R.id.layoutMain).performClick();
        TradesGalleryView gallery = (TradesGalleryView) App.next(rates);
        assertEquals(trade.getID(), gallery.getSelectedItemId());
    }

    @Test
    public void closedTradePopupOpensTheClosedPosition() throws Exception {
        Trade trade = open("1001", "1", 1, 0);
        // Closing the full lot through the API raises the closed-trade popup.
        api.closeTrade(trade.getID(), 1, false, -1, "");
        App.waitFor("the popup", () -> PopupFactory.dialog != null && PopupFactory.dialog.isShowing()
                && text(PopupFactory.dialog.getWindow().getDecorView(), R.id.message).startsWith(rates.getString(R.string.PopupTradeClose)));
        PopupFactory.dialog.findViewById(R.id.layoutMain).performClick();
        // The closed-trade screen starts only after the tap is handled, so its intent is waited
        // for.
        App.waitFor("the closed position", () -> shadowOf(rates).peekNextStartedActivity() != null);
        Activity closed = App.next(rates);
        assertEquals(ClosedTradeView.class, closed.getClass());
        assertTrue(text(closed, R.id.Header).startsWith(closed.getString(R.string.PositionN) + " " + trade.getID()));
        // The trade closed at the bid, 1.10000.
        assertEquals("1.10000", text(closed, R.id.CloseRate));
    }

    @Test
    public void requoteIsAcceptedAtTheNewPriceThroughTheRejectDialog() throws Exception {
        // The server's rate moves with setRateQuietly, and the order placed next is answered with
        // the reject dialog.
        server.setRateQuietly("1", 1.10100);
        String order = api.createInitOrder("1001", "1", 1, 0, 0, "", null, -1, -1, -1);
        App.waitFor("the reject dialog", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof RejectDialog));
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RejectDialog).findFirst().get();
        assertEquals(rates.getString(R.string.MarketPriceChanged, "EUR/USD"), text(dialog.getWindow().getDecorView(), R.id.Message));
        server.setRate("1", 1.10100);
        // Pushing the same rate shows the new ask in the dialog: the bid 1.10100 plus the 0.00020
        // spread is 1.10120.
        App.waitFor("the new price", () -> "1.10120".equals(text(dialog.getWindow().getDecorView(), R.id.NewPrice)));
        dialog.findViewById(R.id.ResubmitOrder).performClick();

        App.waitFor("the trade", () -> tradeOf(order) != null);
        // The resubmitted order opens at that new ask.
        assertEquals(1.10120, tradeOf(order).getOpenRate(), 1e-9);
    }

    @Test
    public void partialFillIsShownAndTheRestResubmitted() throws Exception {
        // Pair 4 is EUR/GBP; of the 25 lots asked for, 20 are filled and 5 are left, as the
        // message below shows.
        String order = api.createInitOrder("1001", "4", 25, 0, -1, "", null, -1, -1, -1);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        App.waitFor("the partial fill screen", () -> app.peekNextStartedActivity() != null
                && PartialOrderActivity.class.getName().equals(app.peekNextStartedActivity().getComponent().getClassName()));
        // The partial-fill screen is started through the application, so its intent is taken from
        // the application's queue and the activity is built by hand.
        Robolectric.buildActivity(PartialOrderActivity.class, app.getNextStartedActivity()).setup();
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PartialOrderDialog).findFirst().get();
        // The message names the order, the 25 asked for, the 20 filled at 0.86030, and the 5 left
        // on EUR/GBP for a buy.
        assertEquals(rates.getString(R.string.PartialOrderMessage, order, "25", "EUR/GBP", "20", "0.86030", "5", "EUR/GBP", "Buy"),
                text(dialog.getWindow().getDecorView(), R.id.Message));
        dialog.findViewById(R.id.SubmitButton).performClick();

        // Submitting the rest opens a second, 5-lot trade beside the 20-lot one.
        App.waitFor("the rest", () -> api.getTrades().getCount() == 2);
        assertEquals(20.0, tradeOf(order).getLotCount(), 1e-9);
        assertEquals(5.0, api.getTrades().getTrade(1).getLotCount(), 1e-9);
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void profitAndLossFollowTheRateInPipsAndMoney() throws Exception {
        open("1001", "1", 1.5, 0);
        TradesView trades = positions();
        contextItem(trades, 0, R.id.Detail_View);
        TradeView details = (TradeView) App.next(trades);
        // The PL box matches pips times lots: -2 pips on 1.5 lots gives -3.0. After the bid moves
        // to 1.10120, 10 pips on 1.5 lots gives 15.0.
        assertEquals("-3.0", text(details, R.id.PL));
        server.setRate("1", 1.10120);
        App.waitFor("the P/L", () -> "150.00".equals(text(details, R.id.NetPL).replace("$", "")));
        assertEquals("15.0", text(details, R.id.PL));
        assertEquals(details.getResources().getColor(R.color.RatesGreen), ((TextView) details.findViewById(R.id.NetPL)).getCurrentTextColor());
        // Used margin comes to 1000 a lot, so 1.5 lots give 1500. Equity is the 50000 balance plus
        // the 150 profit.
        assertEquals(1500.0, api.getAccounts().getAccount("1001").getUsedMargin(), 1e-6);
        assertEquals(50150.0, api.getAccounts().getAccount("1001").getEquity(), 1e-6);
    }

    @Test
    public void closeAmountIsCheckedAndTheTradeKept() throws Exception {
        open("1001", "1", 1.5, 0);
        TradesView trades = positions();
        contextItem(trades, 0, R.id.Close_Position);
        CloseTradeView close = (CloseTradeView) App.next(trades);
        amount(close, R.id.AmountLayout, "2");
        close.findViewById(R.id.OK).performClick();
        // The 2 lots asked for exceed the 1.5 open, so the alert names 1.50 as the limit.
        assertEquals(close.getString(R.string.Wrong_Amount) + " 1.50", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        amount(close, R.id.AmountLayout, "0");
        close.findViewById(R.id.OK).performClick();
        // Zero lots brings the lots alert instead; the screen stays open and the trade keeps all
        // 1.5 lots.
        assertEquals(close.getString(R.string.Wrong_Lots_Negative), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(close.isFinishing());
        assertEquals(1.5, api.getTrades().getTrade(0).getLotCount(), 1e-9);
    }

    @Test
    public void stopAndLimitMustKeepTheirDistanceFromTheMarket() throws Exception {
        Trade trade = open("1001", "1", 1, 0);
        TradesView trades = positions();
        contextItem(trades, 0, R.id.Stop_Order);
        EditSLOrderView stop = (EditSLOrderView) App.next(trades);
        amount(stop, R.id.rate, "1.10010");
        stop.findViewById(R.id.OK).performClick();
        // For a buy, a stop above the bid 1.10000 and a limit below it are refused, and each alert
        // names the bid. No order is created.
        assertEquals(stop.getString(R.string.Rate_may_not_be_larger_than) + " 1.10000", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        contextItem(trades, 0, R.id.Limit_Order);
        EditSLOrderView limit = (EditSLOrderView) App.next(trades);
        amount(limit, R.id.rate, "1.09990");
        limit.findViewById(R.id.OK).performClick();
        assertEquals(limit.getString(R.string.Rate_may_not_be_smaller_than) + " 1.10000", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(order(trade, 7));
        assertNull(order(trade, 8));
    }

    // ------------------------------------------------------------------ helpers

    private TradesView positions() {
        // clickMenuItem runs the Positions options item on the rates screen, which starts the
        // positions screen.
        shadowOf(rates).clickMenuItem(R.id.Positions);
        return (TradesView) App.next(rates);
    }

    /** As App.next, with the controller that drives the screen's life cycle. */
    @SuppressWarnings("unchecked")
    private static ActivityController<?> controllerOfNext(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity takes the intent off the queue. The class it names is built with
        // that intent and set up through its life cycle up to resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    private Trade open(String account, String pair, double lots, int side) throws Exception {
        String order = api.createInitOrder(account, pair, lots, side, -1, "", null, -1, -1, -1);
        // createInitOrder returns an order id, and the trade appears later, so the wait lasts
        // until a trade names that order as its parent.
        App.waitFor("the trade of order " + order, () -> tradeOf(order) != null);
        return tradeOf(order);
    }

    /**
     * Searches the open trades in order; returns null until the order has become a trade.
     */
    private Trade tradeOf(String order) {
        Enumeration<?> en = api.getTrades().getEnumeration();
        while (en.hasMoreElements()) {
            Trade t = (Trade) en.nextElement();
            if (order.equals(t.getParentOrderID())) {
                return t;
            }
        }
        return null;
    }

    /**
     * Matches on trade id and order type; returns null when the trade has no order of that type.
     */
    private Order order(Trade trade, int type) {
        Enumeration<Order> en = api.getOrders().getEnumeration();
        while (en.hasMoreElements()) {
            Order o = en.nextElement();
            if (o.getTradeID().equals(trade.getID()) && o.getOrderType() == type) {
                return o;
            }
        }
        return null;
    }

    private static View row(Activity screen, int index) {
        ListView list = (ListView) screen.findViewById(R.id.SimpleListView);
        // Waits until the list has more than index children; getChildAt counts only laid-out rows.
        App.waitFor("row " + index, () -> list.getChildCount() > index);
        return list.getChildAt(index);
    }

    private int indexOf(Activity screen, Trade trade) {
        ListView list = (ListView) screen.findViewById(R.id.SimpleListView);
        // Called only for its wait, so at least one row exists before the loop.
        row(screen, 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row matches when its BuySell_Count reads the trade's amount and Buy for side 0 or
            // Sell otherwise, for example 2 Buy. The first matching row wins.
            if (text(list.getChildAt(i), R.id.BuySell_Count).equals(trade.getStringAmount() + " " + (trade.getBuySell() == 0 ? "Buy" : "Sell"))) {
                return i;
            }
        }
        throw new AssertionError("no row for " + trade.getID());
    }

    /** Long-presses a row and picks an item of the context menu that the screen builds. */
    private static void contextItem(Activity screen, int index, int itemId) {
        ListView list = (ListView) screen.findViewById(R.id.SimpleListView);
        // The screen's own long-click listener gets the row first, then its onCreateContextMenu
        // fills a fresh builder. The item must be enabled before it is selected.
        list.getOnItemLongClickListener().onItemLongClick(list, row(screen, index), index, index);
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        screen.onCreateContextMenu(menu, list, null);
        MenuItem item = menu.findItem(itemId);
        assertTrue(item.isEnabled());
        screen.onContextItemSelected(item);
    }

    /** Types a value into one of the screen's number boxes and presses Done. */
    private static void amount(Activity screen, int boxId, String value) {
        // Each number box is a layout holding a text field with the id value. Sending Done after
        // the text runs the box's editor-action handling, as the keyboard would.
        TextView box = (TextView) screen.findViewById(boxId).findViewById(R.id.value);
        box.setText(value);
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static String text(Activity screen, int id) {
        // Reads through the window's decor view, so ids in any of the screen's layouts are found.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}

/*
 * Drives the trading screens as a user would, from the rates list after signing in to act_test:
 * pushed rates, the pair details with charts, market and entry orders with stop and limit, the
 * orders list, editing and removing an entry order, and the checks MakeOrderView makes before it
 * sends an order. Each test starts its own server and session in signIn and ends both in stop.
 * Screens are reached by clicks and dialog choices, and results are read back through the Api,
 * where attached finds stop (type 7) and limit (type 8) orders by the ID of their trade or entry
 * order.
 */
package cytalor.trader.viewers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cytalor.api.interfaces.Api;
import cytalor.api.interfaces.Candle;
import cytalor.api.interfaces.CandleList;
import cytalor.api.interfaces.Order;
import cytalor.api.interfaces.Trade;
import cytalor.testutil.App;
import cytalor.trader.R;
import cytalor.trader.viewers.binoptions.rates.BinOptionsRatesView;
import cytalor.trader.viewers.create_order.EditEntryOrderView;
import cytalor.trader.viewers.create_order.MakeOrderView;
import cytalor.trader.viewers.order.OrderView;
import cytalor.trader.viewers.orders.OrdersView;
import cytalor.trader.viewers.pairs.DealingRatesView;
import cytalor.trader.viewers.pairs.DetailDealingRatesView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Jobs 2-8: rates, details, market and entry orders, the orders list, editing and removing an order. */
@RunWith(RobolectricTestRunner.class)
public class TradingScreensTest {

    private StandInServer server;
    private Activity rates;
    private Api api;

    @Before
    public void signIn() throws Exception {
        server = StandInServer.start();
        server.pauseRates(true);
        App.service();
        rates = App.login("act_test", "2000");
        // The Api comes from the service the rates screen is bound to.
        api = ((AbstractActivity) rates).getService().getApi();
        ListView list = (ListView) rates.findViewById(R.id.SimpleListView);
        // row searches only rows that exist as child views, so setup waits until the list has at
        // least one.
        App.waitFor("the rates", () -> list.getChildCount() > 0);
    }

    @After
    public void stop() throws Exception {
        // The finally stops the server even when idling or logout throws.
        try {
            // Popups close after three seconds, as they do for a person.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            api.logout();
        } finally {
            server.stop();
        }
    }

    @Test
    public void ratesFollowPushedRatesAndTradingState() {
        assertTrue(rates instanceof DealingRatesView);
        assertEquals(View.VISIBLE, rates.findViewById(R.id.BackBtn).getVisibility());
        View row = row("EUR/USD");
        // The bid 1.10000 is split in the row into its leading digits, "1.100", and its last two,
        // "00".
        assertEquals("1.100", text(row, R.id.Bid2));
        assertEquals("00", text(row, R.id.Bid3));

        // After the push to 1.10500 the ask reads 1.10520, 0.0002 above the bid, so its last two
        // digits are "20", and the risen bid turns green.
        server.setRate("1", 1.10500);
        App.waitFor("the pushed rate", () -> "1.105".equals(text(row, R.id.Bid2)));
        assertEquals("20", text(row, R.id.Ask3));
        assertEquals(rates.getResources().getColor(R.color.RatesGreen), ((TextView) row.findViewById(R.id.Bid3)).getCurrentTextColor());

        // Once the pair is not tradable the row shows the nontrading icon, and tapping Ask shows a
        // message instead of the order choice.
        server.setTradable("1", false);
        App.waitFor("the non-trading icon", () -> icon(row) == R.drawable.nontrading);
        row.findViewById(R.id.ButtonAsk).performClick();
        assertEquals(rates.getString(R.string.Trading_is_temporarily_unavailable_on) + " EUR/USD", message());

        rates.findViewById(R.id.BackBtn).performClick();
        // The back button is checked through the intent it starts, which names
        // BinOptionsRatesView, without running that screen.
        assertEquals(BinOptionsRatesView.class.getName(), shadowOf(rates).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailsShowThePairWithTickAndCandleCharts() throws Exception {
        row("EUR/USD").findViewById(R.id.Details).performClick();
        Activity details = App.next(rates);
        assertTrue(details instanceof DetailDealingRatesView);
        // The pair name is read through the details screen's decor view.
        assertEquals("EUR/USD", text(details.getWindow().getDecorView(), R.id.PairName));
        for (int tab : new int[] {R.id._5min, R.id._30min, R.id._1hour, R.id._1day}) {
            assertEquals(View.VISIBLE, details.findViewById(tab).getVisibility());
        }
        // The tick list is a private field that is set once the ticks are loaded; 30 are loaded,
        // each later than the one before.
        App.waitFor("the ticks", () -> field(details, DetailDealingRatesView.class, "_chartCandleList") != null);
        List<Candle> ticks = candles((CandleList) field(details, DetailDealingRatesView.class, "_chartCandleList"));
        assertEquals(30, ticks.size());
        for (int i = 1; i < ticks.size(); i++) {
            assertTrue(ticks.get(i - 1).getTime().before(ticks.get(i).getTime()));
        }
        // The chart adds only a tick later than its last, and times count whole seconds.
        server.advanceClock(1000);
        server.setRate("1", 1.10300);
        // The check expects the new tick at index 29, so the list still ends there after it is
        // added.
        App.waitFor("the pushed tick", () -> candles((CandleList) field(details, DetailDealingRatesView.class, "_chartCandleList"))
                .get(29).getClose() == 1.103);

        details.findViewById(R.id._1hour).performClick();
        // Choosing the hour tab moves the half_btn_bg background from Ticks to it and puts a
        // candle view in ChartLayout, its first child, whose list is declared in its superclass.
        assertNull(details.findViewById(R.id.Ticks).getBackground());
        assertEquals(R.drawable.half_btn_bg, shadowOf(details.findViewById(R.id._1hour).getBackground()).getCreatedFromResId());
        View bars = ((ViewGroup) details.findViewById(R.id.ChartLayout)).getChildAt(0);
        App.waitFor("the hourly candles", () -> field(bars, bars.getClass().getSuperclass(), "_candleList") != null);
        assertEquals(30, ((CandleList) field(bars, bars.getClass().getSuperclass(), "_candleList")).getCount());
    }

    @Test
    public void buyAtMarketOpensTheTradeWithItsStopAndLimit() throws Exception {
        // Ask buys; item 0 of the dialog opens the market order screen at the ask, 1.10020.
        row("EUR/USD").findViewById(R.id.ButtonAsk).performClick();
        Activity order = choose(rates, 0);
        assertTrue(order instanceof MakeOrderView);
        assertEquals("1.10020", text(order.getWindow().getDecorView(), R.id.rate_value));
        // Worked number: 0.05 lots become an amount of 5,000, so one lot is 100,000 units.
        type(order, R.id.AmountLayout, "0.05");
        // Each switch is pressed once, turning stop and limit on, before their rates are typed.
        order.findViewById(R.id.StopSwitch).performClick();
        order.findViewById(R.id.LimitSwitch).performClick();
        type(order, R.id.stop_rate, "1.09800");
        type(order, R.id.limit_rate, "1.10300");
        order.findViewById(R.id.Ok).performClick();

        // The trade and its two orders may arrive in separate pushes, so the wait needs both.
        App.waitFor("the trade", () -> api.getTrades().getCount() == 1 && attached(api.getTrades().getFirst().getID()).size() == 2);
        Trade trade = api.getTrades().getFirst();
        assertEquals(5000, trade.getAmount(), 0);
        assertEquals(1.10020, trade.getOpenRate(), 1e-9);
        assertEquals(0, trade.getBuySell());
        assertEquals("1001", trade.getAccountID());
        for (Order o : attached(trade.getID())) {
            // Type 7 is the stop, expected at 1.098 below the open rate, and type 8 the limit, at
            // 1.103 above it.
            assertEquals(o.getOrderType() == 7 ? 1.098 : 1.103, o.getRate(), 1e-9);
        }
        assertTrue(order.isFinishing());
    }

    @Test
    public void entryStopOrderWaitsWithItsStopAndLimitThenFills() throws Exception {
        // Bid sells; item 1 opens the entry order screen, and 1.09500, below the bid 1.10000,
        // makes a sell entry stop, type 2.
        row("EUR/USD").findViewById(R.id.ButtonBid).performClick();
        Activity order = choose(rates, 1);
        type(order, R.id.rate_edit, "1.09500");
        order.findViewById(R.id.StopSwitch).performClick();
        order.findViewById(R.id.LimitSwitch).performClick();
        // No stop or limit rate is typed, so both take the values the screen shows, and the server
        // holds three orders: the entry and its two attached ones.
        order.findViewById(R.id.Ok).performClick();

        App.waitFor("the entry order", () -> api.getOrders().getCount() == 3);
        Order entry = entryOrder();
        assertEquals(2, entry.getOrderType());
        assertEquals(1, entry.getBuySell());
        assertEquals(1.095, entry.getRate(), 1e-9);
        assertEquals(2, attached(entry.getID()).size());
        assertEquals(0, api.getTrades().getCount());

        // When the bid reaches 1.09500 the entry fills: a trade opens at that rate and the entry
        // order is gone.
        server.setRate("1", 1.09500);
        App.waitFor("the fill", () -> api.getTrades().getCount() == 1 && api.getOrders().getOrder(entry.getID()) == null);
        assertEquals(1.095, api.getTrades().getFirst().getOpenRate(), 1e-9);
    }

    @Test
    public void ordersListSortsByProximityOrTimeAndShowsDetails() throws Exception {
        // The two buy entry stops at 1.10520 and 1.10320 lie 50 and 30 steps of 0.0001 above the
        // ask 1.10020; the clock moves a minute between them so that "far" is the older.
        api.createEntryStopOrder("1001", "1", 0.01, 0, 1.10520, 5, "far");
        server.advanceClock(60000);
        api.createEntryStopOrder("1001", "1", 0.02, 0, 1.10320, 5, "near");
        Activity orders = openOrders();
        ListView list = (ListView) orders.findViewById(R.id.SimpleListView);
        assertEquals("1.10320", text(list.getChildAt(0), R.id.OrdRate));
        // Sorted by proximity, the nearer order comes first, showing its distance 30.0.
        assertEquals("30.0", text(list.getChildAt(0), R.id.ProximityButton));
        assertEquals("Entry", text(list.getChildAt(0), R.id.OrdType));

        // Sort setting 1 orders by time, and the list follows the stored preference, putting the
        // older "far" order first.
        orders.getSharedPreferences(((AbstractActivity) orders).getSharedPrefKey(), 0).edit().putInt("_sortOrders", 1).commit();
        App.waitFor("the list by time", () -> "1.10520".equals(text(list.getChildAt(0), R.id.OrdRate)));

        // Sorted by time, item 1 is the "near" order, whose details show rate 1.10320 and 0.02
        // lots.
        shadowOf(list).performItemClick(1);
        Activity details = App.next(orders);
        assertTrue(details instanceof OrderView);
        View root = details.getWindow().getDecorView();
        assertEquals("EUR/USD", text(root, R.id.OrdDetailsPair));
        assertEquals("1.10320", text(root, R.id.OrdDetailsRate));
        assertEquals("0.02", text(root, R.id.OrdDetailAmountValue));
        assertEquals("30.0", text(root, R.id.ProximityButton));
        assertTrue(details.findViewById(R.id.EditOrder).isEnabled());
    }

    /** Opens the editor of the first order from the Orders list's Modify. */
    private Activity modifyFirstOrder(Activity orders) {
        ListView list = (ListView) orders.findViewById(R.id.SimpleListView);
        // The long click selects the row the context menu acts on; the menu is then picked through
        // the latest alert dialog, where item 0 opens the editor.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        orders.openContextMenu(list);
        return choose(orders, 0);
    }

    @Test
    public void entryOrderRateIsEditedFromTheOrdersMenu() throws Exception {
        String id = api.createEntryStopOrder("1001", "1", 0.01, 0, 1.10520, 5, "android");
        Activity orders = openOrders();
        ListView list = (ListView) orders.findViewById(R.id.SimpleListView);
        Activity edit = modifyFirstOrder(orders);
        assertTrue(edit instanceof EditEntryOrderView);
        // The edit moves the rate to 1.10600, turns the stop on as a trailing stop of 15 and sets
        // the limit to 1.10800.
        type(edit, R.id.rate_edit, "1.10600");
        edit.findViewById(R.id.StopSwitch).performClick();
        edit.findViewById(R.id.trailing_stop_checkbox).performClick();
        type(edit, R.id.trailing_stop, "15");
        edit.findViewById(R.id.LimitSwitch).performClick();
        type(edit, R.id.limit_rate, "1.10800");
        server.setRate("1", 1.10010);
        App.waitFor("the rate", () -> api.getPairs().getPair("1").getSellRate() == 1.1001);
        edit.findViewById(R.id.Ok).performClick();

        App.waitFor("the new rate, stop and limit", () -> api.getOrders().getOrder(id).getRate() == 1.106 && attached(id).size() == 2);
        for (Order o : attached(id)) {
            // The stop is checked by its trail distance, 15, and the limit by its rate, 1.108.
            assertEquals(o.getOrderType() == 7 ? 15 : 1.108, o.getOrderType() == 7 ? o.getTrailDistance() : o.getRate(), 1e-9);
        }
        App.waitFor("the list", () -> "1.10600".equals(text(list.getChildAt(0), R.id.OrdRate)));

        // The stop's rate is saved so the second edit, which touches only the limit, can be shown
        // to leave it and its trail of 15 unchanged.
        Order stop = attached(id).stream().filter(o -> o.getOrderType() == 7).findFirst().get();
        double stopRate = stop.getRate();
        Activity again = modifyFirstOrder(orders); // the trailing stop is left as it is
        type(again, R.id.limit_rate, "1.10900");
        again.findViewById(R.id.Ok).performClick();
        App.waitFor("the new limit", () -> attached(id).stream().anyMatch(o -> o.getOrderType() == 8 && o.getRate() == 1.109));
        assertEquals(stopRate, api.getOrders().getOrder(stop.getID()).getRate(), 1e-9);
        assertEquals(15, api.getOrders().getOrder(stop.getID()).getTrailDistance(), 1e-9);
    }

    @Test
    public void entryOrderEditTellsAZeroAmountAndTheServersRefusal() throws Exception {
        String id = api.createEntryStopOrder("1001", "1", 0.01, 0, 1.10520, 5, "android");
        Activity edit = modifyFirstOrder(openOrders());

        // Zero lots are refused on the screen with a message, and the editor stays open.
        type(edit, R.id.lots, "0");
        edit.findViewById(R.id.Ok).performClick();
        assertEquals(edit.getString(R.string.Wrong_Lots_Negative), message());
        assertFalse(edit.isFinishing());

        // 150 lots pass the screen's own check, but the server refuses them, which shows as a
        // toast containing "out of range"; the order keeps 0.01 lots.
        type(edit, R.id.lots, "150");
        edit.findViewById(R.id.Ok).performClick();
        App.waitFor("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("out of range"));
        assertEquals(0.01, api.getOrders().getOrder(id).getLotCount(), 1e-9);
    }

    @Test
    public void orderIsRemovedFromItsDetails() throws Exception {
        String id = api.createEntryStopOrder("1001", "1", 0.01, 0, 1.10520, 5, "android");
        Activity orders = openOrders();
        ListView list = (ListView) orders.findViewById(R.id.SimpleListView);
        // Tapping the order opens its details, where Remove asks for confirmation before the order
        // goes.
        shadowOf(list).performItemClick(0);
        Activity details = App.next(orders);
        details.findViewById(R.id.RemoveOrder).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(details.getString(R.string.Remove_Order_Question), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The removal must reach both the server and the orders list, after which the details
        // screen finishes.
        App.waitFor("the removal", () -> api.getOrders().getOrder(id) == null && list.getAdapter().getCount() == 0);
        App.waitFor("the details to close", details::isFinishing);
    }

    // ------------------------------------------------------------ the checks MakeOrderView makes

    @Test
    public void marketOrderRefusesBadAmountsAndStopOrLimitOnTheWrongSide() throws Exception {
        row("EUR/USD").findViewById(R.id.ButtonAsk).performClick();
        Activity order = choose(rates, 0);
        // Each case gives lots, stop rate, limit rate and trailing stop, with null meaning
        // untouched, then the expected message; case 3 puts the stop above the bid 1.100000, case
        // 4 keeps a valid stop and puts the limit below the bid, and case 5 gives a negative
        // trail.
        String[][] cases = {
            {"0", null, null, null, order.getString(R.string.Wrong_Lots_Negative)},
            {"30000", null, null, null, order.getString(R.string.Wrong_Amount) + " 20000.00"},
            {"0.01", "1.10010", null, null, "The Stop rate may not be larger than 1.100000"},
            {"0.01", "1.09900", "1.09990", null, "The Limit rate may not be smaller than 1.100000"},
            {"0.01", "1.09900", "1.10100", "-1", "The trailing stop must be at least 0.000000"},
        };
        for (String[] c : cases) {
            type(order, R.id.AmountLayout, c[0]);
            if (c[1] != null) {
                ((CompoundButton) order.findViewById(R.id.StopSwitch)).setChecked(true);
                type(order, R.id.stop_rate, c[1]);
            }
            if (c[2] != null) {
                ((CompoundButton) order.findViewById(R.id.LimitSwitch)).setChecked(true);
                type(order, R.id.limit_rate, c[2]);
            }
            if (c[3] != null) {
                ((CompoundButton) order.findViewById(R.id.trailing_stop_checkbox)).setChecked(true);
                type(order, R.id.trailing_stop, c[3]);
            }
            order.findViewById(R.id.Ok).performClick();
            assertEquals(c[4], message());
            // Dismissing the box lets message read the next case's box.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        // After a second of idling no order or trade exists, so no case reached the server, and
        // the screen is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, api.getOrders().getCount() + api.getTrades().getCount());
        assertFalse(order.isFinishing());
    }

    @Test
    public void entryRateInsideTheMarketBandIsRefusedAndBelowItMakesAnEntryLimit() throws Exception {
        row("EUR/USD").findViewById(R.id.ButtonAsk).performClick();
        Activity order = choose(rates, 1);
        // 1.10010 lies inside the refused band named by the message, between 1.09990 and 1.10020.
        type(order, R.id.rate_edit, "1.10010");
        order.findViewById(R.id.Ok).performClick();
        assertEquals("The entry rate must be at least 1.10020 or at most 1.09990", message());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // 1.09900, below the band, makes a buy entry limit, type 3.
        type(order, R.id.rate_edit, "1.09900");
        order.findViewById(R.id.Ok).performClick();
        App.waitFor("the entry limit order", () -> api.getOrders().getCount() == 1);
        assertEquals(3, api.getOrders().getFirst().getOrderType());
        assertEquals(1.099, api.getOrders().getFirst().getRate(), 1e-9);
    }

    @Test
    public void defaultStopAndLimitDistancesComeFromTheSettings() throws Exception {
        // Trace: the distances 20 and 30 count steps of 0.0001 from the bid 1.10000, giving a stop
        // of 1.09800 and a limit of 1.10300.
        rates.getSharedPreferences(((AbstractActivity) rates).getSharedPrefKey(), 0).edit()
                .putFloat("_defaultStop", 20).putFloat("_defaultLimit", 30).commit();
        row("EUR/USD").findViewById(R.id.ButtonAsk).performClick();
        Activity order = choose(rates, 0);
        assertEquals("1.09800", text(order.findViewById(R.id.stop_rate), R.id.value));
        assertEquals("1.10300", text(order.findViewById(R.id.limit_rate), R.id.value));
    }

    private View row(String pair) {
        ListView list = (ListView) rates.findViewById(R.id.SimpleListView);
        // Only rows currently present as child views are searched, and a missing pair fails the
        // test.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (pair.equals(text(list.getChildAt(i), R.id.PairName))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + pair);
    }

    private Activity openOrders() {
        // The Orders menu item opens OrdersView, which is returned once its list has a row.
        shadowOf(rates).clickMenuItem(R.id.Orders);
        Activity orders = App.next(rates);
        assertTrue(orders instanceof OrdersView);
        ListView list = (ListView) orders.findViewById(R.id.SimpleListView);
        App.waitFor("the orders", () -> list.getChildCount() > 0);
        return orders;
    }

    /** Picks an item of the dialog the screen shows and returns the screen that it opens. */
    private static Activity choose(Activity from, int item) {
        // The click goes to the latest alert dialog, so a call must follow the tap that showed
        // that dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Activity next = App.next(from);
        // The order screen fills its fields from the bound service, so callers wait for it.
        App.waitFor("the order screen", () -> ((AbstractActivity) next).getService() != null);
        return next;
    }

    /** Types a value into a number box and presses Done on the keyboard. */
    private static void type(Activity activity, int box, String value) {
        // Each number box is a layout whose inner R.id.value field holds the text; Done makes the
        // box take the typed value, as a keyboard would.
        TextView field = (TextView) activity.findViewById(box).findViewById(R.id.value);
        field.setText(value);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String message() {
        // Reads the latest alert dialog, even one that has already been answered.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static int icon(View row) {
        // The icon is the left compound drawable of the pair name, compared by the resource id it
        // was made from.
        return shadowOf(((TextView) row.findViewById(R.id.PairName)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private Order entryOrder() {
        for (Enumeration<Order> e = api.getOrders().getEnumeration(); e.hasMoreElements();) {
            Order o = e.nextElement();
            // Types 2 and 3 are the entry stop and entry limit; the first one found is returned.
            if (o.getOrderType() == 2 || o.getOrderType() == 3) {
                return o;
            }
        }
        throw new AssertionError("no entry order");
    }

    /** The stop and limit orders attached to a trade or an entry order. */
    private List<Order> attached(String owner) {
        List<Order> res = new ArrayList<>();
        for (Enumeration<Order> e = api.getOrders().getEnumeration(); e.hasMoreElements();) {
            Order o = e.nextElement();
            // An entry order's stop and limit carry the entry's ID as their trade ID, so the same
            // lookup serves trades and entry orders.
            if (owner.equals(o.getTradeID()) && (o.getOrderType() == 7 || o.getOrderType() == 8)) {
                res.add(o);
            }
        }
        return res;
    }

    private static List<Candle> candles(CandleList list) {
        List<Candle> res = new ArrayList<>();
        // Copies the enumeration so ticks can be counted and indexed.
        for (Enumeration<?> e = list.getEnumeration(); e.hasMoreElements();) {
            res.add((Candle) e.nextElement());
        }
        return res;
    }

    private static Object field(Object owner, Class<?> cls, String name) {
        try {
            // Reflection errors become an AssertionError here, so the conditions passed to waitFor
            // can call this directly; cls must be the class that declares the field.
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

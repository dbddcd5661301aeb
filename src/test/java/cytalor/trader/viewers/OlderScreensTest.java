/*
 * Opens screens directly with Robolectric after signing in, since no other screen starts them, and
 * checks what they show and that their actions reach the server. Every test gets its own server
 * and session: signIn starts the server, pauses its rates and logs in, and stop logs out and stops
 * the server. The helper open builds an activity and waits for its bound service, text reads a
 * label, and field reads a private field by reflection to see when a chart has loaded its data.
 * The orders helper gathers the rates of the orders attached to one trade, keyed by order type.
 */
package cytalor.trader.viewers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cytalor.api.interfaces.Api;
import cytalor.api.interfaces.Order;
import cytalor.api.interfaces.Trade;
import cytalor.testutil.App;
import cytalor.trader.R;
import cytalor.trader.services.TraderService;
import cytalor.trader.viewers.account.AccountView;
import cytalor.trader.viewers.charts.ChartBar;
import cytalor.trader.viewers.charts.ChartLine;
import cytalor.trader.viewers.charts.ChartMenu;
import cytalor.trader.viewers.trade.LimitOrderView;
import cytalor.trader.viewers.trade.StopOrderView;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Job 31: the screens that nothing in the app starts, each opened by an intent after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    private StandInServer server;
    private TraderService service;
    private Api api;

    @Before
    public void signIn() throws Exception {
        server = StandInServer.start();
        server.pauseRates(true);
        service = App.service();
        App.login("act_test", "2000");
        api = service.getApi();
    }

    @After
    public void stop() throws Exception {
        // The finally stops the server even when logout throws.
        try {
            api.logout();
        } finally {
            server.stop();
        }
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup() takes the activity through create, start and resume, as a launch would.
        T a = Robolectric.buildActivity(screen).setup().get();
        // The screen's data comes from the service, so callers read it only after getService() is
        // no longer null.
        App.waitFor("the service", () -> ((AbstractActivity) a).getService() != null);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Class c must be the one that declares the field, because getDeclaredField does not search
     * superclasses; this is why the chart test passes the chart's superclass.
     */
    private static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void theAccountScreenShowsTheFirstAccountAndChangesItsDefaultAmount() {
        AccountView account = open(AccountView.class);
        // The account screen shows the first account, 1001, with a balance of $50,000.00, equity
        // equal to it, no open positions and 0% margin used.
        assertEquals(account.getString(R.string.Account) + " 1001 ", text(account, R.id.Header));
        assertEquals("$50,000.00", text(account, R.id.Ballance));
        assertEquals("$50,000.00", text(account, R.id.Equity));
        assertEquals("0", text(account, R.id.Open_Positions));
        assertEquals("0%", text(account, R.id.MarginPercent));

        // The default amount button opens a dialog; 2 lots are typed there and confirmed.
        account.findViewById(R.id.DAButton).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.ValueLots)).setText("2");
        d.findViewById(R.id.PosBtn).performClick();

        // Waits first for the server's value and then for the screen to show it, as "2.0 "
        // followed by more text.
        App.waitFor("the new default amount", () -> api.getAccounts().getAccount("1001").getDefaultAmount().getValue() == 2);
        App.waitFor("the screen", () -> text(account, R.id.DA).startsWith("2.0 "));
    }

    @Test
    public void theChartMenuLoadsATickLineOrACandleBarChartOfThePairChosen() throws Exception {
        ChartMenu menu = open(ChartMenu.class);
        Spinner pairs = (Spinner) menu.findViewById(R.id.PairName);
        Spinner intervals = (Spinner) menu.findViewById(R.id.IntervalType);
        assertEquals(api.getPairs().getCount(), pairs.getCount());
        // The interval spinner holds one item more than the server's chart intervals, with Tick at
        // position 0.
        assertEquals(api.getChartIntervals().getCount() + 1, intervals.getCount());
        assertEquals(menu.getString(R.string.Tick), intervals.getItemAtPosition(0));
        String pair = (String) pairs.getItemAtPosition(1);

        // Pair 1 with Tick chosen loads the tick line chart, ChartLine, whose labels show the pair
        // and Tick.
        pairs.setSelection(1);
        menu.findViewById(R.id.Load).performClick();
        Activity line = App.next(menu);
        assertTrue(line instanceof ChartLine);
        assertEquals(pair, text(line, R.id.PairName));
        assertEquals(menu.getString(R.string.Tick), text(line, R.id.GraphicksInfo));
        App.waitFor("the ticks", () -> {
            // Any reflection error is rethrown unchecked as an AssertionError.
            try {
                return field(line, ChartLine.class, "_chartCandleList") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Because Tick takes position 0, position 5 holds the fifth server interval, which gives
        // the one-hour candle bar chart, ChartBar.
        intervals.setSelection(5);
        menu.findViewById(R.id.Load).performClick();
        Activity bar = App.next(menu);
        assertTrue(bar instanceof ChartBar);
        assertEquals("1 " + menu.getString(R.string.Hour), text(bar, R.id.GraphicksInfo));
        // The bar chart is the first child of the layout; its candle list is declared in its
        // superclass, hence getSuperclass.
        Object chart = ((ViewGroup) bar.findViewById(R.id.LinearLayout)).getChildAt(0);
        App.waitFor("the candles", () -> {
            try {
                return field(chart, chart.getClass().getSuperclass(), "_candleList") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void theStopAndLimitScreensShowTheChosenTradeAndPlaceTheirOrder() throws Exception {
        // A buy of 0.1 lots on account 1001 is opened and made the current trade, which the stop
        // and limit screens read when they open.
        api.createInitOrder("1001", "1", 0.1, 0, 5, "test");
        App.waitFor("the trade", () -> api.getTrades().getCount() == 1);
        Trade trade = api.getTrades().getFirst();
        service.setCurrentTrade(trade);

        StopOrderView stop = open(StopOrderView.class);
        assertEquals(stop.getString(R.string.Pos) + ".: " + trade.getID(), text(stop, R.id.TradeID));
        assertEquals(stop.getString(R.string.Acc) + ".: 1001", text(stop, R.id.AccountID));
        assertEquals(stop.getString(R.string.Inst) + ".: EUR/USD", text(stop, R.id.PairName));
        assertEquals(stop.getString(R.string.B_S) + ":  " + stop.getString(R.string.Buy), text(stop, R.id.BuySell));
        assertEquals("Lots: 0.1", text(stop, R.id.LotCount));
        // For this buy the stop screen asks for a price at or below its bound, and the limit
        // screen below asks for one at or above.
        assertTrue(text(stop, R.id.PriceLimit).startsWith(stop.getString(R.string.Your_price) + " <= "));
        place(stop, "1.09000");

        LimitOrderView limit = open(LimitOrderView.class);
        assertTrue(text(limit, R.id.PriceLimit).startsWith(limit.getString(R.string.Your_price) + " >= "));
        place(limit, "1.11000");

        // Stop and limit land as orders of types 7 and 8 on the trade, at 1.09 and 1.11.
        App.waitFor("both orders", () -> orders(trade).size() == 2);
        assertEquals(1.09, orders(trade).get(7), 1e-9);
        assertEquals(1.11, orders(trade).get(8), 1e-9);
        // The latest toast confirms the limit order together with its numeric id.
        App.waitFor("the confirmation", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches(
                "Limit " + limit.getString(R.string.Order) + ": \\d+ " + limit.getString(R.string.was_successfully_created)));
    }

    private static void place(Activity screen, String price) {
        ((EditText) screen.findViewById(R.id.Price)).setText(price);
        screen.findViewById(R.id.OK).performClick();
        // Idling the main looper runs the work the click posted before the next screen is opened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rates of the orders on the trade by order type (7 stop, 8 limit). */
    private Map<Integer, Double> orders(Trade trade) {
        // If one order type occurs twice, the map keeps the rate of the later one in the
        // enumeration.
        Map<Integer, Double> m = new HashMap<Integer, Double>();
        for (Enumeration<Order> e = api.getOrders().getEnumeration(); e.hasMoreElements();) {
            Order o = e.nextElement();
            if (trade.getID().equals(o.getTradeID())) {
                m.put(o.getOrderType(), o.getRate());
            }
        }
        return m;
    }
}

/*
 * Tests drive the settings screen before sign-in, where only the proxy settings show, and after
 * it, where the trading defaults show. The tests check the values the screen shows and keeps in
 * SharedPreferences, and their effect on other screens: stop and limit on a new market order,
 * requotes under a zero trader range, and the decimals of the account balance. The helpers enter
 * and setProxy open a row's dialog, fill it, confirm with the neutral button and idle the main
 * looper. A proxy change after sign-in asks to reconnect, signs out and returns to LoginPanel,
 * also when the connection is already gone.
 */
package cytalor.trader.viewers.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cytalor.api.interfaces.Api;
import cytalor.testutil.App;
import cytalor.testutil.AppTest;
import cytalor.trader.LoginPanel;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivity;
import cytalor.trader.viewers.account.AccountView;
import cytalor.trader.viewers.create_order.MakeOrderView;
import cytalor.trader.viewers.pairs.DealingRatesView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Job 28: the settings screen, before and after sign-in, and the screens that read its values. */
public class SettingsViewTest extends AppTest {

    /**
     * Set by the sign-in helpers and replaced on each new sign-in, so the checks use the current
     * session's API.
     */
    private Api api;

    private Activity signInAndOpenSettings() throws Exception {
        App.service();
        Activity rates = App.login("act_test", "2000");
        api = ((AbstractActivity) rates).getService().getApi();
        App.pickMenuItem(rates, R.id.Settings);
        return App.next(rates);
    }

    /** Types a value into the dialog that a settings row opens and confirms it. */
    private static void enter(Activity settings, int row, String value) {
        settings.findViewById(row).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(value);
        d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idling runs the UI work the confirmation posts, so the row's shown value is updated
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the proxy dialog, fills it and confirms it. */
    private static void setProxy(Activity settings, boolean use, String address, String port) {
        settings.findViewById(R.id.proxy_settings).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) d.findViewById(R.id.useProxy)).setChecked(use);
        ((TextView) d.findViewById(R.id.proxyAddress)).setText(address);
        ((TextView) d.findViewById(R.id.proxyPort)).setText(port);
        d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void beforeLoginTheLoginMenuOpensOnlyTheProxySettingsWhichTheLoginPanelKeeps() throws Exception {
        App.service();
        Activity login = App.launch();
        App.pickMenuItem(login, R.id.Settings);
        Activity settings = App.next(login);
        assertTrue(settings instanceof SettingsView);
        // Before sign-in the application settings are hidden and only the proxy row remains.
        assertEquals(View.GONE, settings.findViewById(R.id.appSettings).getVisibility());
        assertEquals(settings.getString(R.string.Off), text(settings, R.id.Proxy_Settings_Value));

        setProxy(settings, true, "proxy.example", "3128");

        assertEquals(settings.getString(R.string.On) + ", proxy.example:3128", text(settings, R.id.Proxy_Settings_Value));
        // The proxy goes to the login panel's preferences file, the port stored as an int.
        SharedPreferences prefs = settings.getSharedPreferences("ICTSTraderPrefsFile_LoginPanel", 0);
        assertTrue(prefs.getBoolean("useProxy", false));
        assertEquals("proxy.example", prefs.getString("proxyAddress", ""));
        assertEquals(3128, prefs.getInt("proxyPort", -1));
        // Before sign-in a proxy change does not close the settings screen.
        assertFalse(settings.isFinishing());

        // the login screen signs in through the proxy, which cannot be reached, then directly
        assertNull(signInFrom(login));
        // The settings screen is still open, so the proxy can be turned off on it again.
        setProxy(settings, false, "proxy.example", "3128");
        assertTrue(signInFrom(login) instanceof DealingRatesView);
    }

    /** Signs in on the login screen; the screen it opens, or null when it shows an error instead. */
    private Activity signInFrom(Activity login) {
        App.selectEntry(login);
        ((TextView) login.findViewById(R.id.login)).setText("act_test");
        ((TextView) login.findViewById(R.id.password)).setText("2000");
        // Clears earlier dialogs, so that only a dialog from this attempt can end the wait.
        ShadowAlertDialog.reset();
        login.findViewById(R.id.OK).performClick();
        // A started screen or a plain AlertDialog ends the wait; ProgressDialog is an AlertDialog
        // subclass and is excluded; && binds tighter than ||.
        App.waitFor("the sign-in", () -> shadowOf(login).peekNextStartedActivity() != null
                || ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        if (shadowOf(login).peekNextStartedActivity() == null) {
            return null;
        }
        Activity next = App.next(login);
        api = ((AbstractActivity) next).getService().getApi();
        return next;
    }

    @Test
    public void afterLoginTheTradingDefaultsAreShownCheckedAndKeptForTheUser() throws Exception {
        Activity settings = signInAndOpenSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.appSettings).getVisibility());
        // Under the default rules the two-decimal row is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.Use_Two_Decimals).getVisibility());
        // Before any change the trader range shows 5 pips.
        assertEquals("5 pips", text(settings, R.id.Traders_Range_Value));

        enter(settings, R.id.Traders_Range, "1");
        enter(settings, R.id.Default_Stop, "30");
        enter(settings, R.id.Default_Limit, "80");
        enter(settings, R.id.Show_History, "5");
        settings.findViewById(R.id.Sort_Orders).performClick();
        // SORT_BY_CHRONOLOGICALLY is kept in the preferences as 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(SettingsView.SORT_BY_CHRONOLOGICALLY);
        // 0 lies outside 1 to 999, so a toast refuses it and the stop stays at 30.
        enter(settings, R.id.Default_Stop, "0");

        assertEquals(String.format(settings.getString(R.string.Value_must_be_between), "1", "999"), ShadowToast.getTextOfLatestToast());
        // One pip is shown in the singular.
        assertEquals("1 pip", text(settings, R.id.Traders_Range_Value));
        assertEquals("30 pips", text(settings, R.id.Default_Stop_Value));
        assertEquals("80 pips", text(settings, R.id.Default_Limit_Value));
        assertEquals("Last 5 " + settings.getString(R.string.Closed) + " " + settings.getString(R.string.positions), text(settings, R.id.Show_History_Value));
        assertEquals(settings.getString(R.string.Chronologically), text(settings, R.id.Sort_Orders_Value));
        // Trading defaults go to a separate preferences file; ranges and stop and limit are kept
        // as floats, the count and sort order as ints.
        SharedPreferences prefs = settings.getSharedPreferences("ICTSTraderPrefsFile_Settings_11", 0);
        assertEquals(1f, prefs.getFloat("_tradersRange", 0), 0);
        assertEquals(30f, prefs.getFloat("_defaultStop", 0), 0);
        assertEquals(80f, prefs.getFloat("_defaultLimit", 0), 0);
        assertEquals(5, prefs.getInt("_historyCount", 0));
        assertEquals(1, prefs.getInt("_sortOrders", 0));
    }

    @Test
    public void theDefaultStopAndLimitAreWhereANewMarketOrderPutsThem() throws Exception {
        Activity settings = signInAndOpenSettings();
        enter(settings, R.id.Default_Stop, "30");
        enter(settings, R.id.Default_Limit, "80");
        Activity order = buyEurUsd(settings);

        double bid = api.getPairs().getPair("1").getSellRate();
        // With a pip of 0.0001, a bid of 1.10000 puts the stop 30 pips below at 1.09700 and the
        // limit 80 pips above at 1.10800.
        assertEquals(bid - 0.0030, value(order, R.id.stop_rate), 1e-9);
        assertEquals(bid + 0.0080, value(order, R.id.limit_rate), 1e-9);
    }

    /** Goes back to the rates and opens a market order to buy EUR/USD, as a person does. */
    private static Activity buyEurUsd(Activity settings) {
        App.pickMenuItem(settings, R.id.DealingRates);
        Activity rates = App.next(settings);
        ListView list = (ListView) rates.findViewById(R.id.SimpleListView);
        App.waitFor("the rates", () -> list.getChildCount() > 0);
        // The first row's ask button is taken as EUR/USD, and dialog item 0 as the market order.
        list.getChildAt(0).findViewById(R.id.ButtonAsk).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Activity order = App.next(rates);
        // Fields are read only once the order screen has its service.
        App.waitFor("the order screen", () -> ((AbstractActivity) order).getService() != null);
        assertTrue(order instanceof MakeOrderView);
        return order;
    }

    @Test
    public void withATraderRangeOfNoPipsABuyAtAPriceThatHasMovedIsRequoted() throws Exception {
        Activity settings = signInAndOpenSettings();
        // A range of 0 pips allows no movement between the price shown and the price dealt.
        enter(settings, R.id.Traders_Range, "0");
        Activity order = buyEurUsd(settings);
        // The rate moves after the order screen has shown its price, so the buy goes in at a price
        // that no longer holds.
        server.setRateQuietly("1", 1.10010);
        order.findViewById(R.id.Ok).performClick();

        // The test waits for one order of type 10 and checks that no trade opened.
        App.waitFor("the requote", () -> api.getOrders().getCount() == 1 && api.getOrders().getFirst().getOrderType() == 10);
        assertEquals(0, api.getTrades().getCount());
    }

    private static double value(Activity a, int box) {
        // Each box holds its own value TextView, which is read and parsed.
        return Double.parseDouble(((TextView) a.findViewById(box).findViewById(R.id.value)).getText().toString());
    }

    @Test
    public void rowsFollowTheRulesAndTwoDecimalsShortenTheAmountsShown() throws Exception {
        // Rules are set before sign-in, so the session starts with them.
        server.setRule("USE_TRADER_RANGE", "No");
        server.setRule("CRNCY_DECIMAL_DIGITS", "4");
        Activity settings = signInAndOpenSettings();
        // Without the trader range rule the row is hidden by a height of 0, not by its visibility.
        assertEquals(0, settings.findViewById(R.id.Traders_Range).getLayoutParams().height);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.Use_Two_Decimals).getVisibility());
        // Four currency digits show the balance with four decimals.
        assertEquals("$50,000.0000", balance());

        ((CheckBox) settings.findViewById(R.id.useTwo_DecimalsChk)).performClick();

        // The box stores its state in the preferences and the balance drops to two decimals.
        assertTrue(settings.getSharedPreferences("ICTSTraderPrefsFile_Settings_11", 0).getBoolean("_useTwoDecimals", false));
        assertEquals("$50,000.00", balance());
    }

    /** The balance that the account screen shows for the first account. */
    private static String balance() {
        // A new AccountView is built on each call, so it formats the balance with the settings in
        // force at that moment.
        Activity account = Robolectric.buildActivity(AccountView.class).setup().get();
        App.waitFor("the account", () -> ((AbstractActivity) account).getService() != null);
        return text(account, R.id.Ballance);
    }

    @Test
    public void aProxyChangedAfterLoginSignsOutAndReturnsToTheLoginScreen() throws Exception {
        Activity settings = signInAndOpenSettings();
        setProxy(settings, true, "proxy.example", "3128");

        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // After sign-in a proxy change asks first, with the Network_settings_changed message.
        assertEquals(settings.getString(R.string.Network_settings_changed), shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginPanel.class.getName(), next.getComponent().getClassName());
        // The login screen is started with exit set to "no" and FLAG_ACTIVITY_CLEAR_TOP; the API
        // status is 0 and the settings screen finishes.
        assertEquals("no", next.getStringExtra("exit"));
        assertNotEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals(0, api.getStatus());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aReconnectConfirmedOnceTheConnectionIsGoneStillReturnsToTheLoginScreen() throws Exception {
        Activity settings = signInAndOpenSettings();
        setProxy(settings, true, "proxy.example", "3128");
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // the servers go away while the question is open; back on the screen the app signs out
        server.stop();
        App.waitFor("the lost connection", () -> api.getStatus() != 1);
        // A pause and resume of the settings screen makes the app sign out, bringing the status to
        // 0.
        new Instrumentation().callActivityOnPause(settings);
        new Instrumentation().callActivityOnResume(settings);
        assertEquals(0, api.getStatus());

        // Confirming then still leads to the login screen.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginPanel.class.getName(), next.getComponent().getClassName());
        assertEquals("no", next.getStringExtra("exit"));
        assertTrue(settings.isFinishing());
        // A new server is started because this test stopped the one it began with.
        server = StandInServer.start();
    }
}

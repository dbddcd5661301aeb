/*
 * Checks the navigation shared by the screens after signing in through AppTest's fresh server,
 * with rates held still. It covers the top bar's server clock and connection icon, the main menu
 * dialog's ten entries and what opening one does to the screen beneath, options items that server
 * rules switch off, Exit, and a lost connection. Each test calls signIn first, because it fills
 * the service and api fields the other steps read. The helpers act as a tap would, then idle the
 * main looper, so posted work such as dialogs and started activities has run before the
 * assertions.
 */
package cytalor.trader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cytalor.api.interfaces.Api;
import cytalor.testutil.App;
import cytalor.testutil.AppTest;
import cytalor.trader.services.TraderService;
import cytalor.trader.viewers.AbstractActivity;
import cytalor.trader.viewers.instruments.InstrumentsView;
import cytalor.trader.viewers.pairs.DealingRatesView;
import cytalor.trader.viewers.settings.SettingsView;

import com.android.internal.view.menu.MenuBuilder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Job 30: the main menu, the options menu, server time and connection status, Exit and a lost connection. */
public class NavigationTest extends AppTest {

    private TraderService service;
    private Api api;

    /**
     * api is taken from the service after login returns and is kept for the status checks.
     */
    private Activity signIn() throws Exception {
        service = App.service();
        Activity rates = App.login("act_test", "2000");
        api = service.getApi();
        return rates;
    }

    /**
     * Gives the resource id the status icon's drawable was created from, so it can be compared
     * with R.drawable ids.
     */
    private static int icon(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.StatusIcon)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Checks the latest alert's message and presses its positive button. It then idles the main
     * looper so the button's action, such as starting another screen, has run before the caller
     * asserts.
     */
    private static void confirm(String message) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMenuButtonListsTheScreensAndOpensTheOneChosenWhileTheBarShowsTimeAndStatus() throws Exception {
        Activity rates = signIn();
        // Three seconds of main-looper time pass before the bar's clock and icon are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String time = ((TextView) rates.findViewById(R.id.ServerTIme)).getText().toString();
        // A 12-hour clock with AM or PM is expected, for example 09:05 PM.
        assertTrue(time, time.matches("\\d\\d:\\d\\d [AP]M"));
        assertEquals(R.drawable.connect, icon(rates));

        MainMenuDialog menu = openMainMenu(rates);
        ExpandableListAdapter items = ((ExpandableListView) menu.findViewById(R.id.List)).getExpandableListAdapter();
        int[] expected = {R.string.rates, R.string.Accounts, R.string.orders, R.string.positions, R.string.history,
                R.string.instruments, R.string.charts, R.string.BinaryBets, R.string.settings, R.string.news};
        // Ten groups, in the same order as the expected array.
        assertEquals(expected.length, items.getGroupCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(rates.getString(expected[i]), name(menu, i));
        }

        Activity settings = choose(rates, R.string.settings);
        assertTrue(settings instanceof SettingsView);
        assertFalse(menu.isShowing());
        // the rates stay beneath; a screen that may close with its branch closes
        assertFalse(rates.isFinishing());
        assertTrue(choose(settings, R.string.instruments) instanceof InstrumentsView);
        assertTrue(settings.isFinishing());
    }

    /**
     * The idle lets the click's posted work show the dialog before it is fetched from the
     * activity.
     */
    private static MainMenuDialog openMainMenu(Activity from) {
        from.findViewById(R.id.menu_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainMenuDialog menu = ((AbstractActivity) from).getMainMenuDialog();
        assertTrue(menu.isShowing());
        return menu;
    }

    /**
     * The group's row is built from the adapter rather than read from the list's children, so the
     * name can be read whether or not the row is laid out.
     */
    private static String name(MainMenuDialog menu, int group) {
        ExpandableListView list = (ExpandableListView) menu.findViewById(R.id.List);
        View row = list.getExpandableListAdapter().getGroupView(group, false, null, list);
        return ((TextView) row.findViewById(R.id.text)).getText().toString();
    }

    /** Opens the main menu with the menu button and taps the screen of that name. */
    private static Activity choose(Activity from, int nameRes) {
        // The group is found by its shown text and selected so its row is in view. The click then
        // goes to the child at i minus the first visible position, because getChildAt counts only
        // visible rows: for group 8 with first visible 3, child 5 is clicked. The activity the
        // click started is returned.
        MainMenuDialog menu = openMainMenu(from);
        ExpandableListView list = (ExpandableListView) menu.findViewById(R.id.List);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            if (from.getString(nameRes).equals(name(menu, i))) {
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                return App.next(from);
            }
        }
        // Reached only when no group's name matches.
        throw new AssertionError("no menu entry " + from.getString(nameRes));
    }

    @Test
    public void screensTheRulesSwitchOffAreLeftOutOfTheOptionsMenu() throws Exception {
        // The rules are set before signIn so the session starts with them.
        server.setRule("instrument_subscription", "No");
        server.setRule("binary_options_enabled", "No");
        server.setRule("news_access_mode", "nobody");
        Activity rates = signIn();
        // A MenuBuilder takes the place of the menu the system would create, so the activity's own
        // create and prepare callbacks fill and prune it.
        Menu menu = new MenuBuilder(rates);
        rates.onCreateOptionsMenu(menu);
        assertTrue(rates.onPrepareOptionsMenu(menu));
        // Switched-off items are absent from the menu, not just hidden, while Settings stays.
        assertNull(menu.findItem(R.id.Instruments));
        assertNull(menu.findItem(R.id.BinaryOptions));
        assertNull(menu.findItem(R.id.News));
        assertNotNull(menu.findItem(R.id.Settings));
    }

    @Test
    public void exitSignsOutAndTheLoginScreenClosesToo() throws Exception {
        Activity rates = signIn();
        App.pickMenuItem(rates, R.id.Exit_App);
        confirm(rates.getString(R.string.Exit_Question));

        // Status is 0 at once after confirming. The server's session count is waited for because
        // the sign-out reaches it later.
        assertEquals(0, api.getStatus());
        App.waitFor("the sign-out at the server", () -> server.sessionCount() == 0);
        // peek leaves the intent queued, so App.next below can still start it.
        Intent next = shadowOf(rates).peekNextStartedActivity();
        assertEquals("yes", next.getStringExtra("exit"));
        // The CLEAR_TOP flag with exit set to yes brings back the login screen beneath, which then
        // finishes itself.
        assertNotEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Activity login = App.next(rates);
        assertTrue(login instanceof LoginPanel);
        assertTrue(login.isFinishing());
    }

    @Test
    public void aConnectionThatStaysLostAsksToSignInAgainAndTheLoginScreenSignsInAnew() throws Exception {
        Activity rates = signIn();
        // A push stream that ends while the servers stay is taken up again without a word.
        ShadowAlertDialog.reset();
        // Dialogs were cleared just above, so the null check after the wait counts only dialogs
        // raised since the stream dropped.
        server.dropPushStreams();
        // The market goes on ticking: a rate pushed before the new stream is open would be lost.
        App.waitFor("the rates again", () -> {
            // Each round pushes 1.104 and then 1.105, so the sell rate changes every round. Any
            // round pushed after the new stream opens lands as 1.105.
            server.setRate("1", 1.104);
            server.setRate("1", 1.105);
            return api.getStatus() == 1 && api.getPairs().getPair("1").getSellRate() == 1.105;
        });
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Instrumentation calls the pause and resume callbacks straight on the same activity,
        // without a controller.
        Instrumentation screen = new Instrumentation();
        // The person leaves the app; the trading servers go away and the push stream ends.
        screen.callActivityOnPause(rates);
        server.stop();
        // Any status other than 1 counts as lost.
        App.waitFor("the lost connection", () -> api.getStatus() != 1);

        // After the resume the icon shows disconnect and the re-login alert is confirmed.
        screen.callActivityOnResume(rates);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.disconnect, icon(rates));
        confirm(rates.getString(R.string.Conection_lost_Please_re_login));

        Intent next = shadowOf(rates).peekNextStartedActivity();
        assertEquals(LoginPanel.class.getName(), next.getComponent().getClassName());
        // Unlike Exit, no exit extra is sent, so the login screen stays open for a new sign-in.
        assertNull(next.getStringExtra("exit"));
        assertEquals(0, api.getStatus());
        // A new server starts before the login screen does, so the second sign-in reaches it;
        // AppTest's teardown stops this one through the same field.
        server = StandInServer.start();
        Activity login = App.next(rates);
        assertTrue(login instanceof LoginPanel);
        App.selectEntry(login);
        ((TextView) login.findViewById(R.id.login)).setText("act_test");
        ((TextView) login.findViewById(R.id.password)).setText("2000");
        login.findViewById(R.id.OK).performClick();
        App.waitFor("the screen after sign-in", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(App.next(login) instanceof DealingRatesView);
        // After the new sign-in the service no longer reports the connection lost.
        assertFalse(service.isConnectionLost());
    }
}

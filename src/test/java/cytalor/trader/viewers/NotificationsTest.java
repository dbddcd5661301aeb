/*
 * Checks how messages pushed by the server reach the user: as alert boxes while a screen is in
 * front, or as a status-bar notification whose intent opens the Messages screen,
 * NotificationsView. Each test signs in through App.login, makes the server push a text or move a
 * rate, then waits with App.waitFor, since pushes arrive asynchronously. The helpers read the
 * posted notification and answer the next alert box, and box closes it so that a later wait sees a
 * new dialog.
 */
package cytalor.trader.viewers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cytalor.api.TraderApi;
import cytalor.api.exceptions.ApiServerException;
import cytalor.api.interfaces.Api;
import cytalor.testutil.App;
import cytalor.testutil.AppTest;
import cytalor.trader.R;
import cytalor.trader.services.TraderService;
import cytalor.trader.viewers.accounts.AccountsGallery;
import cytalor.trader.viewers.notifications.NotificationsView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 24: messages from the server as boxes or as notifications, the Messages screen and Clear all. */
public class NotificationsTest extends AppTest {

    /**
     * Looks up the notification the app posted under the id R.drawable.wl_small_logo; it is null
     * while none is posted, which lets the tests both wait for it and see it removed.
     */
    private static Notification notification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(R.drawable.wl_small_logo);
    }

    /** The text of the message box that the screen shows next, which is then closed. */
    private static String box(String what) {
        // Waits for a dialog that is showing, not just the latest one, because an answered box
        // stays the latest until the next one opens.
        App.waitFor(what, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        String text = shadowOf(box).getMessage().toString();
        // Pressing the positive button closes the box, so the next call waits for a new one
        // instead of rereading this one.
        box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return text;
    }

    @Test
    public void aTextMessageWaitsAsANotificationThatOpensMessagesWhereClearAllDeletesIt() throws Exception {
        TraderService service = App.service();
        Activity rates = App.login("act_test", "2000");
        String id = server.pushText("act_test", "Dealer", "Markets close early today.");
        App.waitFor("the notification", () -> notification() != null);
        assertEquals("Markets close early today.", notification().tickerText.toString());

        // Sending the content intent is what a tap on the notification does; App.next then returns
        // the screen it started.
        notification().contentIntent.send();
        NotificationsView messages = (NotificationsView) App.next(rates);
        ListView list = (ListView) messages.findViewById(R.id.SimpleListView);
        assertEquals("Markets close early today.",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.MsgText)).getText().toString());

        // Clear all first asks for confirmation; box answers yes, after which the service's list
        // empties, the screen finishes and a toast confirms.
        messages.findViewById(R.id.ClearAllBtn).performClick();
        assertEquals(messages.getString(R.string.Clear_Messages), box("the question"));
        App.waitFor("the messages cleared", () -> service.getNotifications().isEmpty() && messages.isFinishing()
                && messages.getString(R.string.All_Messages_Cleared).equals(ShadowToast.getTextOfLatestToast()));
        // Clearing also takes the notification off the status bar.
        assertNull(notification());
        // The server refuses to delete the message a second time, with error code 20271, which
        // shows that the clear reached the server and not only the app's list.
        ApiServerException gone = assertThrows(ApiServerException.class, () -> service.getApi().deleteMessage(id));
        assertEquals(20271, gone.getErrorCode());
    }

    @Test
    public void equityWarningMarginCallItsEndAndLogonElsewhereShowAsMessageBoxes() throws Exception {
        TraderService service = App.service();
        App.login("act_test", "2000");
        // 4 lots of EUR/USD bought at 1.10020 on account 1002 (balance 5,000): 4,000 used margin
        final Api api = service.getApi();
        api.createInitOrder("1002", "1", 4, 0, -1, "t");
        App.waitFor("the trade", () -> api.getTrades().getCount() == 1);

        // Trace, valuing the buy at the set rate with a lot of 100,000 units: the loss is (1.10020
        // - 1.0990) × 400,000 = 480, leaving equity 4,520, which is 113% of the 4,000 margin; at
        // 1.0970 the loss is 1,280 and equity 3,720 falls below the margin, bringing the call; at
        // 1.1000 equity is 4,920 and the call ends.
        server.setRate("1", 1.0990);
        assertEquals(service.getString(R.string.Equity_Warning, "1002", "113%"), box("the equity warning"));
        server.setRate("1", 1.0970);
        String call = box("the margin call");
        // The margin-call box starts with the account line and ends with MC_MSG_Y1; the box for
        // its end ends with MC_MSG_N1.
        assertTrue(call, call.startsWith(service.getString(R.string.Account) + ":1002\n"));
        assertTrue(call, call.endsWith(": " + service.getString(R.string.MC_MSG_Y1)));
        server.setRate("1", 1.1000);
        assertTrue(box("the end of the margin call").endsWith(": " + service.getString(R.string.MC_MSG_N1)));

        // A second session signing in to the same account makes the server tell the first one of
        // the duplicate logon, naming the other side's address.
        TraderApi other = new TraderApi();
        other.login("test.11", "act_test", "2000", "");
        assertEquals(service.getString(R.string.Duplicate_Logon) + " 127.0.0.1", box("logon elsewhere"));
        other.logout();
    }

    @Test
    public void aMarginCallWhileTheAppIsAwayWaitsInMessagesWhereItOpensItsAccount() throws Exception {
        TraderService service = App.service();
        Activity rates = App.login("act_test", "2000");
        final Api api = service.getApi();
        api.createInitOrder("1002", "1", 4, 0, -1, "t");
        App.waitFor("the trade", () -> api.getTrades().getCount() == 1);
        // the app goes to the background
        new Instrumentation().callActivityOnPause(rates);

        // With the screen paused the margin call is not shown as a box, so the test waits for a
        // notification of type "mc_levels" in the service's list.
        server.setRate("1", 1.0970);
        App.waitFor("the margin call among the notifications",
                () -> service.getNotifications().stream().anyMatch(m -> "mc_levels".equals(m.getType())));
        notification().contentIntent.send();
        NotificationsView messages = (NotificationsView) App.next(rates);
        ListView list = (ListView) messages.findViewById(R.id.SimpleListView);
        // Tapping the margin-call row opens AccountsGallery on the account the call is about,
        // 1002, as both the service's current account and the gallery's selection.
        list.getAdapter().getView(0, null, list).performClick();
        AccountsGallery account = (AccountsGallery) App.next(messages);
        server.setRate("1", 1.0980); // the rate feed, stopped while the app was away, runs again
        // Waits until the new rate has reached the client before checking the account.
        App.waitFor("the new rate", () -> api.getPairs().getPair("1").getSellRate() == 1.098);
        assertEquals("1002", service.getCurrentAccount().getID());
        assertEquals("1002", account.getSelectedItemId());
    }
}

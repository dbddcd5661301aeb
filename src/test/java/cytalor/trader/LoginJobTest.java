/*
 * Signs in through the login screen, against a fresh server started for each test, and checks what
 * follows. The cases are the rates screen with its pairs, a wrong password shown in a dialog, a
 * failed sign-in followed by a successful retry, and the forgotten-password request. Each test
 * takes its TraderService from App.service. In these checks the service's API status reads 1 when
 * signed in and 0 when signed out. Teardown logs out only when the status is not 0, then stops the
 * server.
 */
package cytalor.trader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cytalor.testutil.App;
import cytalor.trader.services.TraderService;
import cytalor.trader.viewers.pairs.DealingRatesView;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The login job through LoginPanel against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    private StandInServer server;
    private TraderService service;

    @Before
    public void start() {
        server = StandInServer.start();
        service = App.service();
    }

    @After
    public void stop() throws Exception {
        if (service.getApi().getStatus() != 0) {
            service.getApi().logout();
        }
        // The field may hold a server started again in the retry test, so the instance running at
        // the end is the one stopped.
        server.stop();
    }

    @Test
    public void signsInFromTheEntryListAndShowsTheRates() throws Exception {
        Activity rates = App.login("act_test", "2000");

        assertTrue(rates instanceof DealingRatesView);
        assertEquals(1, service.getApi().getStatus());
        assertTrue(service.isWasOnline());
        ListView list = (ListView) rates.findViewById(R.id.SimpleListView);
        // The row count is waited on until it equals the API's pair count, so the 4 below counts
        // every pair and not a list still filling.
        App.waitFor("the pairs", () -> list.getCount() == service.getApi().getPairs().getCount());
        assertEquals(4, list.getCount());
    }

    @Test
    public void showsAWrongPasswordOnTheLoginScreen() throws Exception {
        Activity login = App.launch();
        App.selectEntry(login);
        Spinner schema = (Spinner) login.findViewById(R.id.schema);
        // After selectEntry the schema spinner offers two choices.
        assertEquals(2, schema.getCount());
        ((TextView) login.findViewById(R.id.login)).setText("act_test");
        ((TextView) login.findViewById(R.id.password)).setText("2001");

        login.findViewById(R.id.OK).performClick();

        String error = login.getString(R.string.Wrong_Login_Password);
        // The alert appears after the click, so its message is polled until it equals the
        // wrong-password text.
        App.waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && error.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(0, service.getApi().getStatus());
        // No next activity was started, so the login screen stays in front.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aFailedSignInAfterAnEarlierOneLeavesTheAppSignedOutToSignInAgain() throws Exception {
        App.login("act_test", "2000");
        service.getApi().logout();
        Activity login = App.launch();
        App.selectEntry(login);
        ((TextView) login.findViewById(R.id.login)).setText("act_test");
        ((TextView) login.findViewById(R.id.password)).setText("2000");
        // The server is stopped after the form is filled, so the click fails with the general
        // login error rather than the wrong-password one.
        server.stop();

        login.findViewById(R.id.OK).performClick();
        String error = login.getString(R.string.Login_Error);
        App.waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && error.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Status 0 after the failure leaves the app signed out, so the second click signs in from
        // scratch.
        assertEquals(0, service.getApi().getStatus());

        // A new server comes up under the same filled form; the second click must then start the
        // next screen.
        server = StandInServer.start();
        login.findViewById(R.id.OK).performClick();
        App.waitFor("the rates", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(1, service.getApi().getStatus());
    }

    @Test
    public void sendsAForgottenPassword() throws Exception {
        Activity login = App.launch();
        App.selectEntry(login);
        ((TextView) login.findViewById(R.id.login)).setText("act_test");

        // A known login gets the Password_Sent toast.
        login.findViewById(R.id.Forgot).performClick();
        App.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.Password_Sent), ShadowToast.getTextOfLatestToast());

        ((TextView) login.findViewById(R.id.login)).setText("nobody");
        login.findViewById(R.id.Forgot).performClick();
        // The earlier toast is still the latest until the new one arrives, so the wait compares
        // the text itself. An unknown login gets the resend-error toast.
        App.waitFor("the answer", () -> login.getString(R.string.Paassword_Resend_Error).equals(ShadowToast.getTextOfLatestToast()));
    }
}

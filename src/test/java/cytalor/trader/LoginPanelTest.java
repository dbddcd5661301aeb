/*
 * Opens the launcher screen and checks that it is LoginPanel, with its title and its sign-in
 * button text. It then presses sign-in with only a password filled in. The alert asking for a user
 * name must be showing. No server is started in this test, and the alert is read straight after
 * the click, with no wait.
 */
package cytalor.trader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cytalor.testutil.App;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginPanelTest {

    @Test
    public void launcherOpensTheLoginScreenWhichRefusesAnEmptyUserName() throws Exception {
        App.service();
        Activity activity = App.launch();
        assertTrue(activity instanceof LoginPanel);
        assertEquals(activity.getString(R.string.Login_Panel), ((TextView) activity.findViewById(R.id.CustomTitle)).getText().toString());
        assertEquals(activity.getString(R.string.Sign_In), ((Button) activity.findViewById(R.id.OK)).getText().toString());
        ((TextView) activity.findViewById(R.id.password)).setText("2000");

        activity.findViewById(R.id.OK).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.Enter_Username), shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.isShowing());
    }
}

package cytalor.trader.viewers.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cytalor.testutil.App;
import cytalor.trader.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsViewTest {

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

    @Test
    public void beforeLoginTheLoginMenuOpensOnlyTheProxySettingsWhichTheLoginPanelKeeps() throws Exception {
        App.service();
        Activity login = App.launch();
        App.pickMenuItem(login, R.id.Settings);
        Activity settings = App.next(login);
        assertTrue(settings instanceof SettingsView);
        assertEquals(View.GONE, settings.findViewById(R.id.appSettings).getVisibility());
        assertEquals(settings.getString(R.string.Off), ((TextView) settings.findViewById(R.id.Proxy_Settings_Value)).getText().toString());

        setProxy(settings, true, "proxy.example", "3128");

        assertEquals(settings.getString(R.string.On) + ", proxy.example:3128",
                ((TextView) settings.findViewById(R.id.Proxy_Settings_Value)).getText().toString());
        SharedPreferences prefs = settings.getSharedPreferences("ICTSTraderPrefsFile_LoginPanel", 0);
        assertTrue(prefs.getBoolean("useProxy", false));
        assertEquals("proxy.example", prefs.getString("proxyAddress", ""));
        assertEquals(3128, prefs.getInt("proxyPort", -1));
        assertFalse(settings.isFinishing());
    }
}

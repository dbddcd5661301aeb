/*
 * Shows the sign-in form, restores the saved user name and fills the account-type spinner from an
 * entry list fetched on a background thread. Sign-in, password resend and registration act on the
 * entry value at the spinner's selected position. Sign-in and resend run their work through
 * callMethodInThread. On success, sign-in marks the service online and opens the dealing rates. A
 * new intent reuses this screen: it clears the password and fetches the entries again.
 */
package cytalor.trader;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.exceptions.ApiException;
import cytalor.api.interfaces.Api;
import cytalor.api.interfaces.ApiListener;
import cytalor.trader.entries.EntriesReader;
import cytalor.trader.viewers.AbstractActivity;
import cytalor.trader.viewers.pairs.DealingRatesView;
import cytalor.trader.viewers.settings.SettingsView;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The launcher screen. It signs the user in to the entry chosen from the entry list, with the
 * proxy settings that SettingsView saves, and opens the dealing rates. The "exit" extra "yes"
 * closes it, "no" keeps it open to sign in again.
 */
public class LoginPanel extends AbstractActivity {

    /**
     * One preferences file holds the saved user name, its checkbox and the proxy keys useProxy,
     * proxyAddress and proxyPort read below.
     */
    private static final String APP_PREFS_NAME = "ICTSTraderPrefsFile_LoginPanel";

    private EditText login;
    private EditText password;
    private Spinner schema;
    private CheckBox saveUserName;
    private View forgot;
    private View register;
    /** Entry values, in the order of their names in the spinner. */
    private final List<String> entryValues = new ArrayList<String>();
    /**
     * Read on a background thread in readEntries; its entries, registration link and hide flag are
     * read back on the UI thread after read returns.
     */
    private final EntriesReader entriesReader = new EntriesReader();

    /**
     * An empty subclass, so every callback keeps DefaultApiListener's behaviour.
     */
    private final ApiListener apiListener = new DefaultApiListener() {
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.login_panel, R.layout.custom_title, R.string.Login_Panel);
        // On an exit request, finish has already been called, and returning here leaves the view
        // fields unset.
        if (isExitRequested(getIntent())) {
            return;
        }
        login = (EditText) findViewById(R.id.login);
        password = (EditText) findViewById(R.id.password);
        schema = (Spinner) findViewById(R.id.schema);
        saveUserName = (CheckBox) findViewById(R.id.SaveUserName);
        forgot = findViewById(R.id.Forgot);
        register = findViewById(R.id.Register);

        SharedPreferences appSettings = getSharedPreferences(APP_PREFS_NAME, MODE_PRIVATE);
        saveUserName.setChecked(appSettings.getBoolean("saveUserName", false));
        // The name is empty unless the box was checked at the last sign-in, because signIn stores
        // an empty name otherwise.
        login.setText(appSettings.getString("userName", ""));

        findViewById(R.id.OK).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                signIn();
            }
        });
        forgot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resendPassword();
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The link comes from the last entry list read, and readEntries hides this button
                // when the link is null.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(entriesReader.getRegLink())));
            }
        });
        readEntries();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest extras.
        setIntent(intent);
        if (!isExitRequested(intent)) {
            password.setText("");
            // Fetching again applies any proxy settings changed since the last fetch.
            readEntries();
        }
    }

    /**
     * Finishes the screen when the intent asks to quit.
     */
    private boolean isExitRequested(Intent intent) {
        if ("yes".equals(intent.getStringExtra("exit"))) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service may not be bound yet, and onApiServiceConnected registers the screen once it
        // is.
        if (getService() != null) {
            getService().setCurrentActivity(this);
        }
    }

    @Override
    protected ApiListener getApiListener() {
        return apiListener;
    }

    @Override
    protected void onApiServiceConnected() {
        getService().setCurrentActivity(this);
    }

    /**
     * Reads the entry list in the background and shows the entry names in the account-type spinner.
     */
    private void readEntries() {
        final SharedPreferences appSettings = getSharedPreferences(APP_PREFS_NAME, MODE_PRIVATE);
        new Thread() {
            @Override
            public void run() {
                // An unset port reads as -1; with the proxy off, the reader gets a null address
                // and -1.
                if (appSettings.getBoolean("useProxy", false)) {
                    entriesReader.setProxy(appSettings.getString("proxyAddress", ""), appSettings.getInt("proxyPort", -1));
                } else {
                    entriesReader.setProxy(null, -1);
                }
                entriesReader.read(getString(R.string.WL_Key));
                // Views and entryValues are only changed on the UI thread, so the value list and
                // the spinner adapter are rebuilt together and getEntry sees both in step.
                runOnUiThread(new Runnable() {
                    public void run() {
                        List<String> names = new ArrayList<String>();
                        entryValues.clear();
                        // Keys go to entryValues and values to the shown names in the same
                        // iteration, so spinner position i maps to entryValues[i].
                        for (Map.Entry<String, String> entry : entriesReader.getEntries().entrySet()) {
                            entryValues.add(entry.getKey());
                            names.add(entry.getValue());
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(LoginPanel.this,
                                android.R.layout.simple_spinner_item, names);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        schema.setAdapter(adapter);
                        register.setVisibility(entriesReader.getRegLink() == null ? View.GONE : View.VISIBLE);
                        // Any case of "Y" hides the link, for example "y"; any other value, null
                        // included, shows it.
                        forgot.setVisibility("Y".equalsIgnoreCase(entriesReader.getHideForgotPassword()) ? View.GONE : View.VISIBLE);
                    }
                });
            }
        }.start();
    }

    private String getEntry() {
        int position = schema.getSelectedItemPosition();
        // With nothing selected the position is -1, and getEntry then returns "" rather than
        // throwing.
        return position >= 0 && position < entryValues.size() ? entryValues.get(position) : "";
    }

    private void signIn() {
        // The user name is trimmed but the password is not, so spaces in a password are kept.
        final String user = login.getText().toString().trim();
        final String pwd = password.getText().toString();
        if (user.length() == 0) {
            showMessageBox(getString(R.string.Enter_Username));
            return;
        }
        if (pwd.length() == 0) {
            showMessageBox(getString(R.string.Wrong_Login_Password));
            return;
        }
        SharedPreferences appSettings = getSharedPreferences(APP_PREFS_NAME, MODE_PRIVATE);
        // With the box unchecked, an empty name is saved, which erases any name stored before.
        appSettings.edit().putBoolean("saveUserName", saveUserName.isChecked())
                .putString("userName", saveUserName.isChecked() ? user : "").commit();
        // The proxy settings are read here on the UI thread and captured as finals for the worker.
        final boolean useProxy = appSettings.getBoolean("useProxy", false);
        final String proxyAddress = appSettings.getString("proxyAddress", "");
        final int proxyPort = appSettings.getInt("proxyPort", -1);
        final String entry = getEntry();
        callMethodInThread(getString(R.string.Logging_Progress), new Methods() {
            @Override
            public String method() throws ApiException {
                Api api = getService().getApi();
                // Without a proxy the address is sent as "", while the saved port is passed either
                // way.
                api.setProxyAddress(useProxy ? proxyAddress : "");
                api.setProxyPort(proxyPort);
                try {
                    api.login(entry, user, pwd, "");
                } catch (ApiException e) {
                    // A nonzero status means the library is still connected or reconnecting, so it
                    // is signed out before the error is rethrown.
                    if (api.getStatus() != 0) {
                        api.logout(); // a failed sign-in leaves the library signed out, not reconnecting
                    }
                    throw e;
                }
                return null;
            }
        }, new Methods() {
            @Override
            public String method() throws ApiException {
                // Runs as the second Methods, marking the service online before the rates screen
                // opens.
                getService().setWasOnline(true);
                getService().setConnectionLost(false);
                startActivity(new Intent(LoginPanel.this, DealingRatesView.class));
                return null;
            }
        });
    }

    private void resendPassword() {
        final String user = login.getText().toString().trim();
        if (user.length() == 0) {
            showMessageBox(getString(R.string.Enter_Username));
            return;
        }
        final String entry = getEntry();
        callMethodInThread(getString(R.string.Please_wait), new Methods() {
            @Override
            public String method() {
                try {
                    getService().getApi().resendPassword(user, entry);
                    // Both outcomes return a message string, so an ApiException becomes the resend
                    // error text and is not thrown on.
                    return getString(R.string.Password_Sent);
                } catch (ApiException e) {
                    return getString(R.string.Paassword_Resend_Error);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.loginscreenmenu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is shown as inflated, with no items hidden or disabled.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.Settings:
                startActivity(new Intent(this, SettingsView.class));
                return true;
            case R.id.Exit_App:
                // Finishes only this screen.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

/*
 * Base class for the trader screens. It builds a screen with a custom title bar and binds to
 * TraderService in onCreate. When the binding connects, it registers the subclass's ApiListener,
 * calls onApiServiceConnected and restarts the price feed. The static isVisible and feedRunning
 * flags are shared by every screen: a pause that is not caused by starting another activity, the
 * back key or finish posts an ongoing notification and may stop the feed, and the next resume
 * clears the notification and starts the feed again. The chagingActivity flag carries that
 * distinction to onPause, and background work runs through callMethodInThread with a Methods
 * callback whose ApiException ends in an error dialog.
 */
package cytalor.trader.viewers;

import cytalor.api.cmn.data.Util;
import cytalor.api.exceptions.ApiException;
import cytalor.api.exceptions.ApiRestrictedException;
import cytalor.api.interfaces.Api;
import cytalor.api.interfaces.ApiListener;
import cytalor.trader.Constants;
import cytalor.trader.ErrorMessages;
import cytalor.trader.LoginPanel;
import cytalor.trader.MainMenuDialog;
import cytalor.trader.R;
import cytalor.trader.services.TraderService;
import cytalor.trader.viewers.accounts.AccountsGallery;
import cytalor.trader.viewers.accounts.AccountsView;
import cytalor.trader.viewers.binoptions.active.ActiveBetsListView;
import cytalor.trader.viewers.binoptions.expired.ExpiredBetsListView;
import cytalor.trader.viewers.binoptions.rates.BinOptionsRatesView;
import cytalor.trader.viewers.charts.ChartSetup;
import cytalor.trader.viewers.history.HistoryView;
import cytalor.trader.viewers.instruments.InstrumentsView;
import cytalor.trader.viewers.news_list.NewsListView;
import cytalor.trader.viewers.orders.OrdersView;
import cytalor.trader.viewers.pairs.DealingRatesView;
import cytalor.trader.viewers.settings.SettingsView;
import cytalor.trader.viewers.trades.TradesView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.logging.Logger;

public abstract class AbstractActivity extends Activity {

    /**
     * Shared by all screens: cleared on every pause and set again on the next resume of any
     * screen, and read through isVisible().
     */
    private static volatile boolean isVisible = true;
    /**
     * Marks whether the price feed is treated as running. It turns false only after stopFeed
     * succeeds in onPause and true only after startFeed succeeds in restartFeed; setFeedRunning
     * can also set it from outside.
     */
    private static volatile boolean feedRunning = true;
    /** View of the customized title bar */
    TextView _customTitleView;
    /**
     * Set in mConnection.onServiceConnected and null until the binding connects, so code that may
     * run earlier, such as onResume, checks it before use.
     */
    TraderService _service;
    /**
     * When true, opening another screen from the menu also finishes this one, with result
     * SUBACTIVITY_RESULTCODE_BRANCHCLOSE.
     */
    protected boolean closableOnBranchClose = true;
    /** defines value of Hep _id for corresponding view */
    protected int _helpId = 0;
    /**
     * A dialog which is shown during the time that some of async methods
     * without callback are executing.
     */
    private ProgressDialog progressDialog = null;
    private final Logger _actiivityLogger =
            Logger.getLogger(AbstractActivity.class.getName());
    /**
     * Created in onCreate before the service is bound, told when the service connects, and shown
     * by UpPanel's menu button through getMainMenuDialog.
     */
    private MainMenuDialog mainMenuDialog = null;
    /**
     * Holds references to the dialogs currently shown by this activity.
     * The activity is not finished while any of them is open.
     */
    protected LinkedList<Dialog> dialogs = new LinkedList<Dialog>();

    /**
     * Appends the logged-in user's ID so each user gets a separate preferences key; it needs the
     * service to be bound, since getService() is null before that.
     */
    public String getSharedPrefKey() {
        return "ICTSTraderPrefsFile_Settings_"
                + getService().getApi().getUserInfo().getID();
    }

    public static boolean isVisible() {
        return isVisible;
    }

    public static void setFeedRunning(boolean feedRunning_) {
        feedRunning = feedRunning_;
    }

    public static boolean isFeedRunning() {
        return feedRunning;
    }

    protected void setHelpId(int id) {
        this._helpId = id;
    }

    public int getHelpId() {
        return _helpId;
    }

    /**
     * An empty title is ignored, and nothing happens before createCustomTitle has looked up the
     * title view.
     */
    protected void setCustomTittle(String title) {
        if (Util.isEmptyString(title) || _customTitleView == null) {
            return;
        }
        _customTitleView.setText(title);
    }

    private void createCustomTitle(int layout_id, int title_layout_id, String title) {
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout_id);
        // The title view is found in the inflated layout by the CustomTitle id; it stays null if
        // the layout has no such view, and setCustomTittle then does nothing.
        _customTitleView = (TextView) getWindow().findViewById(R.id.CustomTitle);
        setCustomTittle(title);
    }

    /**
     * Initialize a dialog which is shown
     * durring the time when async method is called.
     *
     * @param savedInstanceState
     * @param layoutID
     */
    public void onCreate(Bundle savedInstanceState,
            int layoutID, int title_layout_id, int title) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // A title of 0 means no resource; the resulting empty string leaves the title view
        // untouched, because setCustomTittle skips empty text.
        createCustomTitle(layoutID, title_layout_id,
                title == 0 ? "" : getResources().getString(title));
        // Made non-cancelable so the user cannot dismiss it while a background call runs; the same
        // instance is reused by ShowProgressDialog and HideProgressDialog.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCancelable(false);
        this.mainMenuDialog = new MainMenuDialog(this);
        // Binding is asynchronous: _service stays null until onServiceConnected runs, and that is
        // where the Api listener is registered.
        bindService(new Intent(this, TraderService.class),
                mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // Listener removal runs only if the service connected and has an Api.
        if (this._service != null && this._service.getApi() != null) {
            this._service.getApi().removeApiListener(getApiListener());
        }
        // Detach our existing connection.
        this.unbindService(this.mConnection);
        if (progressDialog != null) {
            // Cancels the progress dialog so it does not outlive the activity's window.
            progressDialog.cancel();
        }
        // now call base class method
        super.onDestroy();
    }

    public TraderService getService() {
        return _service;
    }

    /**
     * Posts its work to the UI thread, so it can be called from worker threads. It hides the
     * progress dialog first, then shows a non-cancelable error whose text is the localized message
     * mapped from the error code, or the exception's own message when ErrorMessages has no
     * mapping.
     */
    protected void showException(final ApiException ex) {
        runOnUiThread(new Runnable() {

            public void run() {
                if (progressDialog != null) {
                    progressDialog.hide();
                }
                final Dialog errorDialog = new AlertDialog.Builder(AbstractActivity.this)
                        .setMessage(ErrorMessages.getMessage(ex.getErrorCode()) != null
                        ? getResources().getString(ErrorMessages.getMessage(ex.getErrorCode()))
                        : ex.getErrorMessage()).setCancelable(false).setPositiveButton(R.string.OK,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).create();
                // Tracked in dialogs so that finish() refuses to close the activity while the
                // error is on screen; the dismiss listener removes it again.
                dialogs.add(errorDialog);
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    public void onDismiss(DialogInterface dialog) {
                        dialogs.remove(errorDialog);
                    }
                });
                errorDialog.show();
            }
        });
    }

    /**
     * The message is set before the dialog is shown, so it never appears with the previous call's
     * text.
     */
    protected void ShowProgressDialog(String title) {
        setProgressDialogMessage(title);
        if (this.progressDialog != null) {
            this.progressDialog.show();
        }
    }

    protected void HideProgressDialog() {
        if (this.progressDialog != null) {
            // Uses hide rather than dismiss, which keeps the single dialog instance for reuse by
            // the next ShowProgressDialog.
            this.progressDialog.hide();
        }
    }

    protected void setProgressDialogMessage(String title) {
        if (this.progressDialog != null) {
            this.progressDialog.setMessage(title);
        }
    }

    /**
     * Shows a non-cancelable message whose only button, OK, cancels it.
     */
    public void showMessageBox(String message) {
        Dialog dialog = new AlertDialog.Builder(this)
                .setMessage(message).setCancelable(false).setPositiveButton(R.string.OK,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface dialog) {
                dialogs.remove(dialog);
            }
        });
        dialog.show();
    }

    /**
     * Unlike the one-argument form, this dialog has a title and stays cancelable; OK just closes
     * it, through a null listener.
     */
    public void showMessageBox(String title, String message) {
        Dialog dialog = new AlertDialog.Builder(this)
                .setMessage(message).setTitle(title).setPositiveButton(R.string.OK,
                null).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface dialog) {
                dialogs.remove(dialog);
            }
        });
        dialog.show();
    }

    public void showMessageBox(int titleRes, int messageRes) {
        // Resolves both string resources, then delegates to the titled form.
        String title = getResources().getString(titleRes);
        String message = getResources().getString(messageRes);
        showMessageBox(title, message);
    }

    /**
     * Runs method in a separate thread, showing the progress dialog
     * with message 'waitMessage' unless it is empty.
     * When the method is finished the progress dialog is hidden and the
     * returned text, if any, is shown as a toast on the UI thread.
     */
    public void callMethodInThread(String waitMessage,
            final Methods method) {
        // A null or empty waitMessage runs the call with no progress dialog, as restartFeed and
        // onPause do.
        if (!Util.isEmptyString(waitMessage)) {
            ShowProgressDialog(waitMessage);
        }
        new Thread() {

            @Override
            public void run() {
                try {
                    // Runs on the worker thread, so method() must not touch views; its returned
                    // text is passed to the UI thread to be shown.
                    final String res = method.method();
                    runOnUiThread(new Runnable() {

                        public void run() {
                            HideProgressDialog();
                            if (!Util.isEmptyString(res)) {
                                Toast.makeText(AbstractActivity.this, res, Toast.LENGTH_LONG).
                                        show();
                            }
                        }
                    });
                } catch (final ApiException ex) {
                    // The error goes to whichever activity the service reports as current when the
                    // call fails, not necessarily this one.
                    getService().getCurrentActivity().runOnUiThread(new Runnable() {

                        public void run() {
                            getService().getCurrentActivity().showException(ex);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * afterProgressDialog, if not null, runs on the UI thread after the dialog is hidden and
     * before the toast. Its ApiException opens an error dialog.
     */
    protected void callMethodInThread(String waitMessage,
            final Methods onProgressDialog, final Methods afterProgressDialog) {
        if (!Util.isEmptyString(waitMessage)) {
            ShowProgressDialog(waitMessage);
        }
        new Thread() {

            @Override
            public void run() {
                try {
                    // The first callback runs off the UI thread; its result is shown as a toast
                    // only after afterProgressDialog has run.
                    final String res = onProgressDialog.method();
                    runOnUiThread(new Runnable() {

                        public void run() {
                            HideProgressDialog();
                            if (afterProgressDialog != null) {
                                try {
                                    // Runs on the UI thread, so it may update views; its own
                                    // ApiException is shown here instead of reaching the worker
                                    // thread's catch.
                                    afterProgressDialog.method();
                                } catch (ApiException ex) {
                                    showException(ex);
                                }
                            }
                            if (!Util.isEmptyString(res)) {
                                Toast.makeText(AbstractActivity.this, res, Toast.LENGTH_LONG).
                                        show();
                            }
                        }
                    });
                } catch (final ApiException ex) {
                    // Posted through the current activity's UI thread but shown by this activity's
                    // showException.
                    getService().getCurrentActivity().runOnUiThread(new Runnable() {

                        public void run() {
                            showException(ex);
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainmenu, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false when there is no Api suppresses the menu. Otherwise entries are removed
        // by server rules and user rights: News when news access is nobody or the user has no
        // news, Instruments without an instrument catalog, and BinaryOptions when binary options
        // are disabled.
        Api api = getService().getApi();
        if (api == null) {
            return false;
        } else {
            if (api.getRules().isNewsAccessNobody() || !api.getUserInfo().hasNews()) {
                menu.removeItem(R.id.News);
            }
            if (!api.getRules().hasInstrumentCatalog()) {
                menu.removeItem(R.id.Instruments);
            }
            if (!api.getRules().binaryOptionsEnabled()) {
                menu.removeItem(R.id.BinaryOptions);
            }
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each entry sets the screen class on the shared intent. After the switch, the intent is
        // started with FLAG_ACTIVITY_REORDER_TO_FRONT, except for DealingRates. When
        // closableOnBranchClose is set, this screen then finishes with
        // SUBACTIVITY_RESULTCODE_BRANCHCLOSE. Exit_App returns early after only showing a
        // confirmation, and unknown ids go to the superclass.
        boolean ret = true;
        boolean REORDER_TO_FRONT = true;
        final Intent intent = new Intent();

        switch (item.getItemId()) {

            case R.id.DealingRates:
                intent.setClass(this, DealingRatesView.class);
                REORDER_TO_FRONT = false;
                break;
            case R.id.Orders:
                intent.setClass(this, OrdersView.class);
                break;
            case R.id.Positions:
                intent.setClass(this, TradesView.class);
                break;
            case R.id.Charts:
                intent.setClass(this, ChartSetup.class);
                break;
            case R.id.Accounts:
                // Exactly one account opens the gallery view; zero or several accounts open the
                // list view.
                if (this._service.getApi().getAccounts().getCount() == 1) {
                    intent.setClass(this, AccountsGallery.class);
                } else {
                    intent.setClass(this, AccountsView.class);
                }
                break;
            case R.id.History:
                intent.setClass(this, HistoryView.class);
                break;
            case R.id.News:
                intent.setClass(this, NewsListView.class);
                break;
            case R.id.Settings:
                intent.setClass(this, SettingsView.class);
                break;
            case R.id.Exit_App:

                new AlertDialog.Builder(this).setPositiveButton(R.string.OK,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Removes every registered listener, not only this screen's, and
                                // then returns to LoginPanel with CLEAR_TOP and the extra "exit"
                                // set to "yes" before logging out and clearing the service
                                // messages. An ApiRestrictedException skips the remaining steps
                                // without any message.
                                try {
                                    ApiListener[] apiListeners = _service.getApi().
                                            getApiListeners();
                                    for (ApiListener al : apiListeners) {
                                        _service.getApi().removeApiListener(al);
                                    }
                                    intent.setClass(getApplicationContext(), LoginPanel.class);
                                    intent.setFlags(
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("exit", "yes");
                                    AbstractActivity.this.startActivity(intent);
                                    _service.getApi().logout();
                                    getService().clearMessages();
                                } catch (ApiRestrictedException e) {
                                }
                            }
                        }).setNegativeButton(R.string.Cancel,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).setMessage(R.string.Exit_Question).create().show();
                // Returns here so that the shared code below does not start an intent with no
                // class set.
                return ret;
            case R.id.Instruments:
                intent.setClass(this, InstrumentsView.class);
                break;
            case R.id.NewBet:
                intent.setClass(this, BinOptionsRatesView.class);
                break;
            case R.id.ActiveBets:
                intent.setClass(this, ActiveBetsListView.class);
                break;
            case R.id.ExpiredBets:
                intent.setClass(this, ExpiredBetsListView.class);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        if (REORDER_TO_FRONT) {

            // Reorder brings an existing instance of the screen to the front of the task instead
            // of creating a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        startActivityForResult(intent, 0);

        // The result is always set, but finish() may still refuse to close the screen while
        // tracked dialogs are open.
        if (closableOnBranchClose) {

            setResult(Constants.SUBACTIVITY_RESULTCODE_BRANCHCLOSE);
            finish();
        }
        return ret;
    }

    @Override
    public void startActivityForResult(Intent intent,
            int requestCode) {
        // Marks the coming pause as a move to another screen, so onPause skips the notification
        // and the feed stop; onPause clears the flag again.
        chagingActivity = true;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Intent i) {
        // Same marking as startActivityForResult, for plain starts such as the exit path.
        chagingActivity = true;
        super.startActivity(i);
    }

    /**
     * Shows a non-cancelable notice. On OK it tries to log out, ignoring any failure, then opens
     * LoginPanel with CLEAR_TOP and NEW_TASK.
     */
    public void onConnectionLost(String message) {
        //logout
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false).setPositiveButton(R.string.OK,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            getService().getApi().logout();
                        } catch (Exception e) {
                        }
                        Intent intent =
                                new Intent();
                        intent.setClass(AbstractActivity.this, LoginPanel.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivityForResult(intent, 0);
                    }
                }).create().show();
    }

    /** Called when the activity will start interacting with the user. */
    @Override
    protected void onResume() {
        super.onResume();
        // Screens other than LoginPanel ask for a re-login when the service reports a lost
        // connection; the check is skipped until the service is bound.
        if (getService() != null) {
            if (getService().isConnectionLost()) {
                if (getClass() != LoginPanel.class) {
                    onConnectionLost(getResources().getString(R.string.Conection_lost_Please_re_login));
                }
            }
        }
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        // Cancels the ongoing notification posted by onPause; both use the icon resource id as the
        // notification id.
        mNotificationManager.cancel(R.drawable.wl_notification_icon);
        _actiivityLogger.info(">> Notification. Ongoing cleared");
        isVisible = true;
        // restartFeed also runs from onServiceConnected, covering screens whose binding completes
        // after this resume.
        if (getService() != null) {
            restartFeed();
        }
        // Only layouts that contain a ServerTIme view show the server time; onServiceConnected
        // does the same once the service is available.
        TextView dt = (TextView) this.findViewById(R.id.ServerTIme);
        if (dt != null && this._service != null) {
            dt.setText(this._service.getServerTime());
        }
    }

    /**
     * Also run when the service connects, since a screen opened from the notification binds after
     * its onResume.
     */
    private void restartFeed() {
        // Acts only when the feed is marked stopped and the Api status is 1. It starts the feed
        // off the UI thread with no progress dialog, and feedRunning turns true only if startFeed
        // returns without an exception.
        if (!feedRunning) {
            if (getService().getApi().getStatus()
                    == 1) {
                callMethodInThread(null,
                        new Methods() {

                            @Override
                            public String method() throws ApiException {
                                getService().getApi().
                                        startFeed();
                                feedRunning = true;
                                return null;
                            }
                        });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;

        // A pause caused by a screen change, the back key or finish only consumes the flag.
        // Otherwise the notification is posted when the service is unbound, or when the connection
        // is not lost and the service was online. Because && binds tighter than ||, a null service
        // alone is enough.
        if (chagingActivity) {
            chagingActivity = false;
        } else if (getService() == null
                || !getService().isConnectionLost()
                && getService().isWasOnline()) {

            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
            int icon = R.drawable.wl_notification_icon;
            CharSequence tickerText = getResources().getText(R.string.WL_appname);
            long when = System.currentTimeMillis();
            Notification notification = new Notification(icon, tickerText, when);
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            Context context = getApplicationContext();
            CharSequence contentText = getResources().getString(R.string.Application_running);
            // Tapping the notification opens DealingRatesView when the service is bound and the
            // Api status is 1, and LoginPanel otherwise, clearing the screens above it.
            Intent notificationIntent =
                    new Intent(this, (getService() != null && getService().getApi().getStatus()
                    == 1)
                    ? DealingRatesView.class : LoginPanel.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                    1241513984);
            notification.setLatestEventInfo(context,
                    tickerText, contentText,
                    contentIntent);
            // The icon resource id doubles as the notification id, which lets onResume cancel it.
            mNotificationManager.notify(R.drawable.wl_notification_icon, notification);
            _actiivityLogger.info(">> Notification. Running");

            // Stops the feed in the background only if it is marked running and the Api status is
            // 1. feedRunning becomes false only once stopFeed succeeds, which lets restartFeed
            // start it again on the next resume.
            if (getService() != null) {
                if (feedRunning) {
                    if (getService().getApi().getStatus()
                            == 1) {
                        callMethodInThread(null,
                                new Methods() {

                                    @Override
                                    public String method() throws ApiException {
                                        getService().getApi().
                                                stopFeed();
                                        feedRunning = false;
                                        return null;
                                    }
                                });
                    }
                }
            }
        }
    }
    protected ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.  Because we have bound to a explicit
            // service that we know is running in our own process, we can
            // cast its IBinder to a concrete class and directly access it.
            _service = ((TraderService.LocalBinder) service).getService();
            // onDestroy removes the listener by calling getApiListener() again, so the removal
            // matches only if that method returns the same instance each time.
            _service.getApi().addApiListener(getApiListener());
            // The subclass hook runs after the listener is registered and before the feed restart,
            // so getService() is usable inside it.
            onApiServiceConnected();
            restartFeed();
            // mainMenuDialog is created in onCreate before bindService, so it is normally set by
            // the time this runs.
            if (mainMenuDialog != null) {
                mainMenuDialog.onApiServiceConnected();
            }
            TextView dt = (TextView) AbstractActivity.this.findViewById(R.id.ServerTIme);
            if (dt != null) {
                dt.setText(AbstractActivity.this._service.getServerTime());
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            // Because it is running in our same process, we should never
            // see this happen.
        }
    };

    /**
     * Supplies the listener that is added when the service connects and removed in onDestroy.
     */
    protected abstract ApiListener getApiListener();

    /**
     * Called on every service connection, after _service has been set.
     */
    protected abstract void onApiServiceConnected();

    /**
     * An abstract base class for Methods subclasses wgos methods
     * can be called in threads from different views.
     */
    public abstract class Methods {

        /**
         * Returns text to show as a long toast; null or empty shows nothing. A thrown ApiException
         * is routed to an error dialog by callMethodInThread.
         */
        public abstract String method() throws ApiException;
    }
    /**
     * Set by screen starts, the back key and finish; onPause reads and clears it to tell leaving
     * the app apart from moving between screens.
     */
    protected boolean chagingActivity = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key normally finishes the screen, so the coming pause is treated as
            // navigation rather than leaving the app.
            chagingActivity = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // the activity is not closed while any tracked dialog is still open
        if (dialogs.isEmpty()) {
            // Set only when the finish actually goes ahead.
            chagingActivity = true;
            super.finish();
        }
    }

    public boolean isClosableOnBranchClose() {
        return closableOnBranchClose;
    }

    /**
     * Used by UpPanel to show the menu from its menu button.
     */
    public MainMenuDialog getMainMenuDialog() {
        return mainMenuDialog;
    }
}

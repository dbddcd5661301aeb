/*
 * Runs as a bound Android service that owns the one TraderApi instance, listens to its events and
 * turns them into toasts, dialogs, message boxes or status-bar notifications for whichever
 * activity last called setCurrentActivity. onCreate builds the API and attaches _apiListener;
 * activities bind through LocalBinder, register themselves, and use the many getters and setters
 * here as shared selection state (account, pair, order, trade, chart and option settings). When an
 * event concerns the item an activity is showing, the popup is parked with setPendingMesg so that
 * activity can show it itself via isPendingMesg and getPendingMesg; otherwise it is toasted at
 * once. Break intervals are turned by startProcessPairs into timed start and end boundaries that
 * IntervalsHandler applies one after another to mark pairs disabled or enabled. ServerTimeHandler
 * keeps a minute-ticking clock seeded from serverTime() for display.
 */
package cytalor.trader.services;

import cytalor.api.TraderApi;
import cytalor.api.cmn.data.Util;
import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.enums.BOExpirationType;
import cytalor.api.exceptions.ApiException;
import cytalor.api.exceptions.ApiRestrictedException;
import cytalor.api.interfaces.Account;
import cytalor.api.interfaces.Api;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.BinaryOption;
import cytalor.api.interfaces.BreakInterval;
import cytalor.api.interfaces.BreakIntervalList;
import cytalor.api.interfaces.ChartInterval;
import cytalor.api.interfaces.EquityWarning;
import cytalor.api.interfaces.MarginCallMessage;
import cytalor.api.interfaces.News;
import cytalor.api.interfaces.Order;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.PartialOrder;
import cytalor.api.interfaces.SummaryByPairSide;
import cytalor.api.interfaces.TextMessage;
import cytalor.api.interfaces.Trade;
import cytalor.trader.GuiUtils;
import cytalor.trader.LoginPanel;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivity;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.binoptions.BinOptionBuyView;
import cytalor.trader.viewers.binoptions.active.ActiveBetsGalleryView;
import cytalor.trader.viewers.charts.indicators.Indicator;
import cytalor.trader.viewers.create_order.MakeOrderView;
import cytalor.trader.viewers.notifications.NotificationsView;
import cytalor.trader.viewers.notifications.PartialOrderActivity;
import cytalor.trader.viewers.order.EditSLOrderView;
import cytalor.trader.viewers.order.OrderView;
import cytalor.trader.viewers.pairs.DealingRatesView;
import cytalor.trader.viewers.popup.AbstractPopupMessage;
import cytalor.trader.viewers.popup.ClosedTradePopupMessage;
import cytalor.trader.viewers.popup.ExpBinOptPopupMessage;
import cytalor.trader.viewers.popup.ModifiedOrderPopupMessage;
import cytalor.trader.viewers.popup.NewBinOptPopupMessage;
import cytalor.trader.viewers.popup.NewOrderPopupMessage;
import cytalor.trader.viewers.popup.NewTradePopupMessage;
import cytalor.trader.viewers.popup.PopupFactory;
import cytalor.trader.viewers.popup.RemoveOrderPopupMessage;
import cytalor.trader.viewers.trade.CloseTradeView;
import cytalor.trader.viewers.trade.HedgeTradeView;
import cytalor.trader.viewers.trades.TradesGalleryView;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.artfulbits.aiCharts.Base.ChartType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Logger;

public class TraderService extends Service {

    /**
     * Set from outside through setWasOnline; connectionLost(String) only acts while this is true
     * and resets it afterwards, so one online period yields at most one connection-lost report.
     */
    private boolean _wasOnline = false;

    /**
     * Text-message notifications are posted under this id by processMessage and cancelled by
     * clearMessages, so both must keep using the same value; the connection-lost notification is
     * posted under a different drawable id and is not cancelled here.
     */
    private static final int NOTIFICATION_ID = R.drawable.wl_small_logo;

    /**
     * Message types that processMessage shows at once as a message box while an activity is
     * visible; every other type is queued as a status-bar notification. processMessage lower-cases
     * the type before the lookup, so entries here must be lower case.
     */
    static final Set<String> ADHOC_MESSAGES = new HashSet<String>();

    static {

        ADHOC_MESSAGES.add("mc_acct_pos_close");
        ADHOC_MESSAGES.add("mc_level_close_all");
        ADHOC_MESSAGES.add("min_eq_acct");
        ADHOC_MESSAGES.add("order_remove");
        ADHOC_MESSAGES.add("duplicate_logon");
        ADHOC_MESSAGES.add("mc_levels");
        ADHOC_MESSAGES.add("equity_warning");
        ADHOC_MESSAGES.add("order_not_accept_um");
    }

    /**
     * Keys are the margin-call level followed by the margin-call number, as MarginCallTextMassage
     * concatenates them; for example level "Y" and number "1" look up "Y1".
     */
    private static Map<String, Integer> MC_MESSAGES = new HashMap<String, Integer>();

    static {
        MC_MESSAGES.put("N1", R.string.MC_MSG_N1);
        MC_MESSAGES.put("Y1", R.string.MC_MSG_Y1);
        MC_MESSAGES.put("11", R.string.MC_MSG_11);
        MC_MESSAGES.put("12", R.string.MC_MSG_12);
        MC_MESSAGES.put("11h", R.string.MC_MSG_11h);
        MC_MESSAGES.put("12h", R.string.MC_MSG_12h);
        MC_MESSAGES.put("11c", R.string.MC_MSG_11c);
        MC_MESSAGES.put("12c", R.string.MC_MSG_12c);
        MC_MESSAGES.put("21", R.string.MC_MSG_21);
        MC_MESSAGES.put("31", R.string.MC_MSG_31);
        MC_MESSAGES.put("S1", R.string.MC_MSG_S1);
        MC_MESSAGES.put("S2", R.string.MC_MSG_S2);

    }

    /**
     * Volatile because statusChange writes it from listener callbacks, which hand UI work to
     * runOnUiThread, while activities read it through isConnectionLost on their own thread.
     */
    private volatile boolean connectionLost = false;

    /**
     * Rebuilt from the logged-in user's id in statusChange and getPreferences, so each user gets a
     * separate preferences file; for user id "42" the name ends in "_42".
     */
    private String PREFS_NAME;

    private Account _account;
    private Pair _pair;
    private int _buySell;
    private Trade _trade;
    private String _newsText;
    private String _newsHeadLine;
    private ChartInterval _chartInterval;
    private Order _order;
    private Api _api;
    private int _orderType;
    private ChartType _chartType;
    private BOExpirationType expType;
    private Boolean _isMarketOrder = false;
    private BinaryOption bo;

    private News _news;
    /**
     * Id of the order the user just submitted, compared case-insensitively by checkNewEntryOrder,
     * checkNewTrade and checkClosedTrade to decide whether to jump to the result; starts empty
     * rather than null.
     */
    private String _justCreatedOrderID = "";
    /**
     * Copy-on-write so the list handed out by getNotifications can be iterated by a view while
     * listener callbacks keep adding messages.
     */
    private List<TextMessage> notificationsList = new CopyOnWriteArrayList<TextMessage>();
    private SummaryByPairSide summary;
    /**
     * Partial orders waiting for PartialOrderActivity; copy-on-write so getPartialOrder can return
     * the live list and callers iterate a snapshot without holding the lock.
     */
    private List<PartialOrder> _partialOrder = new CopyOnWriteArrayList<PartialOrder>();
    /**
     * The registered activity that every listener callback targets; most callbacks cast it to
     * AbstractActivityTrading, so trading screens are expected to be current while they fire.
     */
    private AbstractActivity _currActivity;
    /**
     * Two entries per break interval, a start that disables its pair and an end that re-enables
     * it; reordered by initIntervalsHandler and read by IntervalsHandler, with access guarded by
     * the service's own monitor.
     */
    private List<BoundaryInterval> boundaries = new LinkedList<BoundaryInterval>();
    /**
     * Ids of pairs currently inside a break; setValidPair keeps each id at most once.
     */
    private List<String> pairsDisabledByInterval = new LinkedList<String>();
    /**
     * Created once in startProcessPairs; initIntervalsHandler dereferences it, so the
     * break-interval callbacks depend on that call having run first.
     */
    private IntervalsHandler iHandler;
    /**
     * Guards startProcessPairs so the boundaries are built and the handler created only on the
     * first call.
     */
    private boolean runned = false;
	private final Logger _serviceLogger = Logger.getLogger(TraderService.class
            .getName());

    /**
     * A popup held back for the current activity to show itself, used when the event concerns the
     * item that activity is displaying; the flag below marks whether it has been collected yet.
     */
    private AbstractPopupMessage pendingMesg = null;
    private Boolean isPendingMsg = false;

    /**
     * Clears the flag but keeps the message, so isPendingMesg turns false after one read while a
     * second get still returns the same object.
     */
    public AbstractPopupMessage getPendingMesg() {
        synchronized (this) {
            isPendingMsg = false;
            return pendingMesg;
        }
    }

    /**
     * True only between a setPendingMesg with a non-null message and the next getPendingMesg.
     */
    public boolean isPendingMesg() {
        synchronized (this) {
            return isPendingMsg && pendingMesg != null;
        }
    }

    /**
     * Replaces any message not yet collected, so only the latest pending popup survives.
     */
    public void setPendingMesg(AbstractPopupMessage pendingMesg) {
        synchronized (this) {
            this.pendingMesg = pendingMesg;
            isPendingMsg = true;
        }
    }

    public void addNotificationToList(TextMessage m) {
        synchronized (notificationsList) {
            notificationsList.add(m);
        }
    }

    public void addPartialOrder(PartialOrder partialOrder_) {
        synchronized (_partialOrder) {
            _partialOrder.add(partialOrder_);
        }
    }

    public void setCurOrderType(int type) {
        _orderType = type;
    }

    public int getCurOrderType() {
        return _orderType;
    }

    public void setWasOnline(boolean isOnline) {
        _wasOnline = isOnline;
    }

    public boolean isWasOnline() {
        return _wasOnline;
    }

    /**
     * Used both as the notification's number badge and in its title, so it must be read after the
     * new message is added.
     */
    public int getNotificationsCount() {
        return notificationsList.size();
    }

    public int getPartialOrderCount() {
        synchronized (_partialOrder) {
            return _partialOrder.size();
        }
    }

    public List<TextMessage> getNotifications() {
        return notificationsList;
    }

    public void removePartialOrder(PartialOrder partialOrder_) {
        synchronized (_partialOrder) {
            _partialOrder.remove(partialOrder_);
        }
    }

    /**
     * Hands out the live list; the lock is released on return, so it only orders this call against
     * concurrent add and remove.
     */
    public List<PartialOrder> getPartialOrder() {
        synchronized (_partialOrder) {
            return _partialOrder;
        }
    }

    public void setCurrentNews(News n) {
        _news = n;
    }

    public News getCurrentNews() {
        return _news;
    }

    public void setJustCreatedOrderID(String id) {
        _justCreatedOrderID = id;
    }

    private int _helpId;

    public final int getCurHelpId() {
        return _helpId;
    }

    public void setCurHelpId(int id) {
        _helpId = id;
    }

    public Boolean getIsMarketOrder() {
        return _isMarketOrder;
    }

    public void setIsMarketOrder(Boolean isMarketOrder) {
        _isMarketOrder = isMarketOrder;
    }

    private Indicator _indicator;

    public void setCurrentIndicator(Indicator i) {
        _indicator = i;
    }

    public Indicator getCurrentIndicator() {
        return _indicator;
    }

    private int _color;

    public void setCurrentColor(Integer color) {
        _color = color;
    }

    public int getCurrentColor() {
        return _color;
    }

    private String _colorParam;

    public void setCurrentColorParam(String name) {
        _colorParam = name;
    }

    public String getCurrentColorParam() {
        return _colorParam;
    }

    /**
     * Reports a dropped session only while the user was online and the current activity is not the
     * login screen; with no registered activity nothing happens and the lost flag stays unchanged.
     */
    private void connectionLost(final String message) {

        if (_wasOnline
                && getCurrentActivity() != null
                && getCurrentActivity().getClass() != LoginPanel.class)

        {

            // Set before either branch so isConnectionLost reads true even when only a
            // notification is shown.
            setConnectionLost(true);

            // A visible activity handles the loss itself on the UI thread; otherwise the user is
            // told through an ongoing status-bar notification.
            if (_currActivity != null && AbstractActivity.isVisible()) {

                getCurrentActivity().runOnUiThread(new Runnable() {
                    public synchronized void run() {
                        _currActivity.onConnectionLost(message);
                    }
                });
            } else {

                String ns = Context.NOTIFICATION_SERVICE;
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

                int icon = R.drawable.wl_notification_icon;

                CharSequence tickerText = getResources().getText(
                        R.string.WL_appname);
                long when = System.currentTimeMillis();

                Notification notification = new Notification(icon, tickerText,
                        when);
                // FLAG_ONGOING_EVENT keeps the notification in place when the user clears other
                // notifications, until it is cancelled under the same id.
                notification.flags = Notification.FLAG_ONGOING_EVENT;

                Context context = getApplicationContext();
                CharSequence contentTitle = tickerText;
                CharSequence contentText = message;

                // FLAG_ACTIVITY_NEW_TASK is required because the intent is launched from the
                // service context, and FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an
                // existing login screen.
                Intent notificationIntent = new Intent(this, LoginPanel.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Request code 0 and flags 0 mean an existing matching PendingIntent is reused
                // rather than a new one created.
                PendingIntent contentIntent = PendingIntent.getActivity(this,
                        0, notificationIntent, 0);

                notification.setLatestEventInfo(context, contentTitle,
                        contentText, contentIntent);

                mNotificationManager.notify(
                        R.drawable.wl_notification_icon,
                        notification);

                // Drops queued text messages and their notification, because they belong to the
                // lost session; the connection-lost notification just posted keeps its own id and
                // stays.
                clearMessages();

                _serviceLogger.info(">> Notification. Connection lost");
            }
            // Reset in both branches so repeated disconnect events are ignored until
            // setWasOnline(true) is called again.
            _wasOnline = false;
        }
    }

    /**
     * Does nothing when the list is empty; otherwise opens PartialOrderActivity from the service
     * context, which is why FLAG_ACTIVITY_NEW_TASK is set.
     */
    public void showPartialOrder() {

        if (!_partialOrder.isEmpty()) {

            Intent intent_ = new Intent(getApplicationContext(),
                    PartialOrderActivity.class);

                intent_.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_);

        }
    }

    /**
     * Each new partial order is stored first and then the activity is launched again, so the
     * activity sees the whole list including the new entry.
     */
    void processPartialOrder(PartialOrder partial_order_) {

        addPartialOrder(partial_order_);
        showPartialOrder();
    }

    /**
     * Picks a dialog on the current trading activity by order type: types 10 and 11 get a
     * clearing-reject, timed-reject or resubmit window in that priority; types 7, 8, 3, 2, 0 and 1
     * get only the clearing-reject window and only when clearing rejected them. Called at the end
     * of every updateOrder.
     */
    void checkRejectOrder(final Order order) {

        if (_currActivity != null) {

            if (order.getOrderType() == 10
                    || order.getOrderType() == 11) {

                if (order.isClearingRejected()) {

                    ((AbstractActivityTrading) _currActivity)
                            .onClearingRejectWindow(order.cloneObj());

                } else {

                    // The resubmit window receives the listener's own order object while the other
                    // windows receive a clone.
                    if (order.isTimedReject()) {

                        ((AbstractActivityTrading) _currActivity)
                                .onRejectWindow(order.cloneObj());

                    } else {

                        ((AbstractActivityTrading) _currActivity)
                                .onResubmitWindow(order);
                    }
                }

            } else if (order.getOrderType() == 7
                    || order.getOrderType() == 8
                    || order.getOrderType() == 3
                    || order.getOrderType() == 2) {

                if (order.isClearingRejected()) {

                    ((AbstractActivityTrading) _currActivity)
                            .onClearingRejectWindow(order.cloneObj());

                }
            } else if ((order.getOrderType() == 0
                    || order.getOrderType() == 1)
                    && order.isClearingRejected()) {

                ((AbstractActivityTrading) _currActivity)
                        .onClearingRejectWindow(order.cloneObj());
            }
        }
    }

    /**
     * Opens the new entry order only when it is the one recorded by setJustCreatedOrderID and its
     * type is 3 or 2; the id check is case-insensitive.
     */
    void checkNewEntryOrder(final Order order) {

        if (_justCreatedOrderID != null
                && _justCreatedOrderID.equalsIgnoreCase(order.getID())
                && _currActivity != null) {

            if (order.getOrderType() == 3
                    || order.getOrderType() == 2) {

                ((AbstractActivityTrading) _currActivity)
                        .gotoEntryOrder(order.cloneObj());
            }
        }
    }

    /**
     * Navigates to the new trade only when its parent order is the one the user just created.
     */
    void checkNewTrade(final Trade trade) {

        if (_justCreatedOrderID != null
                && _justCreatedOrderID.equalsIgnoreCase(trade
                .getParentOrderID()) && _currActivity != null) {

            ((AbstractActivityTrading) _currActivity).gotoNewTrade(trade);
        }
    }

    /**
     * Navigates to the closed trade only when the order that closed it is the one the user just
     * created.
     */
    void checkClosedTrade(final Trade trade) {

        if (_justCreatedOrderID != null
                && _justCreatedOrderID.equalsIgnoreCase(trade
                .getCloseOrderID()) && _currActivity != null) {

            ((AbstractActivityTrading) _currActivity)
                    .gotoClosedTrade(trade.cloneObj());
        }
    }

    public boolean isConnectionLost() {
        return connectionLost;
    }

    public void setConnectionLost(boolean isLost) {
        connectionLost = isLost;
    }

    public Api getApi() {
        return _api;
    }

    private ServerTimeHandler serverTimeHandler = new ServerTimeHandler();

    /**
     * Returns an empty string until ServerTimeHandler has seeded its calendar after a reconnect,
     * then the ticking clock in "hh:mm a" form.
     */
    public String getServerTime() {
        return serverTimeHandler.getSrvTime();
    }

    /**
     * Shows one text message either directly or as a queued notification, depending on whether an
     * activity is visible and the message type is listed in ADHOC_MESSAGES.
     */
    protected void processMessage(final TextMessage message) {

        // Lower-casing makes the ADHOC_MESSAGES lookup case-insensitive; for example
        // "Equity_Warning" matches "equity_warning".
        final String msgType = message.getType().toLowerCase();
        final String msgText = message.getMessage();

        if (AbstractActivity.isVisible()
                && ADHOC_MESSAGES.contains(msgType)) {

            // Runs on the UI thread because showMessageBox touches views.
            getCurrentActivity().runOnUiThread(new Runnable() {
                public synchronized void run() {

                    try {
                        // Messages built locally here return a null id and are not deleted on the
                        // server; an ApiException from the delete is swallowed so the box is still
                        // shown.
                        if (!TextUtils.isEmpty(message.getID())) {
                            getApi().deleteMessage(message.getID());
                        }
                    } catch (ApiException e) {

                    }

                    // Checked again because the current activity may change between posting the
                    // runnable and running it.
                    if (getCurrentActivity() != null) {
                        getCurrentActivity().showMessageBox(msgText);
                    }
                }
            });

        } else {

            // Queued for NotificationsView; the count read below then already includes this
            // message.
            notificationsList.add(message);

            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

            // The one shared Notification object is updated in place, so every message replaces
            // the previous notification under NOTIFICATION_ID instead of adding another.
            notification.icon = R.drawable.wl_notification_icon;
            notification.tickerText = message.getMessage();
            notification.when = System.currentTimeMillis();
            notification.number = getNotificationsCount();

            Context context = getApplicationContext();

            // The title carries the queue length; with three queued messages it reads the app name
            // followed by " (3)".
            CharSequence contentTitle = getResources().getText(
                    R.string.WL_appname)
                    + " ("
                    + getNotificationsCount()
                    + ")";

            CharSequence contentText = message.getMessage();

            Intent notificationIntent = new Intent(this, NotificationsView.class);

            // Built from the current activity's context; tapping the notification opens
            // NotificationsView.
            PendingIntent contentIntent = PendingIntent.getActivity(
                    _currActivity, 0, notificationIntent, 0);

            notification.setLatestEventInfo(context, contentTitle, contentText,
                    contentIntent);

            mNotificationManager.notify(NOTIFICATION_ID, notification);

            _serviceLogger.info(">> Notification. Added message");
        }
    }

    /**
     * Empties the queue and removes its notification; called when the connection is reported lost
     * and when the service is destroyed.
     */
    public void clearMessages() {

        notificationsList.clear();

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Lazily picks the first account in the API's enumeration that is not a group account and
     * caches it; stays null when only group accounts exist or the list is empty.
     */
    public Account getCurrentAccount() {
        if (_account == null) {

            Account a;

            for (final Enumeration<Account> e = _api.getAccounts().getEnumeration(); e.hasMoreElements(); ) {

                // Assigns and tests in one step; the loop stops at the first individual account.
                if (!(a = e.nextElement()).isGroupAccount()) {

                    _account = a; break;
                }

            }
        }
        return _account;
    }

    public Pair getCurrentPair() {
        return _pair;
    }

    public void setCurrentPair(Pair pair) {
        _pair = pair;
    }

    public void setCurrentBuySell(int buySell) {
        _buySell = buySell;
    }

    public int getCurrentBuySell() {
        return _buySell;
    }

    /**
     * Takes whatever the API's account list returns for the id; if that is null, the next
     * getCurrentAccount call selects the first non-group account again.
     */
    public void setCurrentAccount(String accountID) {
        _account = _api.getAccounts().getAccount(accountID);
    }

    public void setCurrentAccount(Account account) {
        _account = account;
    }

    public void setCurrentTrade(Trade trade) {
        _trade = trade;
    }

    public Trade getCurrentTrade() {
        return _trade;
    }

    public void setNewsText(String text) {
        _newsText = text;
    }

    public void setNewsHeadLine(String text) {
        _newsHeadLine = text;
    }

    public String getNewsText() {
        return _newsText;
    }

    public String getNewsHeadLine() {
        return _newsHeadLine;
    }

    public ChartInterval getCurrChartInterval() {
        return _chartInterval;
    }

    public void setCurrentChartInterval(ChartInterval interval) {
        _chartInterval = interval;
    }

    public void setCurrentOrder(Order order) {
        _order = order;
    }

    public Order getCurrentOrder() {
        return _order;
    }

    /**
     * Called first in onCreate, before the API object exists, so the property is in place before
     * any HTTP connection is opened.
     */
    private void disableConnectionReuseIfNecessary() {
        // Turn off HTTP keep-alive on API levels below Froyo.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }

    }

    /**
     * Listener registered in onCreate and removed in onDestroy; it overrides only the callbacks it
     * needs from DefaultApiListener and routes each event to a toast, a pending popup, a dialog or
     * processMessage.
     */
    private final ApiListener _apiListener = new DefaultApiListener() {

        // A reason ending in "!" suppresses all feedback; otherwise the removal is parked for an
        // OrderView showing that order, reported as a change to the owning order for types 8 and 7
        // when that order still exists, and toasted in every other case.
        public void deleteOrder(final Order o) {

            // Works on a clone so later changes the API makes to the order object do not alter
            // what the popup shows.
            final Order order = o.cloneObj();

            if (!order.getReason().endsWith("!")) {

                // The current order is read only when an OrderView is showing, because the
                // instanceof test short-circuits first.
                if (getCurrentActivity() instanceof OrderView
                        && getCurrentOrder().getID().equals(order.getID())) {

                    setPendingMesg(new RemoveOrderPopupMessage((AbstractActivityTrading) getCurrentActivity(), order.cloneObj()));

                } else if (o.getOrderType() == 8 || o.getOrderType() == 7) {

                    // For types 8 and 7 the trade id is looked up among pending orders; if it
                    // names an order that still exists, the event is shown as a modification of
                    // that order instead of a removal.
                    if (getApi().getOrders().getOrder(o.getTradeID()) == null) {

                        getCurrentActivity().runOnUiThread(new Runnable() {
                            public synchronized void run() {
                                PopupFactory.toast(new RemoveOrderPopupMessage((AbstractActivityTrading) getCurrentActivity(), order.cloneObj()), (AbstractActivityTrading) getCurrentActivity());
                            }
                        });
                    } else {

                        Order parentOrder = getApi().getOrders().getOrder(o.getTradeID());
                        showModifiedOrderToast(parentOrder.cloneObj());
                    }

                } else {

                    getCurrentActivity().runOnUiThread(new Runnable() {
                        public synchronized void run() {
                            PopupFactory.toast(new RemoveOrderPopupMessage((AbstractActivityTrading) getCurrentActivity(), order.cloneObj()), (AbstractActivityTrading) getCurrentActivity());
                        }
                    });
                }
            }

        }

        // Status 1 resets the clock, reloads the per-user preferences, clears the lost flag, shows
        // the connected icon and updates the currency sign; status 0 stops the clock, shows the
        // disconnected icon and reports the loss. Any other status is ignored.
        public void statusChange(int status) {

            if (status == 1) {

                // Nulling the calendar makes the next tick fetch a fresh server time instead of
                // adding a minute to the old one.
                serverTimeHandler.serverTimeCalendar = null;
                // First tick in two seconds; sleep removes any tick already queued, so only one
                // runs.
                serverTimeHandler.sleep(2000);

                // User info is available only once online, so the preferences file is chosen here
                // rather than in onCreate.
                PREFS_NAME = "ICTSTraderPrefsFile_Settings_"
                        + getApi().getUserInfo().getID();
                settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

                connectionLost = false;

                if (getCurrentActivity() != null
                        && AbstractActivity.isVisible()) {

                    // Only the icon change is posted to the UI thread, since setting a drawable
                    // must happen there.
                    final ImageView statusIcon = (ImageView) getCurrentActivity()
                            .findViewById(R.id.StatusIcon);

                    if (statusIcon != null) {
                        getCurrentActivity().runOnUiThread(new Runnable() {
                            public synchronized void run() {
                                statusIcon.setImageDrawable(getResources().getDrawable(
                                        R.drawable.connect));
                            }
                        });
                    }
                }

                GuiUtils.setCurrencySign(_api.getRules().getCurrencySign());

            } else if (status == 0) {

                // Stops the minute tick but keeps the calendar, so getServerTime keeps returning
                // the last shown value while offline.
                serverTimeHandler.removeMessages(0);

                if (getCurrentActivity() != null) {

                    final ImageView statusIcon = (ImageView) getCurrentActivity()
                            .findViewById(R.id.StatusIcon);
                    if (statusIcon != null) {

                        getCurrentActivity().runOnUiThread(new Runnable() {
                            public synchronized void run() {
                                statusIcon.setImageDrawable(getResources().getDrawable(
                                        R.drawable.disconnect));
                            }
                        });
                    }
                }

                // Goes through connectionLost(String), which still applies the was-online and
                // not-login-screen checks.
                final String message = getResources().getString(
                        R.string.Connection_Lost);

                connectionLost(message);
            }
        }

        // Decides whether a change deserves a "modified" toast, then always runs checkRejectOrder
        // for reject dialogs.
        public void updateOrder(Order newOrder, Order oldOrder) {

            boolean needNote = true;

            // Types 11, 10 and 6 never get a modified toast; rejects for 10 and 11 are handled by
            // checkRejectOrder instead.
            if (newOrder.getOrderType() == 11
                    || newOrder.getOrderType() == 10
                    || newOrder.getOrderType() == 6) {

                needNote = false;
            }

            // A trailing order whose lot count and trail distance are both unchanged gets no
            // toast; for example trail distance 20 before and after with the same lots stays
            // silent.
            if (newOrder.getTrailDistance() > 0.0
                    && newOrder.getLotCount() == oldOrder.getLotCount()
                    && newOrder.getTrailDistance() == oldOrder.getTrailDistance()) {

                needNote = false;
            }

            if (needNote) {

                if (newOrder.getOrderType() == 8
                        || newOrder.getOrderType() == 7) {

                    if (getApi().getOrders().getOrder(newOrder.getTradeID()) == null) {

                        showModifiedOrderToast(newOrder.cloneObj());
                    } else {

                        Order parentOrder = getApi().getOrders().getOrder(newOrder.getTradeID());
                        showModifiedOrderToast(parentOrder.cloneObj());
                    }
                } else {
                    showModifiedOrderToast(newOrder.cloneObj());
                }
            }

            checkRejectOrder(newOrder);
        }

        // The clone is made again inside the runnable, so each toast gets its own copy when it
        // finally runs.
        private void showNewOrderToast(final Order newOrder) {

            getCurrentActivity().runOnUiThread(new Runnable() {

                public synchronized void run() {
                    PopupFactory.toast(new NewOrderPopupMessage(
                            (AbstractActivityTrading) getCurrentActivity(), newOrder.cloneObj()), (AbstractActivityTrading) getCurrentActivity());
                }
            });
        }

        private void showModifiedOrderToast(final Order newOrder) {

            getCurrentActivity().runOnUiThread(new Runnable() {
                public synchronized void run() {
                    PopupFactory.toast(new ModifiedOrderPopupMessage(
                            (AbstractActivityTrading) getCurrentActivity(), newOrder.cloneObj()), (AbstractActivityTrading) getCurrentActivity());
                }
            });
        }

        // Types 8 and 7 are reported by what their trade id points to: nothing, an open trade, or
        // another pending order; if it matches neither, no feedback is given. Other types are
        // parked for the MakeOrderView that created them, otherwise toasted.
        public void newOrder(final Order newOrder) {

            if (newOrder.getOrderType() == 8
                    || newOrder.getOrderType() == 7) {

                // An empty trade id means the order is not attached to anything and is toasted as
                // a new order.
                if (TextUtils.isEmpty(newOrder.getTradeID())) {

                    showNewOrderToast(newOrder.cloneObj());

                } else if (getApi().getTrades().getTrade(newOrder.getTradeID()) != null) {

                    // An edit-stop-loss screen for the same trade shows the popup itself when it
                    // next collects pending messages.
                    if (getCurrentActivity() instanceof EditSLOrderView
                            && getCurrentTrade().getID().equals(
                            newOrder.getTradeID())) {

                        setPendingMesg(new NewOrderPopupMessage((AbstractActivityTrading) getCurrentActivity(), newOrder.cloneObj()));
                    } else {
                        showNewOrderToast(newOrder.cloneObj());
                    }

                } else if (getApi().getOrders().getOrder(newOrder.getTradeID()) != null) {

                    // The trade id names a pending order, so the user sees that order as modified
                    // rather than a separate new order.
                    Order parentOrder = getApi().getOrders().getOrder(newOrder.getTradeID());
                    showModifiedOrderToast(parentOrder.cloneObj());
                }

            } else {

                // Compares the view's stored id with the new order's id; a screen that submitted
                // this order collects the popup itself.
                if (getCurrentActivity() instanceof MakeOrderView
                        && ((MakeOrderView) getCurrentActivity()).getNewTradeId().equals(newOrder.getID())) {

                    setPendingMesg(new NewOrderPopupMessage((AbstractActivityTrading) getCurrentActivity(), newOrder.cloneObj()));

                } else {
                    showNewOrderToast(newOrder.cloneObj());
                }
            }
        }

        // The popup is built on the UI thread, and the park-or-toast choice is made there too.
        public void newTrade(final Trade newTrade) {

            getCurrentActivity().runOnUiThread(new Runnable() {
                public synchronized void run() {

                    NewTradePopupMessage message = new NewTradePopupMessage(
                            (AbstractActivityTrading) getCurrentActivity(), newTrade);

                    // Parked only when the trade came from the order currently open in OrderView
                    // or EditSLOrderView; the null check keeps getID from running on a missing
                    // order.
                    if (getCurrentOrder() != null
                            && newTrade.getParentOrderID().equals(getCurrentOrder().getID())
                            && (getCurrentActivity() instanceof OrderView
                            || getCurrentActivity() instanceof EditSLOrderView)) {

                        setPendingMesg(message);

                    } else {

                    	PopupFactory.toast(message, (AbstractActivityTrading) getCurrentActivity());
                    }
                }
            });
        }

        // Parks the close popup when the trade gallery or a close, edit-stop-loss or hedge screen
        // is showing that trade; otherwise toasts it. Nothing is shown without a registered
        // activity.
        public void deleteTrade(Trade t) {

            if (getCurrentActivity() != null) {

                final Trade oldTrade = t.cloneObj();

                // Each side tests the activity type first, so the gallery's current id or
                // getCurrentTrade is read only when that kind of screen is showing.
                if ((getCurrentActivity() instanceof TradesGalleryView && ((TradesGalleryView) getCurrentActivity()).getCurrentTradeId().equals(oldTrade.getID())) ||

                        ((getCurrentActivity() instanceof CloseTradeView
                                || getCurrentActivity() instanceof EditSLOrderView
                                || getCurrentActivity() instanceof HedgeTradeView)
                                && getCurrentTrade().getID().equals(oldTrade.getID())

                        )) {

                    setPendingMesg(new ClosedTradePopupMessage(
                            (AbstractActivityTrading) getCurrentActivity(),
                            oldTrade));

                } else {

                    getCurrentActivity().runOnUiThread(new Runnable() {
                        public synchronized void run() {


                            PopupFactory.toast(new ClosedTradePopupMessage(
                                    (AbstractActivityTrading) getCurrentActivity(),
                                    oldTrade), (AbstractActivityTrading) getCurrentActivity());
                        }
                    });
                }
            }
        }

        // Only the removal of the last account counts as a forced logout, reported through the
        // connection-lost path with its own message.
        public void deleteAccount(Account accout) {

            if (getApi().getAccounts().getCount() == 0) {

                final String message = getResources().getString(
                        R.string.Force_Logout);

                connectionLost(message);
            }
        }

        // Server text messages, margin calls, duplicate logons and equity warnings all funnel into
        // processMessage; the wrapper types below carry types listed in ADHOC_MESSAGES, so they
        // become message boxes when an activity is visible.
        public void textMessage(TextMessage message) {

            processMessage(message);
        }

        public void marginCallMessage(final MarginCallMessage message) {

            processMessage(new MarginCallTextMassage(message));
        }

        public void logon(final String address) {

            processMessage(new LogonTextMassage(address));
        }

        public void equityWarning(EquityWarning message) {

            processMessage(new EquityWarningTextMassage(message));

        }

        public void partialOrder(PartialOrder partial_order_) {

            processPartialOrder(partial_order_);

        }

        // Removes every break interval of the deleted pair through deleteBreakInterval, which
        // reschedules after each removal, and reschedules once more at the end if any was found.
        public void deletePair(Pair pair) {

            Enumeration<BreakInterval> en = _api.getBreakIntervals()
                    .getEnumeration();
            boolean refreshIntervals = false;
            while (en.hasMoreElements()) {
                BreakInterval b = en.nextElement();
                if (b.getPairID().equals(pair.getID())) {
                    deleteBreakInterval(b);
                    refreshIntervals = true;
                }
            }
            if (refreshIntervals) {
                initIntervalsHandler(serverTime());
            }
        }

        // Adds the interval's two boundaries for today, disables its pair at once if now is inside
        // it, then re-picks the next boundary to wait for.
        public void newBreakInterval(BreakInterval interval) {

            Date serverTime = serverTime();
            newInterval(interval.getPairID(), interval, getBeginDay(serverTime),
                    serverTime);
            initIntervalsHandler(serverTime);
        }

        // Both steps use one server time, so the old interval's re-enable test and the new
        // interval's disable test see the same moment.
        public void updateBreakInterval(BreakInterval newInterval,
                                        BreakInterval oldInterval) {

            Date serverTime = serverTime();
            // Removed first so re-enabling the pair for the old interval cannot undo a disable
            // made for the new one.
            deleteInterval(oldInterval, serverTime);
            newInterval(newInterval.getPairID(), newInterval,
                    getBeginDay(serverTime), serverTime);
            initIntervalsHandler(serverTime);
        }

        // Removes both boundaries, re-enables the pair if it was inside this break now, and
        // reschedules.
        public void deleteBreakInterval(BreakInterval interval) {

            Date serverTime = serverTime();
            deleteInterval(interval, serverTime);
            initIntervalsHandler(serverTime);
        }

        public void deleteBinaryOption(BinaryOption binOption) {

            if (binOption.getStatus() != 3) {}
        }

        public void newBinaryOption(BinaryOption newBinOption) {

            if (getCurrentActivity() != null && !AbstractActivity.isVisible()) {

            }
        }

        // Reacts only while an activity is visible; status 1 gives a new-option popup, status 2 a
        // reject dialog, status 3 an expiry popup, each parked when the screen shows that option.
        public void updateBinaryOption(
                final BinaryOption newBinOption,
                final BinaryOption oldBinOption) {

            if (getCurrentActivity() != null && AbstractActivity.isVisible()) {

                // One clone is shared by every branch and runnable below.
                final BinaryOption binOption = newBinOption.cloneObj();

                switch (binOption.getStatus()) {
                    // Parked for a buy screen whose newly bought option has this id; otherwise
                    // toasted on the UI thread.
                    case 1:

                        if (getCurrentActivity() instanceof BinOptionBuyView
                                && ((BinOptionBuyView) getCurrentActivity())
                                .getNewOptionId().equals(
                                        binOption.getID())) {

                            setPendingMesg(new NewBinOptPopupMessage(
                                    (AbstractActivityTrading) getCurrentActivity(),
                                    binOption));
                        } else {

                            getCurrentActivity().runOnUiThread(new Runnable() {

                                public synchronized void run() {
                                    PopupFactory.toast(new NewBinOptPopupMessage(
                                            (AbstractActivityTrading) getCurrentActivity(),
                                            binOption), (AbstractActivityTrading) getCurrentActivity());
                                }
                            });
                        }

                        break;

                    case 2:

                        // The dialogs appear only when the rules' isRejectMessage is false.
                        if (!getApi().getRules().isRejectMessage()) {

                            final double newPayout = binOption.getCost();
                            // Absolute deadline in milliseconds: the rules' reject lifetime is in
                            // seconds, so a lifetime of 15 gives now plus 15000.
                            final long timeOfReject = System.currentTimeMillis()
                                    + getApi().getRules().getRejectLifeTime()
                                    * 1000;

                            getCurrentActivity().runOnUiThread(new Runnable() {
                                public void run() {

                                    // Cost dialog when the cost changed and the new cost times the
                                    // amount also differs from the old cost; for example old cost
                                    // 80, new cost 40 and amount 2 gives 80, so no cost dialog.
                                    // Otherwise a strike change gives the rate dialog; with
                                    // neither, nothing shows.
                                    if ((binOption.getCost() != oldBinOption.getCost())
                                            &&
                                            (binOption.getCost() * binOption.getAmount()
                                                    != oldBinOption.getCost())) {

                                        ((AbstractActivityTrading) getCurrentActivity())
                                                .showRejectBinaryOrderByCostDialog(
                                                        binOption.getID(), binOption
                                                                .getPairName(),
                                                        newPayout,
                                                        binOption.getCost(),
                                                        timeOfReject);
                                    } else if (binOption.getStrike() != oldBinOption
                                            .getStrike()) {

                                        ((AbstractActivityTrading) getCurrentActivity())
                                                .showRejectBinaryOrderByRateDialog(
                                                        binOption.getID(), binOption
                                                                .getPairName(),
                                                        binOption.getPairID(),
                                                        newPayout,
                                                        binOption.getCost(),
                                                        timeOfReject);
                                    }
                                }
                            });

                        }

                        break;
                    // Expiry is parked when the active-bets gallery has this option selected,
                    // otherwise toasted; the check runs on the UI thread.
                    case 3:

                    	getCurrentActivity().runOnUiThread(

                                new Runnable() {

                                    public synchronized void run() {
                                    	
                                        if (getCurrentActivity() instanceof ActiveBetsGalleryView
                                                && ((ActiveBetsGalleryView) getCurrentActivity())
                                                .getSelectedOptionId()
                                                .equals(binOption.getID())
                                                ){

                                            setPendingMesg(new ExpBinOptPopupMessage((AbstractActivityTrading) getCurrentActivity(), binOption));

                                        } else {

                                            PopupFactory.toast(new ExpBinOptPopupMessage((AbstractActivityTrading) getCurrentActivity(), binOption), (AbstractActivityTrading) getCurrentActivity());

                                        }

                                    }
                                });

                        break;
                }
            }
        }
    };

    /**
     * Single instance reused by processMessage for every text-message notification.
     */
    private Notification notification = new Notification();

    /**
     * Lets activities in the same process get the service object directly from the binder returned
     * by onBind.
     */
    public class LocalBinder extends Binder {
        public TraderService getService() {
            return TraderService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Creates the API with the device's default time zone and attaches the listener, so no event
     * is received before that point.
     */
    public void onCreate() {

        disableConnectionReuseIfNecessary();
        _api = new TraderApi();
        _api.setTimeZone(TimeZone.getDefault());
        _api.addApiListener(_apiListener);
    }

    /**
     * Stops all feedback first: clears message notifications, detaches the listener, stops the
     * clock tick and forgets the activity.
     */
    public void onDestroy() {

        clearMessages();

        _api.removeApiListener(_apiListener);

        serverTimeHandler.removeMessages(0);

        _currActivity = null;

        // Logout runs on a separate thread so onDestroy returns without waiting for it.
        new Thread(new Runnable() {
            public void run() {
                try {
                    _api.logout();
                    // Cleared only when logout succeeds; on ApiRestrictedException the reference
                    // is kept.
                    _api = null;
                } catch (ApiRestrictedException e) {

                }
            }
        }).start();

    }

    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setCurrentActivity(AbstractActivity currActivity) {

        _currActivity = currActivity;
    }

    public final AbstractActivity getCurrentActivity() {
        return _currActivity;
    }

    private SharedPreferences settings;

    /**
     * Recomputes the file name from the current user's id on every call, so it follows the
     * logged-in user.
     */
    public SharedPreferences getPreferences() {
        PREFS_NAME = "ICTSTraderPrefsFile_Settings_"
                + getApi().getUserInfo().getID();
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return settings;
    }

    /**
     * Builds today's boundaries from all known break intervals and starts the boundary timer;
     * later calls do nothing.
     */
    public void startProcessPairs() {
        if (!runned) {
            runned = true;
            // One server time is used for both the day start and the in-break checks, so they
            // agree.
            Date serverTime = serverTime();
            newIntervals(_api.getBreakIntervals(), getBeginDay(serverTime),
                    serverTime);
            // Created before initIntervalsHandler, which schedules its first message on it.
            iHandler = new IntervalsHandler();
            initIntervalsHandler(serverTime);
        }
    }

    private long getBeginDay(Date serverTime) {
        // The day start is midnight in the GMT zone of the rules' hour offset, e.g. 3 gives GMT+3.
        Calendar c = Calendar.getInstance(Util.gmtZone(_api.getRules().getTimeZone()));
        c.setTime(serverTime);
        // Keeps the date and zeroes the time fields; for example server time 14:25:10 in GMT+3
        // becomes 00:00:00 of that day in GMT+3.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Adds each interval in the list in turn for the given day start.
     */
    private void newIntervals(BreakIntervalList intervals, long beginDay,
                              Date serverTime) {
        Enumeration<BreakInterval> en = intervals.getEnumeration();
        while (en.hasMoreElements()) {
            BreakInterval interval = en.nextElement();
            newInterval(interval.getPairID(), interval, beginDay, serverTime);
        }
    }

    /**
     * Boundary times are the day start plus the interval's begin and end offsets; with the day
     * start at midnight and a begin of 3600000 the start boundary falls at 01:00.
     */
    private synchronized void newInterval(String pairId, BreakInterval interval,
                             long beginDay, Date serverTime) {
        // The start boundary carries enable false and the end boundary enable true, which
        // IntervalsHandler passes to setValidPair.
        BoundaryInterval start = new BoundaryInterval(interval.getBeginTime()
                + beginDay, pairId, interval.getID(), false);
        BoundaryInterval end = new BoundaryInterval(beginDay
                + interval.getEndTime(), pairId, interval.getID(), true);

        boundaries.add(start);
        boundaries.add(end);

        // The timer fires only at future boundaries, so a break already running must disable its
        // pair here.
        if (isNowInterval(interval, beginDay, serverTime)) {
            setValidPair(pairId, false);
        }
    }

    /**
     * Removes every boundary carrying this interval's id, then re-enables the pair if now lies
     * inside the interval.
     */
    private synchronized void deleteInterval(BreakInterval interval, Date serverTime) {
        int size = boundaries.size();
        for (int i = 0; i < size; i++) {

            if (boundaries.get(i).intervalId.equals(interval.getID())) {
                boundaries.remove(i);
                // Stepping the index back after a removal keeps the element that moved into this
                // slot from being skipped.
                i--;
                size = boundaries.size();
            }
        }
        // The day start is recomputed from the given server time, as in newInterval.
        if (isNowInterval(interval, getBeginDay(serverTime), serverTime)) {
            setValidPair(interval.getPairID(), true);
        }
    }

    /**
     * Updates the disabled-pair list without adding duplicates or removing a missing id, then
     * tells a showing DealingRatesView.
     */
    private synchronized void setValidPair(String pairId, boolean valid) {
        int index = pairsDisabledByInterval.indexOf(pairId);
        if (valid && index != -1) {
            pairsDisabledByInterval.remove(index);
        } else if (!valid && index == -1) {
            pairsDisabledByInterval.add(pairId);
        }

        // Matches the exact class only, so subclasses of DealingRatesView are not notified.
        if (_currActivity != null
                && _currActivity.getClass().equals(DealingRatesView.class)) {

            ((DealingRatesView) _currActivity).setValidByInterval(pairId,
                    valid);
        }
    }

    /**
     * A pair with no running break reads as valid, including ids never seen here.
     */
    public synchronized boolean isPairValidByInterval(String pairId) {
        return !pairsDisabledByInterval.contains(pairId);
    }

    /**
     * Bounds are exclusive: a time exactly at start or end counts as outside.
     */
    private boolean isNowInterval(BreakInterval interval, long beginDay,
                                  Date serverTime) {
        boolean res = false;
        long now = serverTime.getTime();
        long start = beginDay + interval.getBeginTime();
        long end = beginDay + interval.getEndTime();
        Log.e("isNowInterval()", "now = " + new Date(now));
        Log.e("isNowInterval()", "beginDay = " + new Date(beginDay));
        Log.e("isNowInterval()", "start = " + new Date(start));
        Log.e("isNowInterval()", "end = " + new Date(end));
        // For a same-day break, now must lie between start and end; for example 10:00 to 12:00
        // holds at 11:00 but not at 13:00.
        if (start < end) {
            if (start < now && end > now) {
                res = true;
            }
        } else if (start < now || end > now) {
            // interval wraps past midnight
            res = true;
        }
        return res;
    }

    /**
     * Cancels the boundary currently waited on, puts the next upcoming boundary first and waits
     * for it.
     */
    private synchronized void initIntervalsHandler(Date serverTime) {

        // Removing what 0 cancels the boundary scheduled by IntervalsHandler.sleep.
        if (iHandler.hasMessages(0)) {
            iHandler.removeMessages(0);
        }
        final long now;
        // With no boundaries nothing is scheduled and the timer stays idle.
        if (!boundaries.isEmpty()) {
            now = serverTime.getTime();
            // Orders future boundaries first in ascending time, then past ones newest first; with
            // now 10:00 and boundaries at 09:00, 11:00 and 13:00 the order is 11:00, 13:00, 09:00.
            Collections.sort(boundaries, new Comparator<BoundaryInterval>() {
                public int compare(BoundaryInterval first,
                                   BoundaryInterval another) {
                    int i = -1;
                    if (first.time == another.time) {
                        i = 0;
                    } else if (first.time < now) {
                        if (another.time < now) {
                            i = (first.time <= another.time) ? 1 : -1;
                        } else {
                            i = 1;
                        }
                    } else if (another.time > now && first.time > another.time) {
                        i = 1;
                    }
                    return i;
                }

            });
            // Waits until the first boundary; when all are past, the delay is negative and Android
            // delivers the message at once, applying the most recent boundary.
            iHandler.sleep(boundaries.get(0).time - now, boundaries.get(0));
            SimpleDateFormat f = new SimpleDateFormat("dd HH:mm Z");
            Log.e("initIntervalsHandler", "now " + f.format(new Date(now)));
            Log.e("initIntervalsHandler", "next bound at "
                    + f.format(new Date(boundaries.get(0).time)));
            // Debug dump of every boundary, labelled with its pair's name.
            for (BoundaryInterval b : boundaries) {
                Log.e(getApi().getPairs().getPair(b.pairId).getName(),
                        b.intervalId + " " + f.format(new Date(b.time))
                                + " " + b.enable);
            }
        }
    }

    public Date serverTime() {
        Date serverTime = null;
        // The API call runs on its own worker thread while the caller blocks on get(). If the API
        // throws, the device clock stands in, as in the library's options; the result is null only
        // if the wait is interrupted.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Only the API call runs inside the task; the caller waits on it synchronously.
        Future<Date> future = executor.submit(new Callable<Date>() {
            public Date call() {
                Date date = null;
                try {
                    date = _api.getServerTime();
                } catch (ApiException e) {
                    date = new Date();
                }
                return date;
            }
        });
        try {
            serverTime = future.get();
        } catch (InterruptedException e) {
            Log.v("Reading entries", e.getMessage());
        } catch (ExecutionException e) {
            Log.v("Reading entries", e.getMessage());
        }

        // A new executor is created per call and shut down after its single task so its thread
        // ends.
        executor.shutdown();
        return serverTime;
    }

    /**
     * A Handler built with the no-argument constructor while the service is constructed, so it
     * runs on that thread's looper. Each tick seeds the clock from the server when it has been
     * reset, otherwise advances it one minute, then shows it and requeues itself.
     */
    class ServerTimeHandler extends Handler {

        private TextView dt;
        /**
         * Null until the first successful tick after a reconnect; statusChange resets it to force
         * a fresh server read.
         */
        private Calendar serverTimeCalendar;
        private final SimpleDateFormat frmt = new SimpleDateFormat("hh:mm a");

        public ServerTimeHandler() {
        }

        /**
         * Formats in the device's default zone as "hh:mm a", for example "02:05 PM".
         */
        public synchronized String getSrvTime() {
            String s;
            if (serverTimeCalendar == null) {
                s = "";
            } else {
                frmt.setTimeZone(TimeZone.getDefault());
                s = frmt.format(serverTimeCalendar.getTime());
            }
            return s;
        }

        @Override
        public void handleMessage(Message msg) {

            if (serverTimeCalendar == null) {

                Date servertime = serverTime();
                // When the server time cannot be read, the calendar stays null and the next tick
                // tries again.
                if (servertime != null) {
                    serverTimeCalendar = Calendar.getInstance();
                    serverTimeCalendar.setTime(servertime);
                }
            } else {
                // Adds a minute rather than asking the server, matching the 60-second tick below.
                serverTimeCalendar.add(Calendar.MINUTE, 1);
            }

            if (getCurrentActivity() != null) {

                // Only layouts containing the ServerTIme view show the clock.
                dt = (TextView) getCurrentActivity().findViewById(
                        R.id.ServerTIme);

                if (dt != null) {

                    dt.setText(getSrvTime());
                }
            }

            Log.e("handle time msg", getSrvTime());
            // Requeues itself so the clock keeps ticking until statusChange or onDestroy removes
            // what 0.
            sleep(60000L);
        }

        /**
         * Removing what 0 first keeps at most one tick queued at a time.
         */
        public void sleep(long delayMillis) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }

    /**
     * Applies break boundaries one after another; each message enables or disables one pair and
     * schedules the following boundary.
     */
    class IntervalsHandler extends Handler {

        /**
         * The boundary the queued message will apply, set by sleep just before scheduling.
         */
        private BoundaryInterval nextBound;

        @Override
        public void handleMessage(Message msg) {
            // Takes the service monitor, the same lock as the synchronized methods that change
            // boundaries, so the list cannot shift while the next one is chosen.
            synchronized (TraderService.this) {
            if (nextBound != null) {

                // A start boundary disables its pair and an end boundary re-enables it.
                setValidPair(nextBound.pairId, nextBound.enable);
                // Advances to the boundary that follows the one just applied in time, taking list
                // order among equal times, and wraps to the earliest one after the latest.
                // The next wait is measured from the boundary just applied, not from the current
                // server time.
                int firedIndex = boundaries.indexOf(nextBound);
                int nextIndex = -1;
                int firstIndex = 0;
                for (int j = 0; j < boundaries.size(); j++) {
                    long t = boundaries.get(j).time;
                    if (t < boundaries.get(firstIndex).time) {
                        firstIndex = j;
                    }
                    if ((t > nextBound.time || (t == nextBound.time && j > firedIndex))
                            && (nextIndex == -1 || t < boundaries.get(nextIndex).time)) {
                        nextIndex = j;
                    }
                }
                // No later boundary exists, so the earliest one is taken as the next day's first.
                if (nextIndex == -1) {
                    nextIndex = firstIndex;
                }
                // Delay between consecutive boundaries; a wrap gives a negative difference, lifted
                // by one day, so a boundary at 23:00 followed by one at 01:00 gives -22 hours plus
                // 24, which is 2 hours.
                long prevTime = nextBound.time;
                nextBound = boundaries.get(nextIndex);
                long nextTime = (nextBound.time - prevTime);
                if (nextTime < 0) {
                    nextTime = nextTime + 86400000L;
                }
                if (nextBound != null) {
                    sleep(nextTime, nextBound);
                }
            }
            }
        }

        /**
         * Records the boundary before queuing what 0, so handleMessage knows which boundary to
         * apply.
         */
        private void sleep(long delayMillis, BoundaryInterval bound) {
            nextBound = bound;
            sendEmptyMessageDelayed(0, delayMillis);
        }
    }

    /**
     * A boundary at an absolute time in milliseconds; enable is true for an interval's end, and
     * intervalId links both boundaries of one interval.
     */
    class BoundaryInterval implements Comparable<BoundaryInterval> {
        private long time;
        private String pairId;
        private String intervalId;
        private boolean enable;

        BoundaryInterval(long t, String pId, String intId, boolean b) {
            time = t;
            pairId = pId;
            intervalId = intId;
            enable = b;
        }

        /**
         * Orders like the comparator in initIntervalsHandler, future times ascending before past
         * ones newest first, but reads the server time on every comparison.
         */
        public int compareTo(BoundaryInterval another) {
            int i = -1;
            long now = serverTime().getTime();
            if (time == another.time) {
                i = 0;
            } else if (time < now) {
                if (another.time < now) {
                    i = (time <= another.time) ? 1 : -1;
                } else {
                    i = 1;
                }
            } else if (another.time > now && time > another.time) {
                i = 1;
            }
            return i;
        }

    }

    public void setCurrentSummaryRec(SummaryByPairSide rec) {

        summary = rec;
    }

    public SummaryByPairSide getCurrentSummaryRec() {

        return summary;
    }

    public void setCurrentBinaryOption(BinaryOption bo) {

        this.bo = bo;
    }

    public BinaryOption getCurrentBinaryOption() {

        return bo;
    }

    public void setCurExpType(BOExpirationType expType) {

        this.expType = expType;
    }

    public BOExpirationType getCurExpType() {

        return expType;
    }

    Long serverTimeDiff = null;

    public void setCurrentChartType(ChartType type) {

        _chartType = type;
    }

    public ChartType getCurrentChartType() {
        return _chartType;
    }

    /**
     * Margin-call text built once from the account id, the call time in the device's zone and the
     * level-specific resource string, for example "Account:<id>\n02:05 PM: <text>".
     */
    public class MarginCallTextMassage implements TextMessage {

        private final String text;

        public MarginCallTextMassage(MarginCallMessage mcMsg) {
            this.text = getResources().getString(R.string.Account)
                    + ":"
                    + mcMsg.getAccountID()
                    + "\n"
                    + new SimpleDateFormat("hh:mm a").format(mcMsg
                    .getMCTime())
                    + ": "
                    + getResources().getString(
                    MC_MESSAGES.get(mcMsg.getMCLevel()
                            + mcMsg.getMCNumber()));

        }

        public String getMessage() {
            return text;
        }

        public String getType() {

            // Listed in ADHOC_MESSAGES, so a margin call becomes a message box when an activity is
            // visible.
            return "mc_levels";
        }

        public String getSender() {
            return "System";
        }

        /**
         * A null id makes processMessage skip the server-side delete for these locally built
         * messages; the other two wrappers return null too.
         */
        public String getID() {

            return null;
        }
    }

    /**
     * Duplicate-logon message carrying the other session's address.
     */
    public class LogonTextMassage implements TextMessage {

        final String address;

        LogonTextMassage(String address) {
            this.address = address;
        }

        /**
         * Built from resources on every call rather than once at construction.
         */
        public String getMessage() {

            return getResources().getString(R.string.Duplicate_Logon) + " "
                    + address;
        }

        public String getType() {
            return "duplicate_logon";
        }

        public String getSender() {
            return "System";
        }

        public String getID() {

            return null;
        }

    }

    /**
     * Equity warning text: the resource format takes the account and a percentage string.
     */
    public class EquityWarningTextMassage implements TextMessage {

        private final String text;

        public EquityWarningTextMassage(EquityWarning mcMsg) {

            String frmtMsg = getResources().getString(R.string.Equity_Warning);

            // Equity as a rounded percentage of used margin; equity 850 against used margin 1000
            // gives 85, shown as "85%".
            final long percent = (long) Math.round(mcMsg.getEquity()
                    / mcMsg.getUsedMargin() * 100);
            this.text = String.format(frmtMsg, mcMsg.getAccount(),
                    String.valueOf(percent) + "%");
        }

        public String getMessage() {
            return text;
        }

        public String getType() {
            return "equity_warning";
        }

        public String getSender() {
            return "System";
        }

        public String getID() {

            return null;
        }
    }
}

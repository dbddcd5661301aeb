/*
 * Shared base for trading screens that turns asynchronous order, trade and binary-option events
 * from the API service into dialogs, running network calls through the inherited
 * callMethodInThread and UI work through runOnUiThread. Lifecycle hooks register the screen as the
 * service's current activity, send a user whose status is not 1 to the login screen and treat
 * statuses other than 0 or 1 as a lost connection. Result codes from child screens are passed back
 * up, so a whole chain of screens can close together. Shared state is small: _isActive mirrors
 * pause and resume, currentDialogId remembers the last managed dialog created, and the inherited
 * dialogs collection tracks open dialogs.
 */
package cytalor.trader.viewers;

import cytalor.api.cmn.data.Util;
import cytalor.api.exceptions.ApiException;
import cytalor.api.interfaces.Account;
import cytalor.api.interfaces.BinaryOption;
import cytalor.api.interfaces.Order;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.PartialOrder;
import cytalor.api.interfaces.TextMessage;
import cytalor.api.interfaces.Trade;
import cytalor.trader.Constants;
import cytalor.trader.GuiUtils;
import cytalor.trader.LoginPanel;
import cytalor.trader.R;
import cytalor.trader.viewers.binoptions.active.ActiveBetsGalleryView;
import cytalor.trader.viewers.binoptions.expired.ExpiredBetsGalleryView;
import cytalor.trader.viewers.charts.ChartSetup;
import cytalor.trader.viewers.create_order.MakeOrderView;
import cytalor.trader.viewers.history.ClosedTradeView;
import cytalor.trader.viewers.history.HistoryGallery;
import cytalor.trader.viewers.order.OrderView;
import cytalor.trader.viewers.popup.PopupFactory;
import cytalor.trader.viewers.trades.TradesGalleryView;
import cytalor.trader.viewers.widgets.PartialOrderDialog;
import cytalor.trader.viewers.widgets.RejectDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each event handler below posts its dialog work with runOnUiThread, so subclasses and the service
 * can call these handlers from any thread.
 */
public abstract class AbstractActivityTrading extends AbstractActivity {

    /**
     * The chart type values 101 to 103 are the same numbers as AWAITING_ORDER_DIALOG,
     * TRADE_CLOSED_DIALOG and MAKE_ORDER_DIALOG, so chart types and dialog ids are separate sets
     * and must never share one switch or map.
     */
    public static final int CHART_TYPE_CANDLE = 101;
    public static final int CHART_TYPE_BAR = 102;
    public static final int CHART_TYPE_LINE = 103;
    public static final int MAKE_ORDER_DIALOG = 103;
    /**
     * Set to true only in onApiServiceConnected once the status is 1; nothing in this class sets
     * it back to false.
     */
    protected boolean isApiServiceConnected = false;
    /**
     * Ids handed to showDialog; the value selects the matching case in onCreateDialog.
     */
    protected static final int REMOVE_DIALOG = 100;
    protected static final int AWAITING_ORDER_DIALOG = 101;
    protected static final int TRADE_CLOSED_DIALOG = 102;
    protected static final int CHARTS_UNAVAILABLE_DIALOG = 104;
    protected static final int PAIR_CHARTS_UNAVAILABLE_DIALOG = 105;
    /**
     * Both the first delay and the period, in milliseconds, of the countdown timers in the reject
     * dialogs.
     */
    private static final int ONE_SECOND = 1000;
    /**
     * True from onResume until onPause; read through isActivityVisiable.
     */
    private boolean _isActive = false;
    /**
     * Receives the id returned by the follow-up order or close request from the partial-order
     * dialog; it is written under orderIdLock and then passed to setJustCreatedOrderID.
     */
    String _order_id = "";
    private final Object orderIdLock = new Object();
    /**
     * Written in onCreateDialog and read by the partial-order and resubmit handlers to decide
     * whether the awaiting-order dialog can be dismissed; volatile so any thread reads the latest
     * write. The activity calls onCreateDialog only the first time an id is shown, so this holds
     * the most recently created id, not necessarily the dialog now on screen.
     */
    private volatile int currentDialogId;

    /**
     * Each finishing case sets the same result code before finish(), so the parent screen receives
     * it here in turn and the close spreads up the chain. CHAINCLOSE and RECONNECT always unwind,
     * while BRANCHCLOSE does so only on screens where closableOnBranchClose is set. Other result
     * codes leave the screen open, and super is called in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Constants.SUBACTIVITY_RESULTCODE_CHAINCLOSE: {
                setResult(Constants.SUBACTIVITY_RESULTCODE_CHAINCLOSE);
                finish();
                break;
            }
            case Constants.SUBACTIVITY_RESULTCODE_RECONNECT: {
                setResult(Constants.SUBACTIVITY_RESULTCODE_RECONNECT);
                finish();
                break;
            }
            case Constants.SUBACTIVITY_RESULTCODE_BRANCHCLOSE: {
                if (closableOnBranchClose) {
                    setResult(Constants.SUBACTIVITY_RESULTCODE_BRANCHCLOSE);
                    finish();
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean isActivityVisiable() {
        return _isActive;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so any callback that checks visibility during the pause
        // already sees the screen as hidden.
        _isActive = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The service may not be bound yet on the first resume; onApiServiceConnected performs the
        // same registration once it binds.
        if (getService() != null) {
            getService().setCurrentActivity(this);
            // Any status other than 0 or 1 counts as a lost connection. A logout is attempted and
            // its ApiException is ignored, so onConnectionLost always runs.
            if (getService().getApi().getStatus() != 1 && getService().getApi().getStatus() != 0) {
                try {
                    getService().getApi().logout();
                } catch (ApiException e) {
                }
                onConnectionLost(getResources().getString(R.string.Connection_Lost));
            }
        }
        _isActive = true;
        // Shown as a toast on every resume for as long as the service reports a pending message;
        // nothing here clears it.
        if (getService() != null && getService().isPendingMesg()) {
            PopupFactory.toast(getService().getPendingMesg(), this);
        }
        super.onResume();
    }

    @Override
    protected void onApiServiceConnected() {
        // Check if the user is logged in
        if (getService().getApi().getStatus() != 1) {
            // With any status other than 1, the login screen is started with the NEW_TASK and
            // CLEAR_TOP flags and this screen finishes, so it does not remain behind the login
            // screen.
            Intent logoutIntent = new Intent(this, LoginPanel.class);
            logoutIntent
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(logoutIntent, 0);
            finish();
        } else {
            // The screen registers with the service only after the login check passes.
            isApiServiceConnected = true;
            getService().setCurrentActivity(this);
            View helpBtn = findViewById(R.id.HelpBtn);
            // The help button is hidden when the subclass reports help id 0. INVISIBLE keeps its
            // layout space, and layouts without a HelpBtn view are skipped by the null check.
            if ((getHelpId() == 0) && (null != helpBtn)) {
                helpBtn.setVisibility(View.INVISIBLE);
            }
            if (getService().getApi().getStatus() != 1
                    && getService().getApi().getStatus() != 0) {
                try {
                    getService().getApi().logout();
                } catch (ApiException e) {
                }
                onConnectionLost(getResources().getString(R.string.Connection_Lost));
            }
        }
    }

    // ************************************************************************
    // REJECT PRICE OPERATIONS
    // ************************************************************************
    private void acceptOrder(final Order order) {
        // Runs acceptRejectedOrder off the UI thread. The callback returns null, whereas
        // removeOrder(order, true) returns a message text instead.
        callMethodInThread(null, new AbstractActivity.Methods() {
            public String method() throws ApiException {
                getService().getApi().acceptRejectedOrder(order);
                return null;
            }
        });
    }

    /**
     * Joins six parts with single spaces: the expiry text, the localized buy or sell word, the
     * pair name, the word for "at", the rate formatted by the pair's rateToString, and the
     * cancellation text. For example, a buy on EUR/USD at 1.1050 yields "<expiry text> <buy word>
     * EUR/USD <at> 1.1050 <cancel text>".
     */
    private String getAutoRemoveOfRejectOrderMessage(Order order) {
        String message = getResources().getString(R.string.Reaction_time_has_expired_Rejected_order_to);
        message += " " + getResources().getString(GuiUtils.buySellToString(order.getBuySell()))
                + " " + order.getPair().getName() + " " + getResources().getString(R.string.at) + " "
                + order.getPair().rateToString(order.getRate()) + " "
                + getResources().getString(R.string.was_canceled_by_system_due_to_market_price_change);
        return message;
    }

    /**
     * Deletes the order off the UI thread. With notify set, the callback returns the auto-removal
     * text; only the expired countdown in onRejectWindow asks for it.
     */
    private void removeOrder(final Order order, final boolean notify) {
        callMethodInThread(null, new AbstractActivity.Methods() {
            public String method() throws ApiException {
                getService().getApi().deleteOrder(order);
                return notify ? getAutoRemoveOfRejectOrderMessage(order)
                        : null;
            }

        });

    }

    // ************************************************************************
    // PARTIAL EXECUTION AND CLEARING REJECT ORDERS
    // ************************************************************************

    private String getStringOrderType(int order_type_) {
        // Maps numeric order types to short labels. Several codes share one label (2 and 3, then
        // 6, 12 and 13, then 10 and 11), and any unlisted code, for example 14, yields an empty
        // string.
        String result_;

        switch (order_type_) {
            case 0:
                result_ = "M.Call";
                break;
            case 1:
                result_ = "MinEq";
                break;
            case 2:
            case 3:
                result_ = "Entry";
                break;
            case 4:
                result_ = "Market";
                break;
            case 5:
                result_ = "Insuf.";
                break;
            case 6:
            case 12:
            case 13:
                result_ = "Failed";
                break;
            case 7:
                result_ = "Stop";
                break;
            case 8:
                result_ = "Limit";
                break;
            case 9:
                result_ = "Close";
                break;
            case 10:
            case 11:
                result_ = "Rejected";
                break;
            default:
                result_ = "";
                break;
        }
        return result_;
    }

    /**
     * Resolves the partial order's pair through the API pair list. It returns null when the pair
     * id is empty or the API is null, and getService() must already be non-null.
     */
    private Pair getPair(PartialOrder partial_order_) {
        return (!Util.isEmptyString(partial_order_.getPairID()) && getService().getApi() != null) ? getService()
                .getApi().getPairs().getPair(partial_order_.getPairID())
                : null;
    }

    /**
     * Converts an amount to lots by dividing by the pair's lot size; for example, 250000 with a
     * lot size of 100000 gives 2.5. An unresolved pair gives 0.
     */
    private double getLotCount(PartialOrder partial_order_) {
        Pair pair_ = getPair(partial_order_);

        return (pair_ == null) ? 0 : partial_order_.getAmount() / getPair(partial_order_).getLotSize();
    }

    /**
     * In lot-based systems the filled amount is shown as lots in the pair's trade step format,
     * otherwise as money. The lots path reads the pair's format directly, so it requires the pair
     * to resolve.
     */
    private String getStringAmount(PartialOrder partial_order_) {
        String result_;

        if (getService().getApi().getRules().isSytemInLots()) {
            result_ = GuiUtils.lotsToString(getLotCount(partial_order_), getPair(partial_order_)
                    .getTradeStepFormat());
        } else {
            result_ = GuiUtils.numberToMoney(partial_order_.getAmount(), 0);
        }

        return result_;
    }

    /**
     * Works like getStringAmount but on the requested amount. An unresolved pair in lot mode
     * yields an empty string rather than a lot count.
     */
    private String getStringRequestedAmount(PartialOrder partial_order_) {
        String result_ = "";

        if (getService().getApi().getRules().isSytemInLots()) {
            Pair pair_ = getPair(partial_order_);

            if (pair_ != null) {
                double lot_ = partial_order_.getRequestedAmount() / getPair(partial_order_).getLotSize();
                result_ = GuiUtils.lotsToString(lot_, getPair(partial_order_).getTradeStepFormat());
            }
        } else {
            result_ = GuiUtils.numberToMoney(partial_order_.getRequestedAmount(), 0);
        }

        return result_;
    }

    /**
     * Requires the pair to resolve; the rate is formatted by that pair's rateToString.
     */
    private String getRateString(PartialOrder partial_order_) {
        return getPair(partial_order_).rateToString(partial_order_.getRate());
    }

    /**
     * For partly filled market (4) and close (9) orders, this offers to place the remainder. All
     * dialog work runs on the UI thread, and the follow-up request runs in the background only
     * after the dialog closes with submit. For any other type, the handler only dismisses the
     * awaiting-order dialog.
     */
    public void onPartialOrder(final PartialOrder partial_order_) {

        runOnUiThread(new Runnable() {
            public synchronized void run() {
                // dismissDialog throws when no managed dialog with that id has been shown, so it
                // is called only when the last created dialog was the awaiting-order one.
                if (currentDialogId == AWAITING_ORDER_DIALOG) {
                    dismissDialog(AWAITING_ORDER_DIALOG);
                }

                // market (4) or close (9) orders only
                if (partial_order_.getOrderType() == 4
                        || partial_order_.getOrderType() == 9) {

                    final PartialOrderDialog dialog = new PartialOrderDialog(
                            AbstractActivityTrading.this, R.style.ActDialogTheme, partial_order_);
                    // The choice is read when the dialog closes, whatever closed it; only
                    // isSubmit() leads to a request.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface d) {
                            if (dialog.isSubmit()) {
                                callMethodInThread(" ",
                                        new AbstractActivity.Methods() {
                                            public String method()
                                                    throws ApiException {
                                                // The request runs while holding orderIdLock, and
                                                // the new id is stored in _order_id.
                                                synchronized (orderIdLock) {
                                                    // The unfilled part is the requested amount minus
                                                    // the filled amount, then divided by the lot size.
                                                    // For example, requested 100000 and filled 60000
                                                    // leave 40000, and a lot size of 10000 turns that
                                                    // into 4 lots, the value both requests below
                                                    // receive.
                                                    double unfilled_amount_ = partial_order_.getRequestedAmount() - partial_order_.getAmount();
                                                    // The pair is looked up directly here and must
                                                    // exist, because its lot size is read without a
                                                    // check.
                                                    Pair pair_ = getService().getApi().getPairs().getPair(partial_order_.getPairID());
                                                    double lot_size_ = pair_.getLotSize();

                                                    unfilled_amount_ /= lot_size_;
                                                    // A market remainder opens a new order on the
                                                    // service's current account with the same pair and
                                                    // side. A close remainder closes that many lots of
                                                    // the original trade.
                                                    if (partial_order_.getOrderType() == 4) {
                                                        _order_id = getService().getApi().createInitOrder(getService().getCurrentAccount().getID(), partial_order_.getPairID(),
                                                                unfilled_amount_, partial_order_.getBuySell(), 0.0, "android", null, -1.00, -1.00, -1.00);
                                                    } else if (partial_order_.getOrderType() == 9) {
                                                        _order_id = getService().getApi().closeTrade(partial_order_.getTradeID(), unfilled_amount_, false, 0.0, "android");
                                                    }
                                                }
                                                // Only types 4 and 9 reach this point, so one branch
                                                // above has just assigned _order_id; the service
                                                // then records it as the newly created order.
                                                getService().setJustCreatedOrderID(_order_id);
                                                return null;
                                            }
                                        });
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Shows a non-cancelable notice for a rejected order, with text chosen by type. Types 10 and
     * 11 (Rejected) and types 2, 3, 7 and 8 (Entry, Stop, Limit) are deleted when OK is pressed.
     * Types 0 and 1 (M.Call, MinEq) are only acknowledged, and any other type shows nothing.
     * Strings are read on the calling thread and the dialogs are built on the UI thread.
     */
    public void onClearingRejectWindow(final Order order_) {
        if (order_.getOrderType() == 10
                || order_.getOrderType() == 11) {
            final String message_ = getResources().getString(R.string.Order_Clearing_Rejected);
            final String buy_sell_ = getResources().getString(
                    GuiUtils.buySellToString(order_.getBuySell()));

            runOnUiThread(new Runnable() {
                public void run() {
                    // Arguments follow the placeholders of Order_Clearing_Rejected: order id,
                    // localized side, pair name and raw rate.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            AbstractActivityTrading.this)
                            .setMessage(
                                    String.format(message_, order_.getID(), buy_sell_, order_
                                            .getPair().getName(),
                                            order_.getRate())).setCancelable(false)
                            .setPositiveButton(
                                    getResources().getString(R.string.OK),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            // The order is deleted without a follow-up message,
                                            // since the user has just acknowledged the notice.
                                            removeOrder(order_, false);
                                        }
                                    });
                    AlertDialog dialog_ = builder.create();

                    dialog_.show();
                }
            });
        } else {
            if (order_.getOrderType() == 7
                    || order_.getOrderType() == 8
                    || order_.getOrderType() == 3
                    || order_.getOrderType() == 2) {
                final String message_ = getResources().getString(
                        R.string.Order_SL_Clearing_Rejected);
                final String order_type_ = order_.getStringOrderType();
                final String order_amount_ = order_.getStringAmount();

                runOnUiThread(new Runnable() {
                    public void run() {
                        // The format receives the type label, the id, the pair name, the amount
                        // text and the id again, in that order, to match the placeholders of
                        // Order_SL_Clearing_Rejected.
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                AbstractActivityTrading.this)
                                .setMessage(
                                        String.format(message_, order_type_, order_.getID(),
                                                order_.getPair().getName(), order_amount_,
                                                order_.getID())).setCancelable(false)
                                .setPositiveButton(
                                        getResources().getString(R.string.OK),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                removeOrder(order_, false);
                                            }
                                        });
                        AlertDialog dialog_ = builder.create();

                        dialog_.show();
                    }
                });
            } else if (order_.getOrderType() == 0
                    || order_.getOrderType() == 1) {
                final String message_ = getResources().getString(R.string.Order_MC_Clearing_Rejected);
                final String order_type_ = order_.getStringOrderType();
                final String order_amount_ = order_.getStringAmount();

                runOnUiThread(new Runnable() {
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AbstractActivityTrading.this).setMessage(
                                String.format(message_, order_type_, order_.getID(), order_.getPair().getName(),
                                        order_amount_)).setCancelable(false).setPositiveButton(
                                getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // These types are not deleted; OK only closes the notice.
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog dialog_ = builder.create();
                        dialog_.show();
                    }
                });

            }
        }
    }

    /**
     * Offers the new price for a rejected order unless the rules set isRejectMessage, in which
     * case nothing is shown. Accept calls acceptOrder and the negative button deletes the order. A
     * countdown on the negative button deletes the order with a notice when the rules' reject
     * lifetime runs out.
     */
    public void onRejectWindow(final Order order) {
        final String title = getResources().getString(R.string.Order_Rejected);
        final String message = getResources().getString(R.string.Price_Changed);
        final String remove_order = getResources().getString(R.string.Remove_Order_Timer);

        if (!getService().getApi().getRules().isRejectMessage()) {
            final int reject_life_time = getService().getApi().getRules().getRejectLifeTime();
            runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AbstractActivityTrading.this).setTitle(
                            String.format(title, order.getID())).setMessage(
                            String.format(message, order.getPair().getName(), order.getRate())).setCancelable(
                            false).setPositiveButton(
                            getResources().getString(R.string.Accept_New_Price),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    acceptOrder(order);
                                }
                            }).setNegativeButton(String.format(remove_order, reject_life_time),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    removeOrder(order, false);
                                }
                            });
                    final AlertDialog dlg = builder.create();
                    dlg.show();
                    // The button is fetched after show(), because an AlertDialog's buttons exist
                    // only once the dialog has been shown.
                    final Button negativeBtn = ((AlertDialog) dlg)
                            .getButton(DialogInterface.BUTTON_NEGATIVE);
                    // A new Timer is created per dialog, and the task is not stopped by the
                    // buttons. After a manual answer it keeps counting down, but the closed dialog
                    // makes it skip the deletion.
                    Timer timer = new Timer();
                    final TimerTask task = new TimerTask() {
                        // Trace with a lifetime of 10: the button starts at 10, and ticks at 1 s
                        // through 9 s show 9 down to 1. The tick at 10 s finds 0, cancels further
                        // runs, deletes the order with notice if the dialog still shows, and
                        // closes it. It still posts the text 0 and decrements, because cancel()
                        // does not stop the current run.
                        int _nSeconds = reject_life_time - 1;

                        public void run() {
                            if (_nSeconds == 0) {
                                cancel();
                                if (dlg.isShowing()) {
                                    removeOrder(order, true);
                                }
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        dlg.cancel();
                                    }
                                });
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {
                                      negativeBtn.setText(String.format(remove_order, _nSeconds));
                                }
                            });
                            _nSeconds--;
                        }
                    };
                    // The first tick comes one second after the dialog appears, then one every
                    // second.
                    timer.schedule(task, ONE_SECOND, ONE_SECOND);

                }
            });
        }
    }

    // ********************* REMOVABLE/EDITABLE ORDER OPERATIONS
    // ********************************
    private final void removeOrder() {
        // Deletes the service's current order by its id in the background, passing the Removing
        // string to callMethodInThread.
        callMethodInThread(getResources().getString(R.string.Removing),
                new AbstractActivity.Methods() {
                    public String method() throws ApiException {
                        String id = getService().getCurrentOrder().getID();
                        getService().getApi().deleteOrder(id);
                        return "";
                    }
                });
    }

    // ******************** DIALOGS -OVERRIDED-
    // *****************************************
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // onPrepareDialog runs on every showDialog, so each managed dialog joins dialogs on each
        // showing and leaves it on dismiss. The listener is set anew each time, replacing any
        // dismiss listener set elsewhere.
        dialogs.add(dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                dialogs.remove(dialog);
            }
        });
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog currentDialog = null;
        // Recorded before the switch, so ids with no case and the directly shown chart dialogs
        // also update it.
        currentDialogId = id;

        switch (id) {

            // Yes deletes the current order and closes this screen; No only dismisses the dialog.
            case REMOVE_DIALOG: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.Remove_Order_Question)).setCancelable(
                                false)
                        .setPositiveButton(getResources().getString(R.string.Yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        removeOrder();
                                        // The dialog is still tracked while its click runs, which
                                        // would keep finish() from closing the screen.
                                        dialogs.remove(dialog);
                                        finish();
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.No),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                currentDialog = builder.create();
                break;
            }

            // Can be cancelled with back. The Close button sets BRANCHCLOSE, so parent screens
            // with closableOnBranchClose finish too.
            case AWAITING_ORDER_DIALOG: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.AWAITING_ORDER))
                        .setMessage(getResources().getString(R.string.YOU_MAY_CLOSE))
                        .setCancelable(true).setNegativeButton(
                                getResources().getString(R.string.CLOSE),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        setResult(Constants.SUBACTIVITY_RESULTCODE_BRANCHCLOSE);
                                        finish();
                                    }
                                });
                currentDialog = builder.create();
                break;
            }

            // Both buttons finish this screen. The second opens the closed-position history first,
            // so leaving the history skips this screen.
            case TRADE_CLOSED_DIALOG: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.Position_Closed))
                        .setCancelable(false).setPositiveButton(
                                getResources().getString(R.string.Back_to_Positions),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                finish();
                                            }
                                        });
                                    }
                                }).setNegativeButton(
                                getResources().getString(R.string.View_Closed_Position),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setClass(AbstractActivityTrading.this,
                                                HistoryGallery.class);
                                        startActivityForResult(intent, 0);
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                finish();
                                            }
                                        });
                                    }
                                });
                currentDialog = builder.create();
                break;
            }

            // Shown directly while null is returned, so the activity does not manage this dialog
            // and onPrepareDialog never tracks it. Each showDialog with this id builds a new one,
            // and OK opens chart setup and closes this screen.
            case CHARTS_UNAVAILABLE_DIALOG: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.Charts_unavailable)
                        .setCancelable(false).setPositiveButton(R.string.OK,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        Intent intent = new Intent(
                                                AbstractActivityTrading.this,
                                                ChartSetup.class);
                                        startActivity(intent);
                                        AbstractActivityTrading.this.finish();
                                    }
                                });
                builder.create().show();
                break;
            }

            // Uses the same unmanaged pattern as the case above; OK only closes the message.
            case PAIR_CHARTS_UNAVAILABLE_DIALOG: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.Charts_unavailable)
                        .setCancelable(false).setPositiveButton(R.string.OK,
                                null);
                builder.create().show();
                break;
            }
        }
        return currentDialog;
    }

    /**
     * Removability depends on getCondMeet. With the condition unmet, types 2, 3, 4, 5, 7, 8 and 9
     * qualify; with it met, types 4, 5, 6, 9, 10, 11, 12 and 13 do. Types 4, 5 and 9 pass either
     * way, and 0 and 1 never pass. For example, a met Stop (7) order returns false.
     */
    protected boolean isOrderRemovable(Order o) {
        boolean res = false;

        if (!o.getCondMeet()) {
            if ((o.getOrderType() == 3)
                    || (o.getOrderType() == 2)
                    || (o.getOrderType() == 8)
                    || (o.getOrderType() == 7)
                    || (o.getOrderType() == 4)
                    || (o.getOrderType() == 9)
                    || (o.getOrderType() == 5)) {
                res = true;
            }
        } else {
            if ((o.getOrderType() == 11)
                    || (o.getOrderType() == 10)
                    || (o.getOrderType() == 6)
                    || (o.getOrderType() == 13)
                    || (o.getOrderType() == 12)
                    || (o.getOrderType() == 5)
                    || (o.getOrderType() == 4)
                    || (o.getOrderType() == 9)) {
                res = true;
            }
        }
        return res;
    }

    /**
     * Short-circuiting means the trade lookup runs only for unmet orders whose type is not 2 or 3.
     * A stop or limit order whose trade id finds no open trade is not editable.
     */
    public boolean isOrderEditable(Order o) {
        // An entry order (2, 3), or a stop (7) or limit (8) order whose trade is still open, can be
        // edited while its condition has not been met.
        return (!o.getCondMeet())
                && ((o.getOrderType() == 3) || (o.getOrderType() == 2)
                || ((getService().getApi().getTrades().getTrade(o.getTradeID()) != null)
                && ((o.getOrderType() == 8) || (o.getOrderType() == 7))));
    }

    /**
     * Orders other than types 2 and 3 can always be edited now. Types 2 and 3 need either
     * isModifCondOrderNonTrading in the rules or a pair that passes isPairValidByInterval.
     */
    protected boolean isCanEditOrderNow(Order _order) {
        return (_order.getOrderType() != 3 && _order.getOrderType() != 2)
                || (getService().getApi().getRules().isModifCondOrderNonTrading())
                || (getService().isPairValidByInterval(_order.getPair().getID()));
    }

    /**
     * True for stop (7) or limit (8) orders that carry a trade id no longer found among open
     * trades; an empty trade id gives false. For example, a limit tied to a trade that has since
     * closed returns true.
     */
    public boolean isOrderPredefined(Order o) {
        return ((o.getOrderType() == 8) || (o.getOrderType() == 7))
                && (!TextUtils.isEmpty(o.getTradeID()) && (getService().getApi().getTrades().getTrade(o.getTradeID()) == null));
    }

    /**
     * Does nothing when the order is no longer in the API's order list; otherwise it stores the
     * order as the service's current order, then opens OrderView.
     */
    public void gotoEntryOrder(Order order) {
        if (getService().getApi().getOrders().getOrder(order.getID()) != null) {
            Intent intent = new Intent();
            intent.setClass(this, OrderView.class);
            getService().setCurrentOrder(order);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Follows the same pattern for trades: only a trade still in the open list becomes the current
     * trade and opens TradesGalleryView.
     */
    public void gotoNewTrade(Trade trade) {
        if (getService().getApi().getTrades().getTrade(trade.getID()) != null) {
            Intent intent = new Intent();
            intent.setClass(this, TradesGalleryView.class);
            getService().setCurrentTrade(trade);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * The closed trade is fetched by using its id as both bounds of the query, and the first
     * result becomes the current trade. ClosedTradeView is started inside the background call
     * after that assignment, so the view opens with the fetched trade in place.
     */
    public void gotoClosedTrade(final Trade trade) {

        final Intent intent = new Intent();
        intent.setClass(this, ClosedTradeView.class);

        callMethodInThread(null, new AbstractActivity.Methods() {
            public String method() throws ApiException {
                getService().setCurrentTrade(
                        getService().getApi().getClosedTrades(
                                trade.getID(), trade.getID(), null, null, null, null).getFirst());
                startActivityForResult(intent, 0);
                return null;
            }
        });
    }

    /**
     * Can be called from any thread; the message box is shown on the UI thread.
     */
    public void showMessage(final TextMessage message) {
        runOnUiThread(new Runnable() {
            public void run() {
                showMessageBox(message.getMessage());
            }
        });
    }

    /**
     * Computes the net lot position on the current trade's pair and account: lots of non-group buy
     * trades minus lots of sell trades, the current trade included. For example, buys of 2 and 1.5
     * lots and a sell of 1 lot give 2.5. A group current trade or a null service gives 0, and a
     * current trade must exist when the service does.
     */
    protected double getNotHedgedLots() {
        double notHedgedLot = 0.;
        double sellOpposedLots = 0.;
        double buyOpposedLots = 0.;

        if (getService() != null) {
            Trade curTrade = getService().getCurrentTrade();

            if (curTrade.isGroupTrade()) {
                return (notHedgedLot);
            }
            Enumeration<?> en = getService().getApi().getTrades().getEnumeration();
            String accId = curTrade.getAccountID();
            while (en.hasMoreElements()) {
                Trade t = (Trade) en.nextElement();

                if (((curTrade.getPairID()).equals(t.getPairID())) && (!t.isGroupTrade())
                    && (t.getAccountID()).equals(accId)) {
                    // 0 is buy
                    if (t.getBuySell() == 0) {
                        buyOpposedLots += t.getLotCount();
                    } else {
                        sellOpposedLots += t.getLotCount();
                    }
                }
            }
            notHedgedLot = buyOpposedLots - sellOpposedLots;
            return (notHedgedLot);
        } else {
            return (0.);
        }
    }

    /**
     * Counts other trades, rather than summing their lots, on the same pair with the opposite
     * side. Group trades must share the current trade's group id, and single trades must share its
     * account. For example, a current buy facing two 5-lot sells on its account gives 2.
     */
    protected double getHedgedLots() {
        double hedgedLots = 0;

        if (getService() != null) {
            Trade curTrade = getService().getCurrentTrade();
            Enumeration<?> en = getService().getApi().getTrades().getEnumeration();
            while (en.hasMoreElements()) {
                Trade t = (Trade) en.nextElement();
                if (((curTrade.getPairID()).equals(t.getPairID()))
                    && !curTrade.getID().equals(t.getID())) {
                    if (t.isGroupTrade()) {
                        if (!(t.getGroupID()).equals(getService().getCurrentTrade().getGroupID())) {
                            continue;
                        }
                    } else {
                        if (!(t.getAccountID()).equals(getService().getCurrentTrade().getAccountID())) {
                            continue;
                        }
                    }
                    // Same-side trades on the pair are passed over; only opposite sides add to the
                    // count.
                    if (curTrade.getBuySell() != t.getBuySell()) {
                        hedgedLots += 1;
                    }
                }
            }
        }
        return hedgedLots;
    }

    public boolean isHedgeAllowed() {
        return getService().getApi().getRules().isAllowHedging();
    }

    /**
     * Only the side of the argument is used, while the net comes from the service's current trade.
     * A buy is hedgeable when the net is positive and a sell when it is negative; a net of 0
     * allows neither. The rules must also allow hedging.
     */
    public boolean isHedgeEnabled(Trade trade) {
        boolean buyHedged = false;
        boolean sellHedged = false;

        // 0 is buy
        if (trade.getBuySell() == 0) {
            if (Math.signum(getNotHedgedLots()) == 1) {
                buyHedged = true;
            }
        } else {
            if (Math.signum(getNotHedgedLots()) == -1) {
                sellHedged = true;
            }
        }
        return isHedgeAllowed() && (buyHedged || sellHedged);
    }

    /**
     * Shows the progress dialog, then starts the background fetch of the closed trade as the
     * current trade. The next step does not wait for that fetch: showDialog is posted at once, or
     * gotoClosedTrade runs its own fetch and opens the view.
     */
    protected void posClosedDialog(final Trade closedTrade, boolean showDialog) {
        runOnUiThread(new Runnable() {
            public void run() {
                ShowProgressDialog(getResources().getString(R.string.Close_Position));
            }
        });
        callMethodInThread(null, new Methods() {
            public String method() throws ApiException {
                getService().setCurrentTrade(
                        getService().getApi().getClosedTrades(
                                closedTrade.getID(), closedTrade.getID(), null, null, null, null)
                                .getFirst());
                return null;
            }
        });
        if (showDialog) {
            runOnUiThread(new Runnable() {
                public void run() {
                    showDialog(TRADE_CLOSED_DIALOG);
                }
            });
        } else {
            gotoClosedTrade(closedTrade);
        }
    }

    /**
     * "CFD" is shown as "EQT" and every other type string is returned unchanged; a null argument
     * throws.
     */
    public String getPairTypeString(String _pairType) {
        return _pairType.equals("CFD") ? "EQT" : _pairType;
    }

    /**
     * Uses the same rule gate as onRejectWindow. Accepting sends the range chosen in the dialog
     * along with the acceptance; any other way of closing the dialog deletes the order without a
     * message.
     */
    public void onResubmitWindow(final Order order) {

        if (!getService().getApi().getRules().isRejectMessage()) {
            runOnUiThread(new Runnable() {
                public synchronized void run() {
                    if (currentDialogId == AWAITING_ORDER_DIALOG) {
                        dismissDialog(AWAITING_ORDER_DIALOG);
                    }

                    final RejectDialog dialog = new RejectDialog(
                            AbstractActivityTrading.this, R.style.ActDialogTheme, order);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface d) {
                            if (dialog.isAccepted()) {
                                callMethodInThread(null,
                                        new AbstractActivity.Methods() {
                                            public String method()
                                                    throws ApiException {
                                                getService().getApi().acceptRejectedOrder(
                                                        order, dialog
                                                                .getTraderRange());
                                                return null;
                                            }
                                        });
                            } else {
                                removeOrder(order, false);
                            }
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * With the all-pair-types rule every type is allowed. Otherwise at least one non-group account
     * must list the type, so an empty account list gives false. For example, a type listed only by
     * a group account returns false.
     */
    public boolean canTradeOnPairType(String pairType) {

        boolean res = true;

        if (getService().getApi().getRules().isAllPairTypesAccess()) {
            res = true;
        } else {
            res = false;
            Enumeration<Account> en = getService().getApi().getAccounts().getEnumeration();
            while (en.hasMoreElements()) {
                Account next = en.nextElement();
                if (!next.isGroupAccount()) {
                    if (next.getPairTypes().contains(pairType)) {
                        res = true;
                        break;
                    }
                }
            }
        }
        return res;
    }

    /**
     * Requires a current pair, and there are three outcomes. A pair outside its valid interval or
     * not tradable shows the unavailable message. A type no account may trade shows a message with
     * the displayed type name. Otherwise a menu appears, built from the market-only array when
     * isHideCondOrders is set, whose first item sets the market flag and any other item clears it
     * before MakeOrderView opens.
     */
    public void showMakeOrderDialog() {

        final Pair _pair = getService().getCurrentPair();

        if (getService().isPairValidByInterval(_pair.getID()) && _pair.isTradable()) {
            if (!canTradeOnPairType(_pair.getType())) {
                showMessageBox(getString(R.string.No_acc_trade_on_pairtype) + " "
                    + getPairTypeString(_pair.getType()));
            } else {
                new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.Create_Order))
                        .setItems(
                                getResources().getStringArray(
                                        getService().getApi().getRules().isHideCondOrders()
                                                ? R.array.Create_Market_Order_Menu
                                                : R.array.Create_Order_Menu),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        Intent intent = new Intent();
                                        if (item == 0) {
                                            getService().setIsMarketOrder(true);
                                        } else {
                                            getService().setIsMarketOrder(false);
                                        }
                                        intent.setClass(AbstractActivityTrading.this,
                                                MakeOrderView.class);
                                        startActivityForResult(intent, 0);
                                    }
                                }).show();
            }
        } else {
            showMessageBox(getString(R.string.Trading_is_temporarily_unavailable_on) + " "
                + _pair.getName());
        }
    }

    /**
     * Tracks a dialog that was not created through showDialog, so it stays in dialogs until
     * dismissed. This replaces any dismiss listener already set on the dialog.
     */
    public void addDialogToStack(final Dialog newDialog) {
        dialogs.add(newDialog);
        newDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                Log.e("OnDismissListener3", "dialogs.remove(newDialog)");
                dialogs.remove(newDialog);
            }
        });
        newDialog.show();
    }

    /**
     * timeOfReject is compared with System.currentTimeMillis, so it is in milliseconds, and the
     * remaining whole seconds are truncated; 15.8 s left shows 15. Accept or delete calls the API
     * directly in the click handler and shows any ApiException. When the count reaches 0 with the
     * dialog still open, the dialog is closed and an information message appears, with no delete
     * call made.
     */
    public void showRejectBinaryOrderByCostDialog(final String optionId, final String pairName,
            final double newPayoutPercent, final double cost, final long timeOfReject) {
        final long timeLeft = (timeOfReject - System.currentTimeMillis()) / 1000;
        final AlertDialog newDialog = new AlertDialog.Builder(this)
                .setTitle(
                        String.format(getResources().getString(R.string.option_rejected), optionId))
                .setMessage(
                        String.format(getResources().getString(R.string.reject_binary_by_payout),
                                pairName, Double.toString(newPayoutPercent) + "%", Double.toString(cost)))
                .setPositiveButton(getResources().getString(R.string.accept_new_rate),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                try {
                                    getService().getApi().acceptBinaryOption(optionId);
                                } catch (ApiException ex) {
                                    showException(ex);
                                }
                            }
                        })
                .setNegativeButton(
                        String.format(getResources().getString(R.string.cancel_bet_timer), timeLeft),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                try {
                                    getService().getApi().deleteBinaryOption(optionId);
                                } catch (ApiException ex) {
                                    showException(ex);
                                }
                            }
                        }).setCancelable(false).create();
        addDialogToStack(newDialog);
        Timer timer = new Timer();
        final TimerTask timerTask = new TimerTask() {

            // Trace with timeLeft 5: the first tick after 1 s shows 4, then 3, 2 and 1, and the
            // tick at 0 stops the task and closes the dialog. A timeLeft of 1 or less expires on
            // the first tick.
            public long secondsLeft = timeLeft - 1;

            public void run() {
                if (secondsLeft <= 0) {
                    cancel();
                    if (newDialog.isShowing()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                newDialog.cancel();
                                showMessageBox(
                                        R.string.Information,
                                        R.string.reject_exp_binary_by_payout);
                            }
                        });
                    }
                }
                // Still true on the expiring tick, because the posted cancel has not run yet, so
                // the text 0 may be set just before the dialog closes.
                if (newDialog.isShowing()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            newDialog
                                    .getButton(DialogInterface.BUTTON_NEGATIVE)
                                    .setText(String.format(getResources().getString(R.string.cancel_bet_timer), secondsLeft));
                        }
                    });
                }
                secondsLeft--;
            }
        };
        // Both button handlers and the expiry path call cancel(), so this stops the timer however
        // the dialog ends through cancel.
        newDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                Log.e("onCancel", "timerTask.cancel()");
                timerTask.cancel();
            }
        });
        timer.schedule(timerTask, ONE_SECOND, ONE_SECOND);
    }

    /**
     * Follows the same flow as the cost variant, but the message shows the pair's current sell
     * rate. pairId must resolve, because the pair is used without a check.
     */
    public void showRejectBinaryOrderByRateDialog(final String optionId, final String pairName,
            final String pairId, final double newPayoutPercent, final double cost,
            final long timeOfReject) {
        final long timeLeft = (timeOfReject - System.currentTimeMillis()) / 1000;
        final Pair p = getService().getApi().getPairs().getPair(pairId);
        final AlertDialog newDialog = new AlertDialog.Builder(this)
                .setTitle(
                        String.format(getResources().getString(R.string.option_rejected),
                                optionId))
                .setMessage(
                        String.format(
                                getResources().getString(R.string.reject_binary_by_rate),
                                pairName, p.getSellRateString(), Double.toString(cost)))
                .setPositiveButton(getResources().getString(R.string.accept_new_rate),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                try {
                                    getService().getApi().acceptBinaryOption(optionId);
                                } catch (ApiException ex) {
                                    showException(ex);
                                }
                            }
                        })
                .setNegativeButton(
                        String.format(getResources().getString(R.string.cancel_bet_timer),
                                timeLeft), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                try {
                                    getService().getApi().deleteBinaryOption(optionId);
                                } catch (ApiException ex) {
                                    showException(ex);
                                }
                            }
                        }).setCancelable(false).create();
        addDialogToStack(newDialog);
        final Timer timer = new Timer();
        final TimerTask timerTask = new TimerTask() {

            public long secondsLeft = timeLeft - 1;

            public void run() {
                // On expiry this variant shows the rate-specific information text instead of the
                // payout one.
                if (secondsLeft <= 0) {
                    cancel();
                    if (newDialog.isShowing()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                newDialog.cancel();
                                showMessageBox(
                                        R.string.Information,
                                        R.string.reject_exp_binary_by_rate);
                            }
                        });
                    }
                }
                if (newDialog.isShowing()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            newDialog
                                    .getButton(DialogInterface.BUTTON_NEGATIVE)
                                    .setText(String.format(getResources().getString(R.string.cancel_bet_timer), secondsLeft));
                        }
                    });
                }
                secondsLeft--;
            }
        };
        // Ensures a button press stops the countdown, since both handlers call dialog.cancel().
        newDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                Log.e("onCancel", "timerTask.cancel()");
                timerTask.cancel();
            }
        });
        timer.schedule(timerTask, ONE_SECOND, ONE_SECOND);
    }

    /**
     * Stores the option as the service's current binary option, then opens the expired-bets
     * gallery.
     */
    public void gotoExpBinOpt(BinaryOption opt) {
        getService().setCurrentBinaryOption(opt);
        Intent intent = new Intent();
        intent.setClass(this, ExpiredBetsGalleryView.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Stores the option as the current one, then opens the active-bets gallery.
     */
    public void gotoNewBinOpt(BinaryOption opt) {
        getService().setCurrentBinaryOption(opt);
        Intent intent = new Intent();
        intent.setClass(this, ActiveBetsGalleryView.class);
        startActivityForResult(intent, 0);
    }
}

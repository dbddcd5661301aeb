/*
 * Shows popup messages one at a time as non-modal, translucent dialogs at the bottom of the
 * activity. Each popup closes on a timer after duration milliseconds. A popup that is replaced, or
 * that times out while still showing, is also posted as a system notification and added to the
 * service's notification list. All state is static and shared: the current dialog, the handler and
 * its pending runnable, and the last message and activity. This is why toast is synchronized.
 */
package cytalor.trader.viewers.popup;

import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.notifications.NotificationsView;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class PopupFactory {

    /**
     * Display time in milliseconds, e.g. 3000 ms gives a three-second popup before the delayed run
     * fires.
     */
    private static final int duration = 3000;
    private static Handler handler = null;
    /**
     * Public and static, so other code can see or change the dialog currently on screen.
     */
    public static PopupDialog dialog = null;
    private static PostDelayedRun lastDelay;
    private static AbstractPopupMessage lastMessage;
    private static AbstractActivityTrading lastCtx;
    /**
     * One Notification object is reused and overwritten on each addNotification call.
     */
    private static Notification notification = new Notification();

    public synchronized static void toast(AbstractPopupMessage message, AbstractActivityTrading ctx) {
        message.setContext(ctx);
        // A popup still showing is replaced: it is saved as a notification, its timer is removed
        // so it cannot fire later, and the dialog reference is dropped.
        if (dialog != null) {
            if (dialog.isShowing()) {
                addNotification(lastMessage, lastCtx);
                handler.removeCallbacks(lastDelay);
                // Cancelling is skipped when the activity is not the service's current one or the
                // window is already detached.
                if (ctx.getService().getCurrentActivity() == ctx && !dialog.isDetached()) {
                    dialog.cancel(); // dont cancel if this is not current tab
                }
                dialog = null;
            }
        }
        lastCtx=ctx;
        lastMessage=message;
        dialog = new PopupDialog(ctx, R.style.TransparentTest, message);
        final Window window = dialog.getWindow();
        // The window is not touch modal and not dimmed, so the screen behind stays usable while
        // the popup shows.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.BOTTOM);
        window.setFormat(PixelFormat.TRANSLUCENT);
        // The text is set only after show, because show runs onCreate, which looks up the message
        // view that setText uses.
        dialog.show();
        dialog.setText(message.getPopupMessage());
        // A fresh handler on the activity's main looper runs the timer on the UI thread.
        handler = new Handler(ctx.getMainLooper());
        lastDelay = new PostDelayedRun(dialog);
        handler.postDelayed(lastDelay, duration);
    }

    /**
     * Adds the message to the service's list and then posts a system notification. The title is
     * the app name plus the running count, e.g. "App (3)", and tapping the notification opens
     * NotificationsView.
     */
    private static void addNotification(AbstractPopupMessage message, AbstractActivityTrading ctx) {
    	ctx.getService().addNotificationToList(message);
    	NotificationManager mNotificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    	notification.icon = R.drawable.wl_notification_icon;
    	notification.tickerText = message.getPopupMessage();
    	notification.when = System.currentTimeMillis();
    	notification.number = ctx.getService().getNotificationsCount();
        Context context = ctx;
        CharSequence contentTitle = ctx.getResources().getText(R.string.WL_appname) + " (" + ctx.getService().getNotificationsCount() + ")";
        CharSequence contentText = message.getPopupMessage();
        Intent notificationIntent = new Intent(ctx, NotificationsView.class);
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        // A fixed notification ID is used, so each call replaces the previous notification instead
        // of adding another.
        mNotificationManager.notify(R.drawable.wl_small_logo, notification);
    }

    static class PostDelayedRun implements Runnable {
        PopupDialog dialog;

        PostDelayedRun(PopupDialog dialog) {
            this.dialog = dialog;
        }
        /**
         * On timeout a popup still showing is saved as a notification and, if its activity is
         * current, cancelled. It reads the shared lastMessage and lastCtx rather than values
         * captured when the timer was set.
         */
        public void run() {
            if (dialog.isShowing()) {
                addNotification(lastMessage, lastCtx);
                if (lastCtx.getService().getCurrentActivity() == lastCtx) {
                	dialog.cancel(); // dont cancel if this is not current tab
                }
            }
            dialog = null;
        }
    }
}

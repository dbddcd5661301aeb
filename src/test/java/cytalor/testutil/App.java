package cytalor.testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import cytalor.api.interfaces.Api;
import cytalor.api.interfaces.ApiListener;
import cytalor.trader.R;
import cytalor.trader.services.TraderService;
import cytalor.trader.viewers.AbstractActivity;
import cytalor.trader.viewers.popup.PopupFactory;

import com.android.internal.view.menu.MenuBuilder;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Runs the app under Robolectric as the system would: the screens bind the real TraderService.
 */
public final class App {

    private App() {
    }

    /** Creates TraderService and hands its binder to every screen that binds it. */
    public static TraderService service() {
        // A fresh process starts with no popup on the screen.
        PopupFactory.dialog = null;
        Context app = RuntimeEnvironment.getApplication();
        TraderService service = Robolectric.setupService(TraderService.class);
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        shadow.setComponentNameAndServiceForBindService(new ComponentName(app, TraderService.class),
                service.onBind(new Intent(app, TraderService.class)));
        current = service;
        return service;
    }

    private static TraderService current;

    /** Signs out the service that service() made last, so that its session ends with the test. */
    public static void signOut() throws Exception {
        if (current != null) {
            signOut(current);
            current = null;
        }
    }

    /** The activity that the launcher starts, set up to resumed. */
    public static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Builds the activity's options menu as the system does and picks the item (sub-menus too). */
    public static void pickMenuItem(Activity activity, int itemId) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(itemId);
        if (item == null) {
            fail("no menu item " + activity.getResources().getResourceEntryName(itemId));
        }
        activity.onOptionsItemSelected(item);
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The activity that the given one started last, set up to resumed. */
    public static Activity next(Activity from) {
        return nextController(from).get();
    }

    /**
     * As next, with the controller that drives its life cycle (e.g. pause().resume() when the user
     * comes back to it from a screen it started).
     */
    public static ActivityController<? extends Activity> nextController(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail("no activity started from " + from.getClass().getSimpleName());
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Signs out as the app's Exit does, listeners first, after the screen updates already posted
     * have run, so that nothing of this sign-in reaches the next test.
     */
    public static void signOut(TraderService service) throws Exception {
        for (ApiListener listener : service.getApi().getApiListeners()) {
            service.getApi().removeApiListener(listener);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Calls still running on the screens' worker threads post their updates while signed in.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        if (service.getApi().getStatus() != 0) {
            service.getApi().logout();
        }
    }

    /** The name under which the stand-in's entry list shows the entry that act_test belongs to. */
    public static final String ENTRY_NAME = "Demo";

    /** Signs in through the launcher's LoginPanel and returns the screen that it opens. */
    public static Activity login(String user, String password) throws ClassNotFoundException {
        final Activity login = launch();
        selectEntry(login);
        ((TextView) login.findViewById(R.id.login)).setText(user);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.OK).performClick();
        waitFor("the screen after sign-in", () -> shadowOf(login).peekNextStartedActivity() != null);
        Activity screen = next(login);
        // Trading waits for the rate feed, which the library starts after the login returns.
        Api api = ((AbstractActivity) screen).getService().getApi();
        waitFor("the rate feed", () -> api.getFeedStatus() == 1);
        return screen;
    }

    /** Waits on LoginPanel for the entry list and selects the entry named ENTRY_NAME. */
    public static void selectEntry(Activity login) {
        final Spinner schema = (Spinner) login.findViewById(R.id.schema);
        waitFor("the entry list", () -> schema.getCount() > 0);
        for (int i = 0; i < schema.getCount(); i++) {
            if (ENTRY_NAME.equals(schema.getItemAtPosition(i))) {
                schema.setSelection(i);
                return;
            }
        }
        fail("no entry " + ENTRY_NAME);
    }
}

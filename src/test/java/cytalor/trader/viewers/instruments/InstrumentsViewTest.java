/*
 * Robolectric tests drive the instrument list, opened from the rates screen's menu with rates
 * paused. search types into the SearchPanel and sends the search action, and row finds a laid-out
 * row by its pair name. The tests cover subscribing a pair found by search, moving through the
 * search matches and the no-match dialog, and refusal to unsubscribe a pair with an open trade.
 * stop logs out through the API, and the finally stops the server even when logout throws.
 */
package cytalor.trader.viewers.instruments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cytalor.api.interfaces.Api;
import cytalor.testutil.App;
import cytalor.trader.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Job 27: the instrument list, its search and (un)subscribing by the row's box. */
@RunWith(RobolectricTestRunner.class)
public class InstrumentsViewTest {

    private StandInServer server;
    private InstrumentsView view;
    private Api api;

    @Before
    public void open() throws Exception {
        server = StandInServer.start();
        // Rates are paused so that no rate pushes change the list while the tests inspect it.
        server.pauseRates(true);
        App.service();
        Activity rates = App.login("act_test", "2000");
        App.pickMenuItem(rates, R.id.Instruments);
        view = (InstrumentsView) App.next(rates);
        api = view.getService().getApi();
    }

    @After
    public void stop() throws Exception {
        try {
            api.logout();
        } finally {
            server.stop();
        }
    }

    private void search(String text) {
        // The SearchPanel is taken as the second child of the main layout.
        SearchPanel panel = (SearchPanel) ((LinearLayout) view.findViewById(R.id.MainLayout)).getChildAt(1);
        panel.text.setText(text);
        panel.text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Idling the main looper runs the UI work that the search posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown row of the pair, found by its name as a person reads it. */
    private View row(String name) {
        // Only rows laid out as children are searched, so the pair must be in view, as search
        // makes it.
        for (int i = 0; i < view.list.getChildCount(); i++) {
            TextView t = (TextView) view.list.getChildAt(i).findViewById(R.id.PairName);
            if (t != null && name.equals(t.getText().toString())) {
                return view.list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void anInstrumentFoundBySearchIsSubscribedByItsBox() {
        assertFalse(view.list.getByName("USD/CHF").isSubscribed());
        assertTrue(view.list.getByName("EUR/USD").isSubscribed());

        search("chf");
        assertTrue(view.list.getByName("USD/CHF").isSelected());
        ((CheckBox) row("USD/CHF").findViewById(R.id.CheckBox)).performClick();

        // Waits until the API lists pair "5" and the item is subscribed, then idles the looper so
        // the row's box shows the new state.
        App.waitFor("the subscription", () -> api.getPairs().getPair("5") != null && view.list.getByName("USD/CHF").isSubscribed());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) row("USD/CHF").findViewById(R.id.CheckBox)).isChecked());
    }

    @Test
    public void searchMovesRoundTheMatchesAndSaysWhenThereAreNone() {
        search("usd");
        InstrumentItem first = view.list.getByName("EUR/USD");
        assertTrue(first.isSelected());
        SearchPanel panel = (SearchPanel) ((LinearLayout) view.findViewById(R.id.MainLayout)).getChildAt(1);
        // "usd" matches four pairs; the first, EUR/USD, is selected.
        assertEquals(4, panel.searchResult.size());
        InstrumentItem last = panel.searchResult.get(3);

        // Previous from the first match wraps round to the last, index 3, and next wraps back to
        // the first.
        panel.prevBtn.performClick();
        assertTrue(last.isSelected());
        assertFalse(first.isSelected());
        panel.nextBtn.performClick();
        assertTrue(first.isSelected());

        search("xyz");
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // No match shows a dialog with the No_matches_were_found text and clears the earlier
        // selection.
        assertEquals(view.getString(R.string.No_matches_were_found), shadowOf(d).getMessage().toString());
        assertFalse(first.isSelected());
    }

    @Test
    public void anInstrumentWithAnOpenTradeStaysSubscribed() throws Exception {
        api.createInitOrder("1001", "4", 0.1, 0, 5, "test");
        // The box is clicked only once the trade is open on pair "4".
        App.waitFor("the trade", () -> api.getTrades().getCount() == 1);
        search("eur/gbp");
        ((CheckBox) row("EUR/GBP").findViewById(R.id.CheckBox)).performClick();

        // The refusal is a dialog titled with the Error string.
        App.waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && view.getString(R.string.Error).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // After the refusal the item stays subscribed, its box stays checked and the API still has
        // pair "4".
        assertTrue(view.list.getByName("EUR/GBP").isSubscribed());
        assertTrue(((CheckBox) row("EUR/GBP").findViewById(R.id.CheckBox)).isChecked());
        assertNotNull(api.getPairs().getPair("4"));
    }
}

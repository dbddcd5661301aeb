/*
 * Checks that a trade opened and closed through the API reaches the History screen. It signs in,
 * opens an empty History list, opens and closes a trade, then waits for both the list row and the
 * close popup. The closed trade is then reached two ways: the popup opens the closed-trade screen
 * and the row opens the history gallery. The header built from the trade id and account must match
 * in both.
 */
package cytalor.trader.viewers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import cytalor.api.interfaces.Api;
import cytalor.api.interfaces.Trade;
import cytalor.testutil.App;
import cytalor.testutil.AppTest;
import cytalor.trader.R;
import cytalor.trader.services.TraderService;
import cytalor.trader.viewers.history.ClosedTradeView;
import cytalor.trader.viewers.history.HistoryGallery;
import cytalor.trader.viewers.history.HistoryView;
import cytalor.trader.viewers.popup.PopupFactory;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** Job 14: closed trades in History, its gallery and the closed-trade screen. */
public class HistoryTest extends AppTest {

    @Test
    public void aClosedTradeShowsInHistoryItsPopupOpensItAndTheGalleryPagesIt() throws Exception {
        final TraderService service = App.service();
        Activity rates = App.login("act_test", "2000");
        shadowOf(rates).clickMenuItem(R.id.History);
        final HistoryView history = (HistoryView) App.next(rates);
        final ListView list = (ListView) history.findViewById(R.id.SimpleListView);
        assertEquals(0, list.getCount());

        // a 2-lot EUR/USD buy on account 1001 opened and closed by the trader
        final Api api = service.getApi();
        api.createInitOrder("1001", "1", 2, 0, -1, "t");
        // Trades arrive asynchronously, so the test waits for the single open trade before closing
        // all of its lots.
        App.waitFor("the trade", () -> api.getTrades().getCount() == 1);
        Trade t = (Trade) api.getTrades().getEnumeration().nextElement();
        api.closeTrade(t.getID(), t.getLotCount(), false, 0, "");
        // The list and the popup may update in either order, so both are polled together;
        // PopupFactory.dialog is a static field read directly.
        App.waitFor("the closed trade in the list and its popup", () -> list.getCount() == 1 && PopupFactory.dialog != null
                && text(PopupFactory.dialog.getWindow().getDecorView(), R.id.message).startsWith(history.getString(R.string.PopupTradeClose)));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("EUR/USD", text(row, R.id.PairName));
        assertEquals(history.getString(R.string.Buy), text(row, R.id.BuySellString));
        // The same expected header serves both the closed-trade screen and the gallery page, built
        // from localized words, the trade id and account 1001.
        String header = history.getString(R.string.PositionN) + " " + t.getID() + " (" + history.getString(R.string.Account) + " 1001)";

        PopupFactory.dialog.findViewById(R.id.layoutMain).performClick();
        // The activity starts after the click rather than during it, so its start is awaited
        // before App.next.
        App.waitFor("the closed trade screen", () -> shadowOf(history).peekNextStartedActivity() != null);
        ClosedTradeView closed = (ClosedTradeView) App.next(history);
        assertEquals(header, text(closed.getWindow().getDecorView(), R.id.Header));
        assertEquals("2 " + history.getString(R.string.Buy), text(closed.getWindow().getDecorView(), R.id.Amount));
        assertEquals(history.getString(R.string.Close_Reason_C), text(closed.getWindow().getDecorView(), R.id.Reason));

        list.performItemClick(row, 0, 0);
        HistoryGallery gallery = (HistoryGallery) App.next(history);
        Gallery pages = (Gallery) gallery.findViewById(R.id.Gallery);
        App.waitFor("the page", () -> pages.getSelectedView() != null);
        assertEquals(header, text(pages.getSelectedView(), R.id.Header));
        // Net P/L of the 2-lot trade closed straight after opening, as the test server prices it.
        assertEquals("-$40.00", text(pages.getSelectedView(), R.id.NetPL));
        // back on the gallery: the trade is paged once
        new Instrumentation().callActivityOnPause(gallery);
        new Instrumentation().callActivityOnResume(gallery);
        // One closed trade must still give one page after the resume, not two.
        assertEquals(1, pages.getCount());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}

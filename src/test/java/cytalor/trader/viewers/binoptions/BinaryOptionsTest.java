/*
 * Robolectric tests drive the binary-option screens against a StandInServer: signing in, opening
 * the binary rates, buying a bet and checking it under active bets, settling bets and checking
 * expired bets, and reading the rate chart. Each test gets a fresh server and service in start. In
 * stop the service signs out and the server is stopped, and the finally stops the server even when
 * sign-out throws. Tests mix UI clicks with direct API calls through the service. Rates and bet
 * updates arrive off the UI thread, so results are awaited with App.waitFor.
 */
package cytalor.trader.viewers.binoptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cytalor.api.enums.BOExpirationType;
import cytalor.api.interfaces.BinaryOption;
import cytalor.testutil.App;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.services.TraderService;
import cytalor.trader.viewers.popup.PopupFactory;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.artfulbits.aiCharts.Base.ChartPoint;
import com.artfulbits.aiCharts.Base.ChartSeries;
import com.artfulbits.aiCharts.ChartView;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BinaryOptionsTest {

    /**
     * Fifteen minutes in milliseconds; moving the clock by one whole PERIOD takes an intraday bet
     * past its expiry, as the settlement test does.
     */
    private static final long PERIOD = 15 * 60000L; // the stand-in's intraday length

    private StandInServer server;
    private TraderService service;

    @Before
    public void start() {
        server = StandInServer.start();
        // two minutes into an intraday period, so betting stays open while the test runs
        server.advanceClock(Math.floorMod(2 * 60000L - System.currentTimeMillis(), PERIOD));
        service = App.service();
    }

    @After
    public void stop() throws Exception {
        try {
            App.signOut(service);
        } finally {
            server.stop();
        }
    }

    /** The binary rates from the rates screen's Binary button, with the EUR/USD row open for bets. */
    private Activity ratesWithEurUsd() throws Exception {
        Activity rates = App.login("act_test", "2000");
        // The activity started by this click is taken by App.next as the binary rates screen.
        rates.findViewById(R.id.BackBtn).performClick();
        Activity binary = App.next(rates);
        return binary;
    }

    /**
     * Finds the laid-out row whose TextView with the given id reads pair, retrying through
     * App.waitFor until it appears; the one-element array carries the match out of the lambda,
     * which cannot assign a local, and the first matching child wins.
     */
    private static View row(Activity list, String pair, int id) {
        ListView view = (ListView) list.findViewById(R.id.SimpleListView);
        View[] found = new View[1];
        App.waitFor(pair + " in the list", () -> {
            for (int i = 0; i < view.getChildCount(); i++) {
                TextView name = view.getChildAt(i).findViewById(id);
                if (name != null && name.getText().toString().equals(pair)) {
                    found[0] = view.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void betBoughtFromTheBinaryRatesShowsInActiveBets() throws Exception {
        Activity binary = ratesWithEurUsd();
        View row = row(binary, "EUR/USD", R.id.PairName);
        // Betting opens asynchronously, so the above button is clicked only once it is enabled.
        App.waitFor("betting to open", () -> row.findViewById(R.id.aboveButton).isEnabled());
        row.findViewById(R.id.aboveButton).performClick();
        Activity buy = App.next(binary);

        // the rules' minimum 10 in steps of 10 up to 1000, paid back with the 70 % payout
        assertEquals("10", text(buy, R.id.value));
        // 17.00 is 10 × 1.70, the stake paid back with the 70 % payout.
        assertEquals("17.00", text(buy, R.id.payout));
        EditText amount = (EditText) buy.findViewById(R.id.value);
        // 1234 lies above the maximum, so Done clamps it to 1000.
        amount.setText("1234");
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("1000", text(buy, R.id.value));
        // 5 lies below the minimum, so Done raises it to 10.
        amount.setText("5");
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("10", text(buy, R.id.value));
        amount.setText("25"); // OK takes it in as Done would: 30, paid back with 51.00
        // The screen was opened from the above button, so the above choice is preselected.
        assertTrue(((android.widget.RadioButton) buy.findViewById(R.id.aboveRadio)).isChecked());

        buy.findViewById(R.id.OK).performClick();
        // The buy screen finishes once the bet is placed, which ends the wait.
        App.waitFor("the bet to be placed", buy::isFinishing);
        shadowOf(binary).clickMenuItem(R.id.ActiveBets);
        Activity active = App.next(binary);
        View bet = row(active, "EUR/USD", R.id.pair);
        // $51.00 is 30 × 1.70, showing that OK stepped the typed 25 up to 30.
        assertEquals("$51.00", ((TextView) bet.findViewById(R.id.winpayout)).getText().toString());

        ((ListView) active.findViewById(R.id.SimpleListView)).performItemClick(bet, 0, 0);
        Activity details = App.next(active);
        // The first bet in the API's enumeration is taken as the one just bought, the only open
        // bet in this test.
        BinaryOption option = (BinaryOption) service.getApi().getBinaryOptions().getEnumeration().nextElement();
        App.waitFor("the bet's page", () -> details.findViewById(R.id.Header) != null);
        // The header is the BetNumber string followed directly by the option's ID.
        assertEquals(details.getString(R.string.BetNumber) + option.getID(), text(details, R.id.Header));
        assertEquals(option.getStrikeString(), text(details, R.id.condition));
        // The premium shows the stake of 30 as a double.
        assertEquals("30.0", text(details, R.id.premium));
    }

    @Test
    public void aPairThatStopsOfferingBetsLeavesTheBinaryRatesOnTheUiThread() throws Exception {
        Activity binary = ratesWithEurUsd();
        row(binary, "EUR/USD", R.id.PairName);
        ListView list = (ListView) binary.findViewById(R.id.SimpleListView);
        // Two pairs offer binary bets before one is stopped.
        assertEquals(2, list.getAdapter().getCount());
        server.stopBinary("1");
        // the pushed pair arrives on the API's thread; the UI thread does not run meanwhile
        for (int i = 0; i < 1000 && service.getApi().getPairs().getPair("1").getBinaryOptionsSupported(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(500); // the listener's time; the list changes only once the UI thread runs
        // Still two rows after the wait, so the row is not removed from the API's thread.
        assertEquals(2, list.getAdapter().getCount());
        App.waitFor("the row to go", () -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void betsSettleAtTheRateAtExpiryAndShowInExpiredBets() throws Exception {
        Activity rates = App.login("act_test", "2000");
        // With rates paused only setRate moves the bid, so the strike read next stays the rate the
        // bets are placed at.
        server.pauseRates(true);
        double strike = server.getBid("1");
        service.getApi().createBinaryOption("1001", "1", 30, BOExpirationType.INTRADAY, 1, null); // call
        service.getApi().createBinaryOption("1001", "1", 20, BOExpirationType.INTRADAY, 0, null); // put
        // 0.001 above the strike, so the call ends in the money and the put does not.
        server.setRate("1", strike + 0.001);
        // A full PERIOD passes both intraday expiries; tick lets the server push the change.
        server.advanceClock(PERIOD);
        server.tick();
        // Settled bets leave the open bets, so a count of 0 means both have expired.
        App.waitFor("the bets to expire", () -> service.getApi().getBinaryOptions().getCount() == 0);

        // Rates are paused, so the bid read now is the strike + 0.001 the bets settled at.
        double expiryRate = server.getBid("1");
        shadowOf(rates).clickMenuItem(R.id.ExpiredBets);
        Activity expired = App.next(rates);
        // Rows are found by payout text: $51.00 is 30 × 1.70 for the won call and $34.00 is 20 ×
        // 1.70 for the lost put, shown green and red.
        View won = row(expired, "$51.00", R.id.winpayout);
        View lost = row(expired, "$34.00", R.id.winpayout);
        int green = expired.getResources().getColor(R.color.AccountPLGreen);
        assertEquals(green, ((TextView) won.findViewById(R.id.winpayout)).getCurrentTextColor());
        assertEquals(expired.getResources().getColor(R.color.AccountPLRed), ((TextView) lost.findViewById(R.id.winpayout)).getCurrentTextColor());

        ListView list = (ListView) expired.findViewById(R.id.SimpleListView);
        // The row's position among the list's children is passed as the clicked position.
        list.performItemClick(won, list.indexOfChild(won), 0);
        Activity details = App.next(expired);
        App.waitFor("the bet's page", () -> details.findViewById(R.id.exprate) != null);
        // The details show the expiry rate formatted as Double.toString gives it.
        assertEquals(Double.toString(expiryRate), text(details, R.id.exprate));
        assertEquals("$51.00", text(details, R.id.winpayout));
    }

    @Test
    public void chartOfTheBinaryRateShowsTheRatePayoutAndBetSplit() throws Exception {
        Activity binary = ratesWithEurUsd();
        ((Spinner) binary.findViewById(R.id.expType)).setSelection(1);
        // Spinner position 1 switches the list to daily expiries; bets are created only once the
        // service reports DAILY.
        App.waitFor("the daily rates", () -> service.getCurExpType() == BOExpirationType.DAILY);
        // Two calls and one put of 10 each, which the chart later shows as the bet split.
        service.getApi().createBinaryOption("1001", "1", 10, BOExpirationType.DAILY, 1, null);
        service.getApi().createBinaryOption("1001", "1", 10, BOExpirationType.DAILY, 1, null);
        service.getApi().createBinaryOption("1001", "1", 10, BOExpirationType.DAILY, 0, null);
        // each new bet pops up with its expiration's date and time
        String expires = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(
                ((BinaryOption) service.getApi().getBinaryOptions().getEnumeration().nextElement()).getExpirationDT());
        // PopupFactory.dialog is a static field, null until a popup has been shown.
        App.waitFor("the new bet's popup", () -> PopupFactory.dialog != null
                && ((TextView) PopupFactory.dialog.findViewById(R.id.message)).getText().toString().endsWith(expires));
        View row = row(binary, "EUR/USD", R.id.PairName);
        App.waitFor("the rate's details", () -> row.findViewById(R.id.Details).isEnabled());
        assertEquals(2, ((ListView) binary.findViewById(R.id.SimpleListView)).getCount()); // the binary pairs
        row.findViewById(R.id.Details).performClick();
        Activity chart = App.next(binary);
        ChartSeries area = ((ChartView) chart.findViewById(R.id.ChartLayout)).getSeries().get("Area");
        // The chart is read only after the rate history has filled the Area series.
        App.waitFor("the rate history", () -> area.getPoints().size() > 0);
        double payout = service.getApi().getBinaryOptionPayout("1", BOExpirationType.DAILY, "501");
        // The payout is shown as a whole percent by cutting off the fraction, e.g. 70.0 gives
        // "70%".
        assertEquals((int) payout + "%", text(chart, R.id.PayoutPercent));
        // Two of the three bets are calls: 66.7 % shows as 67%, and 33.3 % for the one put shows
        // as 33%.
        assertEquals("67%", text(chart, R.id.abovePercent));
        assertEquals("33%", text(chart, R.id.belowPercent));

        server.pauseRates(true);
        // Five pips above the bid, rounded to five places, e.g. 1.10003 becomes 1.10053, so the
        // chart's last point can be compared within 1e-9.
        double rate = Math.round((server.getBid("1") + 0.0005) * 1e5) / 1e5;
        server.setRate("1", rate);
        List<ChartPoint> points = area.getPoints();
        App.waitFor("the chart to follow the rate", () -> !points.isEmpty() && Math.abs(points.get(points.size() - 1).getY(0) - rate) < 1e-9);
        // The current rate is formatted with the pair's precision, as GuiUtils.rateToString does
        // it.
        assertEquals(GuiUtils.rateToString(rate, service.getCurrentPair().getPrecision()), text(chart, R.id.currentRate));

        chart.findViewById(R.id.aboveButton).performClick();
        // The above button starts the bet screen with the extra call_put set to CALL.
        assertEquals("CALL", shadowOf(chart).getNextStartedActivity().getStringExtra("call_put"));
    }
}

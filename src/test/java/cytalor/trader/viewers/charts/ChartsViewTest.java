/*
 * Robolectric tests drive the charts screen against a StandInServer. openChart walks from the
 * rates menu through the chart setup screen and returns the chart's ActivityController, so tests
 * can pause and resume it. The tests check that the candles match the API's candle history, that
 * the last candle follows a new rate and rolls over when its interval ends, and that zoom, drag
 * and the Buy menu work. A further test sets up a moving average through the indicator and
 * settings screens and checks its points. start and stop give each test a fresh server and signs
 * out afterwards, stopping the server even when sign-out throws.
 */
package cytalor.trader.viewers.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cytalor.api.interfaces.Pair;
import cytalor.testutil.App;
import cytalor.trader.R;
import cytalor.trader.services.TraderService;
import cytalor.trader.viewers.create_order.MakeOrderView;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.artfulbits.aiCharts.Base.ChartAxis;
import com.artfulbits.aiCharts.Base.ChartPoint;
import com.artfulbits.aiCharts.Base.ChartSeries;
import com.artfulbits.aiCharts.ChartView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChartsViewTest {

    private StandInServer server;
    private TraderService service;

    @Before
    public void start() {
        server = StandInServer.start();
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

    /** Charts from the menu: ChartSetup with EUR/USD, the shortest interval and candles. */
    private ActivityController<? extends Activity> openChart() throws Exception {
        Activity rates = App.login("act_test", "2000");
        shadowOf(rates).clickMenuItem(R.id.Charts);
        Activity setup = App.next(rates);
        Spinner pairs = (Spinner) setup.findViewById(R.id.Pairs);
        // The pairs spinner fills asynchronously, so the scan waits for its first entry.
        App.waitFor("the pairs", () -> pairs.getCount() > 0);
        // Scans every entry, so with duplicates the last EUR/USD is selected, and with none the
        // selection is left as it is.
        for (int i = 0; i < pairs.getCount(); i++) {
            if (pairs.getItemAtPosition(i).toString().equals("EUR/USD")) {
                pairs.setSelection(i);
            }
        }
        ((Spinner) setup.findViewById(R.id.Intervals)).setSelection(0);
        setup.findViewById(R.id.Candle).performClick();
        setup.findViewById(R.id.OK).performClick();
        // OK finishes the setup screen and starts the chart, whose controller App.nextController
        // returns.
        assertTrue(setup.isFinishing());
        ActivityController<? extends Activity> chart = App.nextController(setup);
        ChartSeries candles = chartView(chart.get()).getSeries().get(0);
        // Candles load asynchronously; series 0 holds them.
        App.waitFor("the candles", () -> candles.getPoints().size() > 0);
        return chart;
    }

    private static ChartView chartView(Activity chart) {
        return (ChartView) chart.findViewById(R.id.Charts);
    }

    @Test
    public void chartShowsTheServedCandlesAndMovesTheLastWithTheRate() throws Exception {
        Activity chart = openChart().get();
        Pair pair = service.getCurrentPair();
        // Asks the API for the same history the chart requests, HORIZONTAL_TICK_COUNT candles, so
        // the counts can be compared.
        int served = service.getApi().getCandleHistory(pair.getID(), service.getCurrChartInterval().getID(),
                ChartsView.HORIZONTAL_TICK_COUNT, null, null).getCount();
        ChartSeries candles = chartView(chart).getSeries().get(0);
        assertEquals(served, candles.getPoints().size());

        server.pauseRates(true);
        ChartPoint last = candles.getPoints().get(candles.getPoints().size() - 1);
        // Fifty pips above the last candle's Y(0), rounded to five places, so the exact == checks
        // on the candle's values can hold.
        double rate = Math.round((last.getY(0) + 0.005) * 100000) / 100000.0;
        server.setRate(pair.getID(), rate);
        // Y(3) of a candle is taken as its close, and Y(0) below as its high.
        App.waitFor("the last candle to follow the rate", () -> last.getY(3) == rate);
        assertEquals(rate, last.getY(0), 0); // a new high
        // when the interval is over, the last candle is kept and a new one opens at the rate
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // After the interval rolls over the series keeps the same number of candles.
        assertEquals(served, candles.getPoints().size());
        // The previous last candle, now at served − 2, closed at the rate, and the new one at
        // served − 1 has Y(2), its open, at the rate.
        assertEquals(rate, candles.getPoints().get(served - 2).getY(3), 0);
        assertEquals(rate, candles.getPoints().get(served - 1).getY(2), 0);

        // zoom in halves the visible candles; a drag to the right shows earlier ones
        ChartAxis.Scale scale = chartView(chart).getAreas().get(0).getDefaultXAxis().getScale();
        double size = scale.getVisibleSize();
        ViewGroup zoom = (ViewGroup) chart.findViewById(R.id.zoom);
        // Child 1 of the zoom group zooms in, halving the visible size, e.g. 40 candles to 20.
        zoom.getChildAt(1).performClick();
        assertEquals(size / 2, scale.getVisibleSize(), 1e-9);
        double first = scale.getVisibleMinimum();
        // Dragging 100 px to the right lowers the visible minimum to show earlier candles.
        drag(chartView(chart), 100, 200);
        assertTrue(scale.getVisibleMinimum() < first);

        // Buy from the chart offers the order kinds; the market order opens the order screen to buy
        chart.findViewById(R.id.Buy).performClick();
        // Item 0 of the Buy dialog is the market order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(MakeOrderView.class.getName(), shadowOf(chart).getNextStartedActivity().getComponent().getClassName());
        // The service records 0 for the buy side.
        assertEquals(0, service.getCurrentBuySell());
        assertTrue(service.getIsMarketOrder());
    }

    @Test
    public void movingAverageChosenOnTheChartIsDrawnWithItsPeriodAndColour() throws Exception {
        ActivityController<? extends Activity> chart = openChart();
        chart.get().findViewById(R.id.Indicators).performClick();
        Activity indicators = App.next(chart.get());
        View row = row((ListView) indicators.findViewById(R.id.SimpleListView), "Moving Average Simple (5)");
        // The box adds the indicator, and Details opens its settings screen.
        row.findViewById(R.id.CheckBox).performClick();
        row.findViewById(R.id.Details).performClick();

        ActivityController<? extends Activity> settings = App.nextController(indicators);
        View period = row((ListView) settings.get().findViewById(R.id.Params), "Period");
        // Two decrements take the period from 5 to 3, the window the mean below is checked
        // against.
        period.findViewById(R.id.dec).performClick();
        period.findViewById(R.id.dec).performClick();
        row((ListView) settings.get().findViewById(R.id.Colors), "Color").findViewById(R.id.Button).performClick();
        Activity colours = App.next(settings.get());
        row((GridView) colours.findViewById(R.id.Grid), "Red").performClick();
        colours.findViewById(R.id.OK).performClick();
        // Pausing and resuming runs the settings screen through the steps it takes when returning
        // from the colour grid; the chart is then handled in the same way.
        settings.pause().resume();
        settings.get().finish();
        indicators.finish();
        chart.pause().resume();

        ChartView view = chartView(chart.get());
        // Six series in all, with the moving average at index 5.
        App.waitFor("the moving average", () -> view.getSeries().size() == 6);
        List<ChartPoint> candles = view.getSeries().get(0).getPoints();
        ChartSeries average = view.getSeries().get(5);
        assertEquals(Color.RED, average.getBackColor());
        // A 3-candle average starts at x = 2, so it has two points fewer than the candles.
        assertEquals(candles.size() - 2, average.getPoints().size());
        // The last average point is left out of the check.
        for (ChartPoint p : average.getPoints().subList(0, average.getPoints().size() - 1)) {
            int x = (int) p.getX();
            // Each point is the mean of three closes ending at its x, e.g. x = 2 averages the
            // closes of candles 0, 1 and 2.
            double mean = (candles.get(x - 2).getY(3) + candles.get(x - 1).getY(3) + candles.get(x).getY(3)) / 3;
            assertEquals("at " + x, mean, p.getY(0), 1e-9);
        }
    }

    /** The row of the list whose text is the given one, once the list has laid out its rows. */
    private static View row(AbsListView list, String text) {
        // Only rows laid out as children are searched, and the search is done once; it fails if no
        // row's Text reads the given text.
        App.waitFor("the rows of the list", () -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.Text);
            if (label != null && label.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Sends down, move and up at y = 50, 100 ms apart, all with the same down time, so the chart
     * sees one drag from fromX to toX.
     */
    private static void drag(ChartView view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, 50, 0));
    }
}

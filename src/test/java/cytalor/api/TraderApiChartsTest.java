/*
 * Tests chart history, the rate feed and binary option expiries on pair "1", where the server's
 * bid is 1.1000. The tests use the api and server from ApiTest and wait for pushed changes with
 * waitFor.
 */
package cytalor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cytalor.api.cmn.data.Util;
import cytalor.api.enums.BOExpirationType;
import cytalor.api.exceptions.ApiRestrictedException;
import cytalor.api.interfaces.Candle;
import cytalor.api.interfaces.CandleList;
import cytalor.api.interfaces.LineChartList;
import cytalor.api.interfaces.LineChartPoint;
import cytalor.api.interfaces.OptionExpirationDateList;
import cytalor.api.interfaces.TickList;
import cytalor.testutil.ApiTest;

import java.util.Date;

import org.junit.Test;

/** Chart history (A5), the rate feed (A18) and binary option expiries (A14) on EUR/USD, bid 1.1000. */
public class TraderApiChartsTest extends ApiTest {

    /**
     * Taken once per test instance and used to set the line chart's end time.
     */
    private final long now = System.currentTimeMillis();

    @Test
    public void tickHistoryEndsAtTheCurrentRate() throws Exception {
        TickList ticks = api.getTickHistory("1", 10, null, null);

        assertEquals(10, ticks.getCount());
        // Ticks are oldest first, so tick 9 is the newest and carries the current rate 1.1.
        assertEquals(1.1, ticks.getTick(9).getRate(), 1e-9);
        assertTrue(ticks.getTick(0).getTime().before(ticks.getTick(9).getTime()));
    }

    @Test
    public void candleHistoryHasOneCandlePerInterval() throws Exception {
        CandleList candles = api.getCandleHistory("1", "5", 24, null, null);

        assertEquals(24, candles.getCount());
        Candle last = candles.getLast();
        assertEquals(1.1, last.getClose(), 1e-9);
        assertTrue(last.getHigh() >= last.getOpen() && last.getLow() <= last.getClose());
        // With period "5", the last two candles lie 3600000 ms apart, one hour.
        assertEquals(3600000L, last.getTime().getTime() - candles.getCandle(22).getTime().getTime());
        // An empty period is refused with 3005 before anything is sent.
        assertEquals(3005, assertThrows(ApiRestrictedException.class, () -> api.getCandleHistory("1", "", 24, null, null)).getErrorCode());
    }

    @Test
    public void lineChartHasAPointEachPeriodWithTheRateThen() throws Exception {
        Date end = new Date(now / 60000 * 60000); // sent to the minute

        LineChartList points = api.getLineChartHistory("1", new Date(end.getTime() - 3600000L), end, 60);

        // Sixty one-minute steps from end minus an hour up to end give 61 points, with both ends
        // included.
        assertEquals(61, points.getCount());
        LineChartPoint last = points.getLineChartPoint(Util.dateToString(end));
        // The point at end must carry the rate of the newest tick at or before end.
        assertEquals(api.getTickHistory("1", 1, null, end).getTick(0).getRate(), last.getRate(), 1e-9);
    }

    @Test
    public void stopFeedAndStartFeedEndAndReopenTheRateFeed() throws Exception {
        api.logout();
        // The rule is set while signed out, so the next login picks up the feed address.
        server.setRule("price_distributor_url", "http://update.entry.example:8100/feed");
        api.login("test.11", "act_test", "2000", "");
        waitFor(() -> api.getFeedStatus() == 1);
        server.setRate("1", 1.1010);
        waitFor(() -> api.getPairs().getPair("1").getSellRate() == 1.1010);

        api.stopFeed();
        server.setRate("1", 1.1020);
        // Gives any update time to arrive, and the rate must still read 1.1010 because the feed is
        // stopped.
        Thread.sleep(500);
        assertEquals(1.1010, api.getPairs().getPair("1").getSellRate(), 1e-9);

        api.startFeed();
        waitFor(() -> api.getPairs().getPair("1").getSellRate() == 1.1020);
    }

    @Test
    public void binaryOptionExpiriesOfAPair() throws Exception {
        long before = System.currentTimeMillis();
        OptionExpirationDateList dates = api.getBinaryOptionExpDates("1");
        long after = System.currentTimeMillis();

        assertEquals(6, dates.getCount());
        Date intraday = dates.getExpirationDate(BOExpirationType.INTRADAY).getExpirationDT();
        // The intraday expiry must lie after the call started and at most 15 minutes after it
        // ended.
        assertTrue(intraday.getTime() > before && intraday.getTime() <= after + 15 * 60000L);
        assertTrue(dates.getExpirationDate(BOExpirationType.MONTHLY).getExpirationDT().after(intraday));
        // Pair "3" has no expiries, and a binary option on it is refused with 3009.
        assertEquals(0, api.getBinaryOptionExpDates("3").getCount());
        assertEquals(3009, assertThrows(ApiRestrictedException.class,
                () -> api.createBinaryOption("1001", "3", 10, BOExpirationType.INTRADAY, 1, null)).getErrorCode());

        server.setRule("binary_options_enabled", "No");
        waitFor(() -> !api.getRules().binaryOptionsEnabled());
        // After the rule turns binary options off, asking for expiries is refused with the same
        // 3009.
        assertEquals(3009, assertThrows(ApiRestrictedException.class, () -> api.getBinaryOptionExpDates("1")).getErrorCode());
    }
}

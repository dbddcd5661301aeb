/*
 * Signs in through TraderApi against a freshly started server and checks the session, the loaded
 * lists, pushed rates and logout, along with the refusals for bad credentials. Two further tests
 * exercise the digest authorization answer and the server-time parser directly, without a session.
 * Each test starts its own server with the rate timer paused, and the @After hook logs out only if
 * a session is still open.
 */
package cytalor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cytalor.api.cmn.connection.Authenticator;
import cytalor.api.cmn.data.DateTimeParser;
import cytalor.api.exceptions.ApiRestrictedException;
import cytalor.api.exceptions.ApiServerException;

import java.time.Instant;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Session job (A1) through TraderApi against the stand-in trading servers. The library reads
 * android.os.Build in XMLUtil, so it runs under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class TraderApiLoginTest {

    private StandInServer server;
    private final TraderApi api = new TraderApi();

    @Before
    public void startServer() {
        server = StandInServer.start();
        // Pausing the timer keeps rates fixed, so a rate changes only when a test sets it.
        server.pauseRates(true);
    }

    @After
    public void stopServer() throws Exception {
        // Status 0 means signed out, so tests that end without a session skip logout.
        if (api.getStatus() != 0) {
            api.logout();
        }
        server.stop();
    }

    /**
     * Polls every 20 ms up to 500 times, about 10 s, then asserts once more so that a timeout
     * fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void logsInLoadsTheListsFollowsPushedRatesAndLogsOut() throws Exception {
        // checkUser verifies the credentials without opening a session, so status stays 0.
        api.checkUser("test.11", "act_test", "2000", "");
        assertEquals(0, api.getStatus());

        api.login("test.11", "act_test", "2000", "");

        assertEquals(1, api.getStatus());
        assertEquals("11", api.getUserInfo().getID());
        assertEquals(4, api.getPairs().getCount());
        assertEquals(2, api.getAccounts().getCount());
        server.setRate("1", 1.2);
        // The new rate arrives on the push stream, so the pair's sell rate is polled.
        waitFor(() -> api.getPairs().getPair("1").getSellRate() == 1.2);

        api.logout();

        assertEquals(0, api.getStatus());
        // After logout the server's session count is polled until it reaches zero.
        waitFor(() -> server.sessionCount() == 0);
    }

    @Test
    public void refusesAnEmptyLoginAWrongPasswordAndAUserWhoIsNotATrader() {
        // An empty login name is refused with ApiRestrictedException, whereas a wrong password
        // comes back as ApiServerException with the server's code.
        ApiRestrictedException empty = assertThrows(ApiRestrictedException.class, () -> api.login("test.11", "", "2000", ""));
        assertEquals(3005, empty.getErrorCode());

        ApiServerException wrong = assertThrows(ApiServerException.class, () -> api.login("test.11", "act_test", "2001", ""));
        assertEquals(20127, wrong.getErrorCode());
        assertEquals(0, api.getStatus());

        // Valid credentials for act_viewer still fail, with 3001, and leave status 0.
        ApiRestrictedException notTrader = assertThrows(ApiRestrictedException.class,
                () -> api.login("test.11", "act_viewer", "3000", ""));
        assertEquals(3001, notTrader.getErrorCode());
        assertEquals(0, api.getStatus());
    }

    @Test
    public void theDigestAnswerKeepsABase64NonceWhole() {
        // The nonce's trailing "==" padding must survive into the Authorization answer, so the
        // test checks the whole quoted value.
        String answer = Authenticator.getAutorization("GET", "/das/logon", "u", "p", "Digest realm=\"r\", nonce=\"YWJj==\", qop=\"auth\"");
        assertTrue(answer, answer.contains("nonce=\"YWJj==\""));
    }

    @Test
    public void serverTimesInAZoneEastOfGreenwichKeepTheirOffset() throws Exception {
        DateTimeParser parser = new DateTimeParser();
        parser.initParser(3); // the rule time_zone=+03:00
        parser.initFormater();
        // Noon local time at +03:00 is 09:00 UTC, which the parsed Date must equal.
        assertEquals(Date.from(Instant.parse("2026-01-01T09:00:00Z")), parser.parse("20260101120000", "yyyyMMddHHmmss"));
    }
}

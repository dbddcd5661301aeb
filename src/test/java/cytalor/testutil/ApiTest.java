package cytalor.testutil;

import static org.junit.Assert.assertTrue;

import cytalor.api.TraderApi;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Base of the API job tests: TraderApi logged in at entry test.11 against a fresh stand-in, its
 * rate timer paused and the feed off (rates come on the push stream). The library reads
 * android.os.Build, so it runs under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTest {

    protected StandInServer server;
    protected final TraderApi api = new TraderApi();

    /** The user logged in: act_test, or the money manager act_manager (password 4000). */
    protected String user() {
        return "act_test";
    }

    @Before
    public void login() throws Exception {
        server = StandInServer.start();
        server.pauseRates(true);
        server.setRule("price_distributor_url", "");
        api.login("test.11", user(), user().equals("act_test") ? "2000" : "4000", "");
    }

    @After
    public void stopServer() throws Exception {
        if (api.getStatus() != 0) {
            api.logout();
        }
        server.stop();
    }

    /** Waits up to 10 s for what the push stream brings. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}

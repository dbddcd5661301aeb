package cytalor.testutil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * A test of the app's screens against the stand-in servers: each test gets fresh servers with
 * the rates held still, and signs out before they stop.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start();
        server.pauseRates(true);
    }

    @After
    public void stopServer() throws Exception {
        try {
            App.signOut();
        } finally {
            server.stop();
        }
    }
}

/*
 * Tests news, messages, comments, account figures and password calls against the test server. Each
 * test uses the signed-in api and the server from ApiTest, and it waits with waitFor for changes
 * the server pushes back. The error codes compared are the ones the server returns for each
 * refusal.
 */
package cytalor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiServerException;
import cytalor.api.interfaces.Account;
import cytalor.api.interfaces.News;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.Trade;
import cytalor.testutil.ApiTest;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

/** News text, messages and comments, account and password (A1 checkUser, A15-A17). */
public class TraderApiAccountTest extends ApiTest {

    @Test
    public void getNewsTextReadsTheArticleOfAHeadline() throws Exception {
        News news = api.getNewsList().getNews("501", "Stand-in wire");

        assertEquals("The euro held its range against the dollar.", api.getNewsText(news.getUIN(), news.getProviderURL()).getText());
        // An unknown news id gets the server error 20270.
        assertEquals(20270, assertThrows(ApiServerException.class, () -> api.getNewsText("1", "x")).getErrorCode());
    }

    @Test
    public void deleteMessageRemovesAMessageOnce() throws Exception {
        String id = server.pushText("act_test", "Dealer", "Hello");

        api.deleteMessage(id);

        // The first delete succeeded, so a second delete of the same id is refused with 20271.
        assertEquals(20271, assertThrows(ApiServerException.class, () -> api.deleteMessage(id)).getErrorCode());
    }

    @Test
    public void commentsOnOrdersAndClosedTrades() throws Exception {
        String order = api.createEntryLimitOrder("1001", "1", 1, 0, 1.0950, -1, "");
        waitFor(() -> api.getOrders().getOrder(order) != null);
        api.modifyComments(order, "wait for the dip", 0);
        // The new comment only shows after the server pushes the changed order back, hence the
        // wait.
        waitFor(() -> "wait for the dip".equals(api.getOrders().getOrder(order).getComments()));

        api.createInitOrder("1001", "1", 1, 0, -1, "");
        waitFor(() -> api.getTrades().getCount() == 1);
        String trade = api.getTrades().getFirst().getID();
        api.closeTrade(trade, 0, false, -1, "");
        // Taken after the trade closed, so a range from an hour back includes it.
        Date hourAgo = new Date(System.currentTimeMillis() - 3600000L);
        api.modifyComments(trade, "done", 2);
        // Here the closed trade is found by its id; after the removal it is found through the date
        // range instead.
        assertEquals("done", api.getClosedTrades(trade, null, null, null, null, null).getTrade(trade).getComments());
        api.removeComments(trade, 2);
        assertEquals("", api.getClosedTrades(null, null, hourAgo, null, null, null).getTrade(trade).getComments());

        // The kind argument 3 is refused while the call is being parsed, with no server error
        // code.
        assertThrows(ApiParseException.class, () -> api.removeComments(trade, 3));
    }

    @Test
    public void profitLossReadsWhileRatesArriveLeaveThePushStreamRunning() throws Exception {
        TraderApi reading = new TraderApi(); // a session of its own: a deadlock there holds up no other
        reading.login("test.11", "act_test", "2000", "");
        api.createInitOrder("1001", "1", 1, 0, -1, "");
        waitFor(() -> reading.getTrades().getCount() == 1);
        Account account = reading.getAccounts().getAccount("1001");
        AtomicBoolean arrived = new AtomicBoolean();
        reading.addApiListener(new DefaultApiListener() {
            @Override
            public void updatePair(Pair newPair, Pair oldPair) {
                // compareAndSet from false means the flag turns true the first time the sell rate
                // is 1.2 and never turns back.
                arrived.compareAndSet(false, newPair.getSellRate() == 1.2);
            }
        });
        Thread reader = new Thread(() -> {
            while (!arrived.get()) {
                // Reads profit and loss in a tight loop while rate updates are applied. If the two
                // lock against each other, the 1.2 update is never delivered and the wait below
                // fails.
                account.getProfitLoss();
            }
        });
        // As a daemon thread, a reader stuck in the loop does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        for (int i = 0; i < 1000; i++) {
            // A thousand ticks give the reader many chances to overlap a rate update before the
            // final rate is set.
            server.tick();
        }
        server.setRate("1", 1.2);

        waitFor(arrived::get);
        reading.logout();
    }

    @Test
    public void theAccountsProfitLossKeepsTheCentsOfItsTrades() throws Exception {
        api.createInitOrder("1001", "3", 1, 0, -1, "");
        waitFor(() -> api.getTrades().getCount() == 1);
        Trade trade = api.getTrades().getFirst();
        server.setRate("3", 150.505);
        waitFor(() -> api.getPairs().getPair("3").getSellRate() == 150.505); // half a pip: cents
        // The account total must equal its single trade's figure to 1e-9, so a half-pip rate must
        // not lose the cents.
        assertEquals(trade.getProfitLoss(), api.getAccounts().getAccount("1001").getProfitLoss(), 1e-9);
    }

    @Test
    public void setDefaultAmountIsPushedBackOnTheAccount() throws Exception {
        Account account = api.getAccounts().getAccount("1001");

        api.setDefaultAmount(account, 3.0, false);

        waitFor(() -> api.getAccounts().getAccount("1001").getDefaultAmount().getValue() == 3.0);
    }

    @Test
    public void changeUserPasswordTakesEffectAtTheNextLogin() throws Exception {
        api.changeUserPassword("2001");
        api.logout();

        // After the change, the old password 2000 is refused with 20127 and the new one 2001 signs
        // in.
        assertEquals(20127, assertThrows(ApiServerException.class, () -> api.login("test.11", "act_test", "2000", "")).getErrorCode());
        api.login("test.11", "act_test", "2001", "");
        assertEquals(1, api.getStatus());
    }

    @Test
    public void resendPasswordAndCheckUserWorkWithoutASession() throws Exception {
        // Signing out first makes both calls run with no session.
        api.logout();

        api.resendPassword("act_test", "test.11");
        assertEquals(20128, assertThrows(ApiServerException.class, () -> api.resendPassword("nobody", "test.11")).getErrorCode());
        assertEquals(20127, assertThrows(ApiServerException.class,
                () -> api.checkUser("test.11", "act_test", "2001", "")).getErrorCode());
        // A failed checkUser leaves the status at 0, so it does not sign in.
        assertEquals(0, api.getStatus());
    }
}

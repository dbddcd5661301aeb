/*
 * Drives the accounts screens against the test server. Each test signs in, opens the accounts list
 * from the options menu and follows a row into the account gallery, whose selected page shows the
 * balance, the default amount and a deposit link. One helper opens the default-amount dialog,
 * picks a mode, types a value and presses OK. Another reads the latest alert's message and
 * dismisses it. Server rules are set before sign-in and change how amounts are shown and whether
 * deposit appears.
 */
package cytalor.trader.viewers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import cytalor.testutil.App;
import cytalor.testutil.AppTest;
import cytalor.trader.R;
import cytalor.trader.viewers.accounts.AccountDeposit;
import cytalor.trader.viewers.accounts.AccountsGallery;
import cytalor.trader.viewers.accounts.AccountsView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 15 and 16: the accounts list, an account's page with its default amount, the deposit page. */
public class AccountsTest extends AppTest {

    /** Signs in, opens Accounts from the options menu and the page of account 1001 from its row. */
    private AccountsGallery accountPage() throws Exception {
        // Starts the trader service before signing in, as every test here does; the returned
        // service is not needed.
        App.service();
        Activity rates = App.login("act_test", "2000");
        shadowOf(rates).clickMenuItem(R.id.Accounts);
        AccountsView accounts = (AccountsView) App.next(rates);
        ListView list = (ListView) accounts.findViewById(R.id.SimpleListView);
        // The list fills asynchronously, so the loop below runs only once both accounts of this
        // login are in the adapter.
        App.waitFor("the accounts", () -> list.getCount() == 2);
        // Rows are built from the adapter rather than read from the list's children. Only the row
        // whose id is 1001 is checked and clicked, so the order of the two accounts does not
        // matter.
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.AccountId).equals("1001")) {
                assertEquals("$50,000.00", text(row, R.id.Balance));
                list.performItemClick(row, i, 0);
            }
        }
        // The cast holds only if the row click started the account gallery.
        return (AccountsGallery) App.next(accounts);
    }

    /**
     * The gallery's selected view stays null until it is populated, so this polls before returning
     * it.
     */
    private static View page(AccountsGallery gallery) {
        Gallery pages = (Gallery) gallery.findViewById(R.id.Gallery);
        App.waitFor("the page", () -> pages.getSelectedView() != null);
        return pages.getSelectedView();
    }

    /** Opens the default-amount dialog, enters a value in the chosen mode and presses OK. */
    private static void enter(View page, int mode, int field, String value) {
        page.findViewById(R.id.DAButton).performClick();
        // This is the dialog the DAButton click just opened. The mode id and field id go as a
        // pair, Lots with ValueLots or Percent with ValuePercent.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(mode).performClick();
        ((TextView) dialog.findViewById(field)).setText(value);
        dialog.findViewById(R.id.PosBtn).performClick();
    }

    /**
     * Dismissing the alert after reading it leaves no alert open before the next value is entered.
     */
    private static String message() {
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        String text = shadowOf(box).getMessage().toString();
        box.dismiss();
        return text;
    }

    @Test
    public void theAccountPageChangesTheDefaultAmountInStepsAndInPercent() throws Exception {
        AccountsGallery gallery = accountPage();
        View page = page(gallery);
        // The header ends with a space after the account id, exactly as the page formats it.
        assertEquals(gallery.getString(R.string.Account) + " 1001 ", text(page, R.id.Header));
        assertEquals("$50,000.00", text(page, R.id.Ballance));
        // With the default rules the amount is shown as a count of trade steps, here 1.
        assertEquals("1 " + gallery.getString(R.string.Trade_Steps_Short), text(page, R.id.DA));

        page.findViewById(R.id.DAButton).performClick();
        // The decor view is searched because the dialog itself is not a View.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(gallery.getString(R.string.DA_title, gallery.getString(R.string.Trade_Steps)), text(dialog, R.id.Lots));
        assertEquals("1", text(dialog, R.id.ValueLots));
        // enter clicks DAButton again, so each call opens a fresh dialog rather than reusing the
        // one inspected above.
        enter(page, R.id.Lots, R.id.ValueLots, "3");
        // The page updates after OK asynchronously, so the new value is polled for rather than
        // asserted at once.
        App.waitFor("3 steps", () -> text(page, R.id.DA).equals("3 " + gallery.getString(R.string.Trade_Steps_Short)));
        enter(page, R.id.Percent, R.id.ValuePercent, "25");
        // Percent mode shows the number, a space, then %.
        App.waitFor("25 percent", () -> text(page, R.id.DA).equals("25 %"));
    }

    @Test
    public void theDefaultAmountMustBePositiveAtMost100PercentAndInUnitsAWholeNumberOfContracts() throws Exception {
        // With amounts shown in units, the default amount reads as money: one contract shows as
        // $100,000.00.
        server.setRule("show_amount_in", "units");
        AccountsGallery gallery = accountPage();
        View page = page(gallery);
        assertEquals("$100,000.00", text(page, R.id.DA));

        enter(page, R.id.Lots, R.id.ValueLots, "0");
        assertEquals(gallery.getString(R.string.DA_must_be_positive), message());
        // An empty field is rejected with the same message as zero.
        enter(page, R.id.Lots, R.id.ValueLots, "");
        assertEquals(gallery.getString(R.string.DA_must_be_positive), message());
        // 101 exceeds the 100 percent cap.
        enter(page, R.id.Percent, R.id.ValuePercent, "101");
        assertEquals(gallery.getString(R.string.DA_must_be_smaller), message());
        // 150000 is positive but not a whole number of 100,000-unit contracts, so it gets the
        // default-amount error; 200000 is two contracts and is accepted.
        enter(page, R.id.Lots, R.id.ValueLots, "150000");
        assertEquals(gallery.getString(R.string.Default_Amount_Error_Message), message());

        enter(page, R.id.Lots, R.id.ValueLots, "200000");
        App.waitFor("two contracts", () -> text(page, R.id.DA).equals("$200,000.00"));
    }

    @Test
    public void onARealSystemDepositOpensTheDepositPageFromTheListAndFromTheAccountPage() throws Exception {
        // A REAL system type makes the deposit entry visible; on the accounts list that entry
        // carries the BackBtn id.
        server.setRule("system_type", "REAL");
        App.service();
        Activity rates = App.login("act_test", "2000");
        shadowOf(rates).clickMenuItem(R.id.Accounts);
        AccountsView accounts = (AccountsView) App.next(rates);
        View deposit = accounts.findViewById(R.id.BackBtn);
        assertEquals(View.VISIBLE, deposit.getVisibility());
        deposit.performClick();
        // The deposit screen is a WebView activity, and the URL it loaded is what is checked.
        assertEquals(DEPOSIT_PAGE, loadedUrl(App.next(accounts)));

        ListView list = (ListView) accounts.findViewById(R.id.SimpleListView);
        // Here the first row is opened, whichever account it holds.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AccountsGallery gallery = (AccountsGallery) App.next(accounts);
        View page = page(gallery);
        int width = page.getWidth(); // the link below the page's content leaves the page as wide as without it
        // The width without the link is found by hiding it and remeasuring at most 320 wide with
        // unlimited height. It is then compared with the width recorded before.
        page.findViewById(R.id.AccountDeposit).setVisibility(View.GONE);
        page.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(page.getMeasuredWidth(), width);
        // performClick works on a GONE view, so hiding the link above does not stop this click.
        page.findViewById(R.id.AccountDeposit).performClick();
        assertEquals(DEPOSIT_PAGE, loadedUrl(App.next(gallery)));
        // back on the account page: the accounts are listed once
        new Instrumentation().callActivityOnPause(gallery);
        new Instrumentation().callActivityOnResume(gallery);
        assertEquals(2, ((Gallery) gallery.findViewById(R.id.Gallery)).getCount());
    }

    /**
     * URL the deposit WebView is expected to load from both entry points.
     */
    private static final String DEPOSIT_PAGE = "https://deposit-portal.example:9099/login.jsp";

    /**
     * Casts to AccountDeposit, so a different started activity fails with ClassCastException.
     */
    private static String loadedUrl(Activity deposit) {
        return shadowOf((WebView) ((AccountDeposit) deposit).findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * Throws NullPointerException if the id is absent under v and ClassCastException if that view
     * is not a TextView.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}

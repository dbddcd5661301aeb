/*
 * Checks that the help button on the rates screen opens a HelpView showing the rates screen's help
 * text, with its menu button invisible and no help button of its own.
 */
package cytalor.trader.viewers.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cytalor.testutil.App;
import cytalor.testutil.AppTest;
import cytalor.trader.R;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class HelpViewTest extends AppTest {

    @Test
    public void theHelpButtonShowsTheHelpOfTheScreenItIsOn() throws Exception {
        App.service();
        Activity rates = App.login("act_test", "2000");
        rates.findViewById(R.id.HelpBtn).performClick();
        Activity help = App.next(rates);

        assertTrue(help instanceof HelpView);
        // The expected text is the DealingRatesHelp resource rendered from HTML to plain text.
        assertEquals(Html.fromHtml(rates.getString(R.string.DealingRatesHelp)).toString(),
                ((TextView) help.findViewById(R.id.Text)).getText().toString());
        assertEquals(View.INVISIBLE, help.findViewById(R.id.menu_button).getVisibility());
        // the help screen has no help of its own
        assertNull(help.findViewById(R.id.HelpBtn));
    }
}

/*
 * Follows news from the headline list to an article and back. It checks the two headlines the test
 * server starts with, pushes a third and expects it at the top. It then opens that headline, waits
 * for its body in the gallery page and checks that Back starts the list activity again.
 */
package cytalor.trader.viewers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import cytalor.testutil.App;
import cytalor.testutil.AppTest;
import cytalor.trader.R;
import cytalor.trader.viewers.news.NewsView;
import cytalor.trader.viewers.news_list.NewsListView;

import android.app.Activity;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** Job 23: news headlines, a pushed headline, and the article fetched when its page is shown. */
public class NewsTest extends AppTest {

    @Test
    public void headlinesIncludeAPushedOneWhoseArticleOpensAndBackReturnsToTheList() throws Exception {
        App.service();
        Activity rates = App.login("act_test", "2000");
        shadowOf(rates).clickMenuItem(R.id.News);
        NewsListView headlines = (NewsListView) App.next(rates);
        ListView list = (ListView) headlines.findViewById(R.id.SimpleListView);
        assertEquals(2, list.getCount());
        assertEquals("Euro steady ahead of rate decision", text(list.getAdapter().getView(0, null, list), R.id.NewsTittle));

        server.pushNews("Yen slips", "The yen fell in Asian trading.");
        // The push reaches the list asynchronously, so the count is polled until it grows from 2
        // to 3.
        App.waitFor("the pushed headline", () -> list.getCount() == 3);
        // New headlines go to the top, so index 0 now holds the pushed one instead of the first
        // initial headline.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Yen slips", text(row, R.id.NewsTittle));

        list.performItemClick(row, 0, 0);
        NewsView article = (NewsView) App.next(headlines);
        Gallery pages = (Gallery) article.findViewById(R.id.Gallery);
        // Both the page appearing and its body text arriving are awaited in one condition.
        App.waitFor("the article", () -> pages.getSelectedView() != null
                && text(pages.getSelectedView(), R.id.DataView).equals("The yen fell in Asian trading."));
        assertEquals("Yen slips", text(pages.getSelectedView(), R.id.Header));

        article.findViewById(R.id.BackBtn).performClick();
        // Only the class of the started component is compared; getNextStartedActivity also removes
        // that intent from the queue.
        assertEquals(NewsListView.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}

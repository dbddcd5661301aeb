/*
 * Lets the user page through recent closed trades in a Gallery, one HistoryGalleryData page per
 * trade. loadTrades fetches as many trades as the _historyCount preference asks for (15 by
 * default) on a background thread. It then rebuilds the adapter on the UI thread and, when a trade
 * is pending, selects that trade's page. A load runs when the service connects, when a trade
 * deletion is reported, and on resume when the page count differs from the preference.
 */
package cytalor.trader.viewers.history;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.exceptions.ApiException;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.Trade;
import cytalor.api.interfaces.TradeList;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.cmn.AbstractDataListAdapter;

import android.os.Bundle;
import android.widget.Gallery;

import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HistoryGallery extends AbstractActivityTrading {

    private Gallery gallery;
    private HistoryAdapter adapter = new HistoryAdapter();
    /**
     * The trade whose page is selected after the next completed load; it is cleared once used so
     * later reloads do not select it again.
     */
    private Trade pendingTrade;

    private final ApiListener _apiListener = new DefaultApiListener() {
        @Override
        public void deleteTrade(final Trade trade) {
            // Any deleted trade triggers a full reload rather than the removal of a single page.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadTrades();
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, R.layout.base_gallery_layout, R.layout.custom_title,
                R.string.Closed_Position);

        setHelpId(R.string.ClosedPositionDetailsHelp);
        // gallery
        gallery = (Gallery) findViewById(R.id.Gallery);
        gallery.setHorizontalFadingEdgeEnabled(false);
        // Selection callbacks fire only once a fling has settled, not for each page passed on the
        // way.
        gallery.setCallbackDuringFling(false);
        gallery.setSpacing(10);
        gallery.setAdapter(adapter);
    }

    @Override
    protected void onApiServiceConnected() {
        super.onApiServiceConnected();

        loadTrades();
        Trade currTrade = getService().getCurrentTrade();
        // The page is chosen by the current trade's id once the history has loaded, so the trade
        // should be among the loaded history.
        pendingTrade = currTrade;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading needs the service, so a resume before connection leaves the first load to
        // onApiServiceConnected.
        if (isApiServiceConnected) {
            final int _historyCount = getSharedPreferences(getSharedPrefKey(), MODE_PRIVATE).getInt("_historyCount",
                    15);
            // Reloads only when the counts differ: with 15 pages shown and the preference raised
            // to 30, the list is fetched again.
            if (adapter != null && adapter.getCount() != _historyCount) {
                loadTrades();
            }
        }
    }

    @Override
    protected ApiListener getApiListener() {
        return _apiListener;
    }

    private void loadTrades() {
        final int _historyCount = getSharedPreferences(getSharedPrefKey(), MODE_PRIVATE).getInt("_historyCount",
                15);

        // A new single-thread executor per call keeps the history fetch off the UI thread;
        // shutdown right after execute lets the queued task run and then ends the thread.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                TradeList history = null;
                try {
                    history = getService().getApi()
                            .getTradesHistory(null, null, _historyCount, null);
                } catch (ApiException e) {
                    // On failure history stays null, so the pages are left as they were, though
                    // the adapter is still notified.
                    showException(e);
                }
                final TradeList trades = history;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (trades != null) {
                            adapter.clear();
                            final Enumeration<Trade> enumeration = trades.getEnumeration();
                            while (enumeration.hasMoreElements()) {
                                adapter.add(HistoryGallery.this, enumeration.nextElement());
                            }
                            adapter.setInited();
                            if (pendingTrade != null) {
                                // The page is found by the pending trade's id among the freshly
                                // added items.
                                gallery.setSelection(adapter.getItemIndex(pendingTrade.getID()), true);
                                pendingTrade = null;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
        executor.shutdown();
    }

    class HistoryAdapter extends AbstractDataListAdapter<HistoryGalleryData> {
        /**
         * Each page's views are inflated and filled in the HistoryGalleryData constructor, which
         * here runs on the UI thread.
         */
        void add(HistoryGallery context, Trade trade) {
            this._items.add(new HistoryGalleryData(context, trade));

        }
    }
}

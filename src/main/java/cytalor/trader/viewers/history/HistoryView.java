/*
 * Shows the closed trades fetched from the API service in a list, and opens a gallery for the
 * trade the user taps. Loading begins once the service connects: a worker thread fetches up to the
 * stored "_historyCount" trades, and the UI thread fills a fresh adapter with them. The list
 * reloads whenever the API reports a deleted trade, or when the stored count changes and no longer
 * matches the number of rows shown.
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

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** History (closed Trades). */
public class HistoryView extends AbstractActivityTrading implements AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
	private TradeList trades;
	private ListView list;

	/** trades listener. */
	private final ApiListener _apiListener = new DefaultApiListener() {
		@Override
		public void deleteTrade(final Trade trade) {
			// The callback may arrive off the UI thread, and loadTrades replaces the ListView
			// adapter, so the reload is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadTrades();
				};
			});
		}
	};

	protected ApiListener getApiListener() {
		return _apiListener;
	}

	private TradeAdapter _adapter;

	@Override
	protected void onResume() {
		super.onResume();
		if (!this.isApiServiceConnected) {
		}
	}

	public void onSharedPreferenceChanged(SharedPreferences p, String key) {
		// Only the history size preference matters here; other keys in the same preferences file
		// are ignored.
		if (key.equals("_historyCount")) {
			int _historyCount = p.getInt(key, 15);
			// Reloads only when the new limit differs from the number of rows shown, e.g. rows 15
			// and new value 20 triggers a fetch, while 15 and 15 does not.
			if (_adapter != null && (_adapter.getCount() != _historyCount))
				loadTrades();
			_adapter.updateAll();
		}
	}

	protected void onApiServiceConnected() {
		super.onApiServiceConnected();
		// Listens only once the service is up, since a reload needs getService().
		getSharedPreferences(getSharedPrefKey(), MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
		loadTrades();
	}

	/**
	 * Builds a new adapter on every call. The fetch runs on a worker thread and its result is
	 * added to the adapter on the UI thread. On ApiException the error is shown and the list stays
	 * empty and uninitialised.
	 */
	final private void loadTrades() {
		final TradeAdapter adapter = new TradeAdapter();
		_adapter = adapter;
		list.setAdapter(_adapter);
		// Falls back to 15 trades when the preference was never written.
		final int _historyCount = getSharedPreferences(getSharedPrefKey(), MODE_PRIVATE).getInt("_historyCount", 15);
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(new Runnable() {
			public void run() {
				TradeList history = null;
				try {
					// Only the count is passed; every other filter argument is null.
					history = getService().getApi().getTradesHistory(null, null, _historyCount, null);
				} catch (ApiException ex) {
					showException(ex);
				}
				final TradeList result = history;
				runOnUiThread(new Runnable() {
					public void run() {
						// If loadTrades ran again before this fetch finished, _adapter now points
						// to a newer adapter and this stale result is dropped.
						if (adapter != _adapter)
							return;
						trades = result;
						if (trades != null) {
							Enumeration<?> enu = trades.getEnumeration();
							while (enu.hasMoreElements())
								_adapter.add(HistoryView.this, (Trade)enu.nextElement());
							// Marked as initialised only when a list arrived, so a failed fetch
							// leaves the adapter uninitialised.
							_adapter.setInited();
						}
						_adapter.notifyDataSetChanged();
					}
				});
			}
		});
		// Shutting down after the single submit lets the worker thread end once the task is done,
		// without cancelling it.
		executor.shutdown();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, R.layout.simple_list_view, R.layout.custom_title, R.string.history);
		setHelpId(R.string.HistoryHelp);
		closableOnBranchClose = false;
		((TextView)findViewById(R.id.Header)).setText(getResources().getString(R.string.Closed_Positions));
		// Find the ListView resource.
		list = (ListView)findViewById(R.id.SimpleListView);
		list.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> av, View view, int position, long arg3) {
		// The tapped row's trade becomes the service's current trade, and HistoryGallery is
		// started to show it.
		getService().setCurrentTrade(_adapter.getItem(position).getTrade());
		Intent intent = new Intent();
		intent.setClass(this, HistoryGallery.class);
		startActivityForResult(intent, 0);
	}

	/** list adapter class */
	static private class TradeAdapter extends AbstractDataListAdapter<HistoryData> {
		
		/**
		 * Each Trade is wrapped in a HistoryData built with the activity context before being
		 * stored.
		 */
		void add(Context cntx, Trade item) {
			_items.add(new HistoryData(cntx, item));
		}
	}
}

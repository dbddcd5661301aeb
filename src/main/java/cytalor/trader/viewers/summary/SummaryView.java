/*
 * Lists the account's position summary as one row per pair and side, and refreshes it as trades
 * and prices change. update asks the API for the summary, recalculates it and rebuilds the list
 * with a new adapter of PairSummaryData rows. It runs once when the service connects and
 * afterwards from the API listener on the UI thread. Trade events refresh at once, trade updates
 * only while the screen is visible. A pair price change refreshes only when the screen is visible,
 * a row shows that pair, and two seconds have passed since the last such refresh.
 */
package cytalor.trader.viewers.summary;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.Summary;
import cytalor.api.interfaces.SummaryByPairSide;
import cytalor.api.interfaces.Trade;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.cmn.AbstractDataListAdapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collection;

public class SummaryView extends AbstractActivityTrading implements AdapterView.OnItemClickListener {

	private ListView                   list;
	private SummaryAdapter             _adapter;
	/**
	 * Being static, the mark is shared by every SummaryView instance and starts at class
	 * initialization, so price changes within two seconds of that are skipped.
	 */
	private static long                lastUpdateDT = System.currentTimeMillis();                // (milliseconds) time of the last pair-driven refresh, shared to throttle GUI updates
	private final ApiListener          _apiListener = new DefaultApiListener() {

		                                                @Override
		                                                public void updatePair(Pair newPair, Pair oldPair) {
			                                                // Example: with the last refresh at 10000 ms, an
			                                                // update at 11500 is dropped, and one at 12000
			                                                // refreshes and moves the mark to 12000.
			                                                if (SummaryView.this.isActivityVisiable()) {
				                                                if (null != _adapter) {
					                                                if (_adapter.hasItemWithPair(newPair)) {
						                                                final long now = System.currentTimeMillis();
						                                                if ((now - lastUpdateDT) >= 2000) {

							                                                // The mark moves on the listener's thread before the
							                                                // refresh is posted, so updates in the next two
							                                                // seconds are dropped even while that refresh is
							                                                // still waiting.
							                                                lastUpdateDT = now;
							                                                runOnUiThread(new Runnable() {

								                                                @Override
								                                                public void run() {
									                                                update();
								                                                }
							                                                });
						                                                }
					                                                }
				                                                }
			                                                }
		                                                }


		                                                @Override
		                                                public void newTrade(Trade newTrade) {
			                                                // New and deleted trades refresh even when the
			                                                // screen is hidden.
			                                                runOnUiThread(new Runnable() {

				                                                @Override
				                                                public void run() {
					                                                update();
				                                                }
			                                                });
		                                                }


		                                                @Override
		                                                public void updateTrade(Trade newTrade, Trade oldTrade) {
			                                                if (isActivityVisiable()) {
				                                                runOnUiThread(new Runnable() {

					                                                @Override
					                                                public void run() {
						                                                update();
					                                                }
				                                                });
			                                                }
		                                                }


		                                                @Override
		                                                public void deleteTrade(Trade trade) {
			                                                runOnUiThread(new Runnable() {

				                                                @Override
				                                                public void run() {
					                                                update();
				                                                }
			                                                });
		                                                }
	                                                };


	@Override
	protected ApiListener getApiListener() {
		return _apiListener;
	}


	@Override
	protected void onApiServiceConnected() {
		super.onApiServiceConnected();
		init();
	}


	/**
	 * calculate is called before the records are read, and each call builds a fresh adapter, so
	 * rows are never added to an earlier one; rows follow the order of the summary's collection.
	 */
	private void update() {
		final Summary summary = getService().getApi().getSummary();
		summary.calculate();

		_adapter = new SummaryAdapter();
		list.setAdapter(_adapter);

		final Collection<SummaryByPairSide> summaryByPairSide = summary.getSummary();
		for (SummaryByPairSide item : summaryByPairSide) {
			_adapter.add(this, item);
		}
		_adapter.notifyDataSetChanged();
	}


	/**
	 * Runs the first refresh, which needs getService and so waits for the service connection.
	 */
	private void init() {
		update();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, R.layout.simple_list_view, R.layout.custom_title, R.string.Summary);
		setHelpId(R.string.SummaryHelp);
		closableOnBranchClose = false;
		((TextView) findViewById(R.id.Header)).setText(R.string.SummaryByInstrument);
		list = (ListView) findViewById(R.id.SimpleListView);
		list.setOnItemClickListener(this);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Adapter over PairSummaryData rows; add only appends, so update follows it with
	 * notifyDataSetChanged.
	 */
	private static class SummaryAdapter extends AbstractDataListAdapter {

		void add(Context context, SummaryByPairSide trade) {
			_items.add(new PairSummaryData(context, trade));
		}
	}
}

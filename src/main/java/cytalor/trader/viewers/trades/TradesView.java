/*
 * Shows the account's open trades as a list, leaving out managed trades and trades with a forward
 * time. init fills a fresh TradeAdapter from the API's trade list, either once the API service
 * connects or on resume if it is already connected. After that, _apiListener keeps the rows in
 * step with pair and trade events. A tap or long press stores the row's trade as the service's
 * current trade. The gallery, the context menu and the screens the menu opens then work on that
 * stored trade.
 */
package cytalor.trader.viewers.trades;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.Trade;
import cytalor.api.interfaces.TradeList;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.cmn.AbstractDataListAdapter;
import cytalor.trader.viewers.order.EditSLOrderView;
import cytalor.trader.viewers.summary.SummaryView;
import cytalor.trader.viewers.trade.CloseTradeView;
import cytalor.trader.viewers.trade.HedgeTradeView;
import cytalor.trader.viewers.trade.TradeView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Enumeration;

public class TradesView extends AbstractActivityTrading implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private Button summaryBtn;

	private TradeAdapter _adapter;
	private ListView list;
	/**
	 * Each adapter change is posted through runOnUiThread, so the adapter and notifyDataSetChanged
	 * are always touched on the UI thread.
	 */
	private final ApiListener _apiListener = new DefaultApiListener() {

		public void updatePair(final Pair newPair, Pair oldPair) {
			// Pair updates are dropped while the screen is hidden or when no row uses that pair;
			// onResume rebuilds the whole list anyway.
			if (isActivityVisiable() && _adapter.hasItemWithPair(newPair)) {
				runOnUiThread(new Runnable() {
					public void run() {
						_adapter.update(newPair);
						_adapter.notifyDataSetChanged();
					}
				});
			}
		}

		public void newTrade(final Trade newTrade) {
			// Uses the same filter as init, so a trade added live matches what a full rebuild
			// would show.
			if (newTrade.isManagedTrade() || newTrade.getForwardTime() != null) {
				return;
			}
			runOnUiThread(new Runnable() {
				public void run() {
					_adapter.add(TradesView.this, newTrade);
					_adapter.notifyDataSetChanged();
				}
			});
		};

		public void updateTrade(final Trade newTrade, final Trade oldTrade) {
			// Only refreshes while visible; hidden changes are picked up by the rebuild in
			// onResume.
			if (isActivityVisiable()) {
				runOnUiThread(new Runnable() {
					public void run() {
						_adapter.update(newTrade.getID());
						_adapter.notifyDataSetChanged();
					}
				});
			}
		}

		// Removal, like insertion, is applied even while the screen is hidden, so the row set
		// stays correct between rebuilds.
		public void deleteTrade(final Trade trade) {
			runOnUiThread(new Runnable() {
				public void run() {
					_adapter.remove(trade.getID());
					_adapter.notifyDataSetChanged();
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
		// First fill of the list; this needs getService(), which is only usable once the service
		// has connected.
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Before the first connection this is skipped, and onApiServiceConnected does the fill
		// instead.
		if (isApiServiceConnected) {
			init();
		}
	}

	private void init() {
		// A new adapter on every call means repeated calls from onResume and onApiServiceConnected
		// never duplicate rows.
		_adapter = new TradeAdapter();
		list.setAdapter(_adapter);
		TradeList trades = getService().getApi().getTrades();
		Enumeration<?> enumeration = trades.getEnumeration();
		while (enumeration.hasMoreElements()) {
			Trade trade = (Trade) enumeration.nextElement();
			if (!trade.isManagedTrade() && trade.getForwardTime() == null) {
				_adapter.add(this, trade);
			}
		}
		_adapter.setInited();
		_adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, R.layout.simple_list_view,
				R.layout.custom_title, R.string.positions);
		setHelpId(R.string.PositionsHelp);
		closableOnBranchClose = false;
		TextView subtitle = (TextView) findViewById(R.id.Header);
		subtitle.setVisibility(View.GONE);
		summaryBtn = (Button) findViewById(R.id.BackBtn);
		summaryBtn.setVisibility(View.VISIBLE);
		summaryBtn.setText(R.string.Summary);
		summaryBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TradesView.this, SummaryView.class);
				startActivityForResult(intent, 0);
			}
		});

		// The list must be looked up here, because init calls list.setAdapter and needs it to
		// exist.
		list = (ListView) findViewById(R.id.SimpleListView);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);
		registerForContextMenu(list);
	}

	public void onItemClick(AdapterView<?> list, View view, int position, long id) {
		// The trade is stored on the service before the gallery starts, so the next screen can
		// read it from there.
		getService().setCurrentTrade(
				((TradeData) _adapter.getItem(position)).getTrade());
		Intent intent = new Intent();
		intent.setClass(this, TradesGalleryView.class);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		getMenuInflater().inflate(R.menu.positionsmenu, menu);
		// The hedge item is either removed or has its enabled state set from the current trade,
		// which onItemLongClick stored just before the menu opened.
		if (!isHedgeAllowed()) {
			menu.removeItem(R.id.Hedge_Position);
		} else {
			// This picks the item by its position, so it relies on the hedge item being fourth in
			// positionsmenu.
			menu.getItem(3).setEnabled(
					isHedgeEnabled(getService().getCurrentTrade()));
		}
		// Under either rule flag the close, stop and limit actions are removed from the menu
		// altogether.
		if (getService().getApi().getRules().isNFAProhibitClose()
				|| getService().getApi().getRules().isHideCondOrders()) {
			menu.removeItem(R.id.Close_Position);
			menu.removeItem(R.id.Stop_Order);
			menu.removeItem(R.id.Limit_Order);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case R.id.Detail_View:
			intent.setClass(this, TradeView.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.Stop_Order:
			// Order type 7 marks a stop order and 8 a limit order; OrderDataView treats 7 as the
			// stop case.
			getService().setCurOrderType(7);
			intent.setClass(this, EditSLOrderView.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.Limit_Order:
			getService().setCurOrderType(8);
			intent.setClass(this, EditSLOrderView.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.Hedge_Position:
			intent.setClass(this, HedgeTradeView.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.Close_Position:
			intent.setClass(this, CloseTradeView.class);
			startActivityForResult(intent, 0);
			break;
		default:
			// Ids not listed here go to the base class, and its return value is passed on.
			handled = super.onContextItemSelected(item);
			break;
		}
		return handled;
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning false leaves the long press unconsumed, so the context menu registered in
		// onCreate still opens, now with the current trade already set.
		getService().setCurrentTrade(
				((TradeData) _adapter.getItem(position)).getTrade());
		return false;
	}

	/**
	 * Wraps each trade in a TradeData row held in the inherited _items list.
	 */
	private static class TradeAdapter extends AbstractDataListAdapter {
		void add(Context context, Trade trade) {
			_items.add(new TradeData(context, trade));
		}
	}
}

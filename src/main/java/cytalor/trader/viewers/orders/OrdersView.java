/*
 * Activity listing the account's orders and keeping the list in step with API callbacks. Once the
 * service connects it fills the adapter from the order list, skipping predefined orders and orders
 * with a forward time, then reads the sort mode from shared preferences. Listener callbacks post
 * their adapter changes to the UI thread with runOnUiThread. Clicking or long-clicking a row
 * stores that order as the service's current order, which the detail screen, the context menu and
 * the edit screens then read. OrderData rows call getSortOrder whenever they are compared.
 */
package cytalor.trader.viewers.orders;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.Order;
import cytalor.api.interfaces.OrderList;
import cytalor.api.interfaces.Pair;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.cmn.AbstractDataListAdapter;
import cytalor.trader.viewers.create_order.EditEntryOrderView;
import cytalor.trader.viewers.order.EditSLOrderView;
import cytalor.trader.viewers.order.OrderView;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Enumeration;

public class OrdersView extends AbstractActivityTrading
implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
,SharedPreferences.OnSharedPreferenceChangeListener{

	/**
	 * Static, so the refresh throttle is shared by every instance of this activity; it starts at
	 * class-load time.
	 */
	private static long lastUpdateDT = System.currentTimeMillis();

	private OrderAdapter _adapter;

	private final ApiListener apiListener = new DefaultApiListener(){

		public void updatePair(final Pair newPair, Pair oldPair){
			// Skips the update when the screen is hidden or no row holds an order on this pair.
			if(!isActivityVisiable() || !_adapter.hasItemWithPair(newPair)) return;
			// Taken on the callback thread before posting. For example, with the last full refresh
			// at 0, updates at 0.5 s and 1.5 s only refresh rows, while one at 2.1 s also calls
			// notifyDataSetChanged and moves lastUpdateDT to 2.1 s.
			final long now = System.currentTimeMillis();
			runOnUiThread(new Runnable() {
				public void run() {
					_adapter.update(newPair);
					// refresh the whole list at most every 2 seconds
					if(now - lastUpdateDT >= 2000){
						_adapter.notifyDataSetChanged();
						lastUpdateDT = now;
					}
				}
			});
		}

		public void newOrder(final Order newOrder){
			// Applies the same filter as the initial load in onApiServiceConnected.
			if(isOrderPredefined(newOrder) || newOrder.getForwardTime() != null) return;
			runOnUiThread(new Runnable() {
				public void run() {
					_adapter.add(OrdersView.this, newOrder);
					_adapter.notifyDataSetChanged();
				}
			});
		}

		public void updateOrder(final Order newOrder, Order oldOrder){
			if(isOrderPredefined(newOrder)) return;
			// When the trade id has changed and the new order type is 8 or 7, the order is added
			// as a new row; in every other case the existing row with this id is refreshed.
			if((!newOrder.getTradeID().equals(oldOrder.getTradeID())) 
					&& (newOrder.getOrderType() == 8 
					|| newOrder.getOrderType() == 7))
				runOnUiThread(new Runnable() {
					public void run() {
						_adapter.add(OrdersView.this, newOrder);
						_adapter.notifyDataSetChanged();
					}
				});
			else
				runOnUiThread(new Runnable() {
					public void run() {
						_adapter.update(newOrder.getID());
					}
				});
		}

		public void deleteOrder(final Order order){
			runOnUiThread(new Runnable() {
				public void run() {
					_adapter.remove(order.getID());
					_adapter.notifyDataSetChanged();
				}
			});
		}

	};

	@Override
	protected ApiListener getApiListener(){
		return apiListener;
	}

	@Override
	protected void onApiServiceConnected(){
		super.onApiServiceConnected();
		OrderList orders = getService().getApi().getOrders();
		Enumeration<?> enumeration = orders.getEnumeration();
		while(enumeration.hasMoreElements()){
			Order o = (Order) enumeration.nextElement();
			if(isOrderPredefined(o)) continue;
			// Locks the order while its forward time is checked and the row is added.
			synchronized(o){
				if(o.getForwardTime() == null)
					_adapter.add(this, o);
			}
		}
		_adapter.setInited();
		// The listener is registered before the current value is read, so any later change to the
		// sort key reaches onSharedPreferenceChanged.
		getSharedPreferences(getSharedPrefKey(), Context.MODE_PRIVATE).
			registerOnSharedPreferenceChangeListener(this);
		// A missing key gives mode 0, proximity order; the notifyDataSetChanged below redraws the
		// list with the mode just read.
		sort = getSharedPreferences(getSharedPrefKey(), Context.MODE_PRIVATE).
		getInt("_sortOrders", 0);
		_adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		onCreate(savedInstanceState, R.layout.simple_list_view, R.layout.custom_title, R.string.orders);
		closableOnBranchClose = false;
		ListView list = (ListView) findViewById(R.id.SimpleListView);
		((TextView)findViewById(R.id.Header)).setVisibility(View.GONE);
		setHelpId(R.string.OrdersHelp);
		_adapter = new OrderAdapter();
		list.setAdapter(_adapter);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);
		registerForContextMenu(list);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, 
			int position, long id) {
		// Returns false so the long click is not consumed and the context menu registered in
		// onCreate opens, working on the order stored here.
		getService().setCurrentOrder(_adapter.getItem(position).getOrder());
		return false;
	}

	public void onItemClick(AdapterView<?> list, View view, int position,
			long id) {
		getService().setCurrentOrder(_adapter.getItem(position).getOrder());
		Intent intent = new Intent();
		intent.setClass(this, OrderView.class);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Volatile, so a value written by onSharedPreferenceChanged is seen by any thread that reads
	 * it through getSortOrder.
	 */
	private volatile int sort = 0;

	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		if(key.equals("_sortOrders")){
			sort = sharedPreferences.getInt(key, 0);
			_adapter.notifyDataSetChanged();
		}
	}

	public int getSortOrder(){return sort;}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.ordersmenu, menu);
		// Menu items are addressed by position: item 0 is enabled by isOrderEditable and item 1 by
		// isOrderRemovable, both checked on the order stored by the preceding long click.
		menu.getItem(0).setEnabled(isOrderEditable(getService().getCurrentOrder()));
		menu.getItem(1).setEnabled(isOrderRemovable(getService().getCurrentOrder()));
	}

	public boolean onContextItemSelected(MenuItem item){
		boolean res = true;
		switch(item.getItemId()){
			case R.id.Modify: {
				Order _order = getService().getCurrentOrder();
				// Types 3 and 2 open the entry-order editor and types 8 and 7 open the stop/limit
				// editor; for any other type nothing opens, yet res stays true.
				if(_order.getOrderType() == 3 
						|| _order.getOrderType() == 2){
					Intent intent = new Intent();
					intent.setClass(this, EditEntryOrderView.class);
					startActivityForResult(intent, 0);
				}
				else if(_order.getOrderType() == 8
						|| _order.getOrderType() == 7){
					getService().setCurrentTrade(null); // the editor takes the chosen order, not a trade seen before
					getService().setCurOrderType(_order.getOrderType());
					Intent intent = new Intent();
					intent.setClass(this, EditSLOrderView.class);
					startActivityForResult(intent, 0);
				}
			}break;
			// Shows dialog id 100; res stays true, so the selection counts as handled.
			case R.id.Remove: showDialog(100); break;
			default: res = super.onContextItemSelected(item);
		}
		return res;
	}

	private static class OrderAdapter extends AbstractDataListAdapter<OrderData>{

		/**
		 * Wraps each order in a new OrderData, with no check for an id already in the list.
		 */
		void add(Context context, Order order){
			this._items.add(new OrderData(context, order));
		}
	}

	
}

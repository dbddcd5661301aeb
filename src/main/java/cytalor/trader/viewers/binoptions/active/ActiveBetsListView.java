/*
 * Lists the active binary options and opens the details gallery for a tapped one. When the API
 * service connects, it wraps every option in an ActiveBetData. It also starts a one-second timer
 * that, while the activity is visible, runs update() for every item on the UI thread. The API
 * listener adds options whose status becomes 1 and removes those whose status becomes 3.
 * onDestroy() stops the refresh timer and every item's countdown timer.
 */
package cytalor.trader.viewers.binoptions.active;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.BinaryOption;
import cytalor.api.interfaces.BinaryOptionList;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.cmn.AbstractDataListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

public class ActiveBetsListView extends AbstractActivityTrading implements AdapterView.OnItemClickListener{
	private BinOptionAdapter _adapter;
	private Timer _timer;
	
	private final ApiListener apiListener = new DefaultApiListener(){
		@Override
		public void updateBinaryOption(final BinaryOption newBinOption, 	BinaryOption oldBinOption) {
			// Status changes are ignored until onCreate() has created the adapter.
			if (_adapter != null && newBinOption.getStatus() != oldBinOption.getStatus()){
				// The adapter is changed and notified on the UI thread, since this callback may come from
				// another thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// status 1: opened, status 3: closed
						if (newBinOption.getStatus() == 1) {
							_adapter.add(ActiveBetsListView.this, newBinOption);
						} else if (newBinOption.getStatus() == 3) {
							_adapter.remove(newBinOption.getID());
						}
						_adapter.notifyDataSetChanged();
					}
				});
			}
		}
	};
	
	@Override
	protected ApiListener getApiListener() {
		return apiListener;
	}
	
	private static class BinOptionAdapter extends AbstractDataListAdapter<ActiveBetData>{
		void add(AbstractActivityTrading context, BinaryOption bo){
			_items.add(new ActiveBetData(context, bo));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, R.layout.simple_list_view, R.layout.custom_title, R.string.BinaryOptions);
		closableOnBranchClose = false;
		ListView list = (ListView) findViewById(R.id.SimpleListView);
		((TextView) findViewById(R.id.Header)).setText(R.string.ActiveBets);
		setHelpId(R.string.ActiveBetsHelp);
		_adapter = new BinOptionAdapter();
		list.setAdapter(_adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Before the service connects, the adapter has not been filled, so there is nothing to
		// refresh.
		if (isApiServiceConnected) {
			_adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		if (_timer != null) {
			_timer.cancel();
		}
		for (int i = 0; i < _adapter.getCount(); i++) {
			_adapter.getItem(i).onDestroy();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onApiServiceConnected() {
		super.onApiServiceConnected();
		BinaryOptionList options = getService().getApi().getBinaryOptions();
		for (Enumeration<?> en = options.getEnumeration(); en.hasMoreElements();) {
			BinaryOption value = (BinaryOption) en.nextElement();
			synchronized (value) {
				_adapter.add(this, value);
			}
		}
		_adapter.setInited();
		_adapter.notifyDataSetChanged();
		Timer t = new Timer();
		_timer = t;
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				if (isActivityVisiable()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Every item is updated, and updateView() skips those whose row is not
							// currently showing them.
							for (int i = 0; i < _adapter.getCount(); i++) {
								((ActiveBetData) _adapter.getItem(i)).update();
							}
						}
					});
				}				
			}
		}, 1000, 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id) {
		// The chosen option is passed through the service, where the gallery reads it as current
		// to select its starting page.
		getService().setCurrentBinaryOption(_adapter.getItem(position).getOption());
		Intent intent = new Intent();
		intent.setClass(ActiveBetsListView.this, ActiveBetsGalleryView.class);
		startActivityForResult(intent, 0);
	}
}

/*
 * Lists expired bets in a scrolling list. When the API service connects, it loads up to 100
 * history entries. While the activity runs, each option the API reports as deleted is appended,
 * and plain updates are ignored. Tapping a row stores that option as the service's current one and
 * opens the gallery, which scrolls to it.
 */
package cytalor.trader.viewers.binoptions.expired;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.exceptions.ApiException;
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

public class ExpiredBetsListView extends AbstractActivityTrading implements AdapterView.OnItemClickListener {
	private BinOptionAdapter _adapter;

	private final ApiListener apiListener = new DefaultApiListener() {
		@Override
		public void updateBinaryOption(final BinaryOption newBinOption, final BinaryOption oldBinOption) {
		}
		
		@Override
		public void deleteBinaryOption(final BinaryOption binOption) {
			// Both the adapter change and its notification are posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_adapter.add(ExpiredBetsListView.this, binOption);
					_adapter.notifyDataSetChanged();
				}
			});
		}
	};
	
	@Override
	protected ApiListener getApiListener() {
		return apiListener;
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, R.layout.simple_list_view, R.layout.custom_title, R.string.Bets);
		closableOnBranchClose = false;
		
		ListView list = (ListView)findViewById(R.id.SimpleListView);

		TextView title = (TextView)findViewById(R.id.Header);
		title.setText(R.string.ExpiredBets);
		
		setHelpId(R.string.ExpiredBetsHelp);
		_adapter = new BinOptionAdapter();
		list.setAdapter(_adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	protected void onApiServiceConnected() {
		super.onApiServiceConnected();
		try {
			// An ApiException from the history call goes to showException and skips setInited and
			// the notification.
			BinaryOptionList hist = getService().getApi().getBinaryOptionsHistory(null, 100);
			Enumeration<?> option_i = hist.getEnumeration();
	        while(option_i.hasMoreElements()) {
	            BinaryOption o = (BinaryOption)option_i.nextElement();
	            _adapter.add(this, o);
	        }
			
	        _adapter.setInited();
			_adapter.notifyDataSetChanged();
		} catch (ApiException e) {
			showException(e);
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> list, View view, int position, long id) {
		// The position indexes adapter items directly. The gallery reads this current option in
		// its own onApiServiceConnected to choose the page it shows.
		getService().setCurrentBinaryOption(((ExpiredBetData)_adapter.getItem(position)).getOption());
		Intent intent = new Intent();
		intent.setClass(this, ExpiredBetsGalleryView.class);
		startActivityForResult(intent, 0);
	}

	private static class BinOptionAdapter extends AbstractDataListAdapter {
	    void add(final AbstractActivityTrading context, final BinaryOption bo) {
			 _items.add(new ExpiredBetData(context, bo));
		}
	}
}

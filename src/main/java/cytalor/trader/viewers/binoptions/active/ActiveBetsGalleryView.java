/*
 * Shows the active binary options as swipeable detail pages, opening on the option the service
 * holds as current. Once the API service connects, it wraps every option in an ActiveBetData and
 * selects the current one. It then starts a one-second timer that refreshes only the selected page
 * on the UI thread while the activity is visible. The API listener adds newly opened options,
 * removes closed ones and finishes the screen when the option on screen closes. onDestroy() stops
 * this timer and every item's countdown timer.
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
import android.widget.Button;
import android.widget.Gallery;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

public class ActiveBetsGalleryView extends AbstractActivityTrading {
	private BinOptionAdapter _adapter;
	private Gallery gallery;
	int selected;
	private String selectedOptionId = "";
	private Timer _timer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, R.layout.base_gallery_layout, R.layout.custom_title, R.string.bet_details);
		setHelpId(R.string.ActiveBetDetailsHelp);
		Button backButton = (Button)findViewById(R.id.BackBtn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setText(R.string.Bets);
		// Returns to the list and finishes, so this screen does not stay on the back stack.
		backButton.setOnClickListener(new View.OnClickListener() {//add listener to the Back button
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(cytalor.trader.viewers.binoptions.active.ActiveBetsGalleryView.this, ActiveBetsListView.class);
				startActivity(intent);
				finish();
			}
		});
					
		_adapter = new BinOptionAdapter();
		gallery = (Gallery) findViewById(R.id.Gallery);
		gallery.setHorizontalFadingEdgeEnabled(false);
		// With fling callbacks off, selection events fire only when a fling settles, so
		// selectedOptionId follows the page that ends up shown.
		gallery.setCallbackDuringFling(false);
		gallery.setSpacing(10);
		gallery.setAdapter(_adapter);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Kept so the API listener can tell whether an option being closed is the one on
				// screen.
				selectedOptionId = ((ActiveBetData)_adapter.getItem(position)).getID();
				selected = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
    
	@Override
	protected void onApiServiceConnected() {
		super.onApiServiceConnected();
        BinaryOptionList options = getService().getApi().getBinaryOptions();
		for (Enumeration<?> en = options.getEnumeration(); en.hasMoreElements();) {
			BinaryOption value = (BinaryOption) en.nextElement();
			// Each option is locked while the ActiveBetData constructor reads its fields.
			synchronized (value) {
				_adapter.add(this, value);
			}
		}
		_adapter.setInited();
		_adapter.notifyDataSetChanged();
		// The current option is set by ActiveBetsListView just before it opens this screen.
		selected = _adapter.getItemIndex(getService().getCurrentBinaryOption().getID());
		gallery.setSelection(selected, true);
		Timer t = new Timer();
		_timer = t;
		// Only the selected page is refreshed, since it is the one on screen.
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				if (isActivityVisiable()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int pos = gallery.getSelectedItemPosition();
							ActiveBetData item = (ActiveBetData) _adapter.getItem(pos);
							item.update();
						}
					});
				}				
			}
		}, 1000, 1000);
    }
	
	private final ApiListener apiListener = new DefaultApiListener(){
		@Override
		public void updateBinaryOption(final BinaryOption newBinOption, 	BinaryOption oldBinOption) {
			if (newBinOption.getStatus() != oldBinOption.getStatus()){
				// status 1: opened, status 3: closed
				if (newBinOption.getStatus() == 1) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_adapter.add(ActiveBetsGalleryView.this, newBinOption);
							_adapter.notifyDataSetChanged();
						}
					});
				} else if (newBinOption.getStatus() == 3) {
					// Closing the option on screen ends this activity instead of removing its
					// page; other changes reach the adapter through runOnUiThread.
					if (selectedOptionId.equals(newBinOption.getID())) {
						finish();
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_adapter.remove(newBinOption.getID());
								_adapter.notifyDataSetChanged();
							}
						});
					}
				}
			}
		}
	};
	
	@Override
	protected ApiListener getApiListener() {
		return apiListener;
	}
	
	@Override
	public void onDestroy() {
		if (_timer != null) {
			_timer.cancel();
		}
		// Each item's countdown timer is cancelled too; without this, its tasks would keep running
		// after the screen is gone.
		for (int i = 0; i < _adapter.getCount(); i++) {
			_adapter.getItem(i).onDestroy();
		}
		super.onDestroy();
	}
	
	
	/**
	 * Each added option is wrapped in a new ActiveBetData, which starts its own countdown timer at
	 * once.
	 */
	private static class BinOptionAdapter extends AbstractDataListAdapter<ActiveBetData>{
		void add(AbstractActivityTrading context, BinaryOption bo){
			_items.add(new ActiveBetData(context, bo));
		}
	}

	public String getSelectedOptionId() {
		return selectedOptionId;
	}
}

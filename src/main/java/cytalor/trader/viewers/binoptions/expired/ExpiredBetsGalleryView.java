/*
 * Shows expired bets as pages of a horizontal gallery, opened from the list of expired bets. When
 * the API service connects, it loads up to 50 history entries into the adapter and scrolls to the
 * option the service marks as current. Later updates that report status 3 are appended as new
 * pages. The back button starts the list activity and finishes this one.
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
import android.widget.Button;
import android.widget.Gallery;

import java.util.Enumeration;

public class ExpiredBetsGalleryView extends AbstractActivityTrading {
	private BinOptionAdapter _adapter;
	private Gallery gallery;

	private final ApiListener apiListener = new DefaultApiListener() {
		@Override
		public void updateBinaryOption(final BinaryOption newBinOption, final BinaryOption oldBinOption) {
			// Only options with status 3 are appended. The adapter is changed and notified on the
			// UI thread.
			if (newBinOption.getStatus() == 3)
	    	{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_adapter.add(ExpiredBetsGalleryView.this, newBinOption);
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
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Passes the content layout, the title layout and the title text to the base class;
        // BackBtn and Gallery are looked up only after this call.
        onCreate(savedInstanceState, R.layout.base_gallery_layout, R.layout.custom_title, R.string.bet_details);
		
		setHelpId(R.string.ExpiredBetDetailsHelp);

        Button backButton = (Button)findViewById(R.id.BackBtn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setText(R.string.Bets);
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(ExpiredBetsGalleryView.this, ExpiredBetsListView.class);
				startActivity(intent);
				// Finishing means this gallery does not stay in the back stack under the newly
				// started list.
				finish();
			}
		});
		
		_adapter = new BinOptionAdapter();
		gallery = (Gallery) findViewById(R.id.Gallery);
		gallery.setHorizontalFadingEdgeEnabled(false);
		// Selection callbacks wait until a fling has settled instead of firing while it moves.
		gallery.setCallbackDuringFling(false);
		gallery.setSpacing(10);
		gallery.setAdapter(_adapter);
	}
	
	@Override
	protected void onApiServiceConnected() {
		super.onApiServiceConnected();
		
		BinaryOptionList options = null;;
		// Any failure leaves options null, and an API error is shown. The adapter is still marked
		// inited and the selection below still runs.
		try {
			options = getService().getApi().getBinaryOptionsHistory(null, 50);
		} catch (Exception e) {
			if (e instanceof ApiException) {
				showException((ApiException) e);
			}
		}
		if (options != null) {
			Enumeration<?> option_i = options.getEnumeration();
			while (option_i.hasMoreElements()) {
				BinaryOption o = (BinaryOption)option_i.nextElement();
				// Holds the option's monitor while ExpiredBetData reads its fields, which excludes
				// other code synchronized on the same object.
				synchronized (o) {
					_adapter.add(this, o);
				}
			}
		}
		_adapter.setInited();
		_adapter.notifyDataSetChanged();
		// Selects the page whose ID matches the option stored by the list view's click handler;
		// true animates the change.
		gallery.setSelection(_adapter.getItemIndex(getService().getCurrentBinaryOption().getID()), true);
	}

	private static class BinOptionAdapter extends AbstractDataListAdapter {
	    /**
	     * Wraps the option without checking whether an item with the same ID is already there.
	     */
	    void add(final AbstractActivityTrading context, final BinaryOption bo) {
			 _items.add(new ExpiredBetData(context, bo));
		}
	}
}

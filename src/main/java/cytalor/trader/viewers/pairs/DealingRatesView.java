/*
 * Activity listing the active trading pairs with live rates, kept current from API callbacks. When
 * the service connects it shows the binary-options button if the rules allow it, fills the adapter
 * from the pair list while holding that list's lock, and may start pair processing. Listener
 * callbacks post their adapter changes to the UI thread with runOnUiThread, and onResume refreshes
 * every row again. The button opens the binary-options rates screen.
 */
package cytalor.trader.viewers.pairs;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.PairList;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityWithCreateOrder;
import cytalor.trader.viewers.binoptions.rates.BinOptionsRatesView;
import cytalor.trader.viewers.cmn.AbstractDataListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;

import java.util.Enumeration;

public class DealingRatesView extends AbstractActivityWithCreateOrder{

    private PairAdapter         _adapter;

    private final ApiListener apiListener = new DefaultApiListener(){
        
        public void newPair(final Pair newPair){
            // The add is posted even while the screen is hidden, so the list stays complete;
            // PairAdapter.add ignores the pair if it is inactive.
            runOnUiThread(new Runnable() {
                public void run() {
                    _adapter.add(DealingRatesView.this, newPair);
                }
            });
            // Redraws only when the screen is visible and the pair is active.
            if(!isActivityVisiable() || !newPair.getActive()) return;
            runOnUiThread(new Runnable() {
                public void run() {                    
                    _adapter.notifyDataSetChanged();
                }
            });            
        }

        public void deletePair(final Pair oldPair){
            // Removal is posted whether or not the screen is visible; only the redraw below
            // depends on visibility.
            runOnUiThread(new Runnable() {
                public void run() {
                    _adapter.remove(oldPair.getID());
                }
            });
            if(!isActivityVisiable()) return;
            runOnUiThread(new Runnable() {
                public void run() {                    
                    _adapter.notifyDataSetChanged();
                }
            });                        
        }
        
        public void updatePair(final Pair newPair, Pair oldPair){
            // Updates made while the screen is hidden are skipped; onResume later refreshes every
            // pair to catch up.
            if(!isActivityVisiable() || !newPair.getActive()) return;
            runOnUiThread(new Runnable() {
                public void run() {                    
                    _adapter.update(newPair);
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
		// The button starts hidden in onCreate and is shown only here.
		if(getService().getApi().getRules().binaryOptionsEnabled())
			binaryRatesButton.setVisibility(View.VISIBLE);
		final PairList pairs = getService().getApi().getPairs();
		// The lock on the pair list is held across the whole enumeration and setInited.
		synchronized(pairs){
			Enumeration<Pair> enumeration = pairs.getEnumeration();
			while(enumeration.hasMoreElements()){
                Pair p = enumeration.nextElement();
                if(p.getActive()) _adapter.add(this, p);
            }
			_adapter.setInited();
		}
		_adapter.notifyDataSetChanged();
		// Pair processing is started only when the API status is 1.
		if(getService().getApi().getStatus() == 1)
			getService().startProcessPairs();
	}
	
    /**
     * Assigned in onCreate, so onCreate must run before onApiServiceConnected uses it.
     */
    Button binaryRatesButton;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        onCreate(savedInstanceState, R.layout.rates_list_view, R.layout.custom_title, R.string.rates);
        closableOnBranchClose = false;
        
        Animation slide = AnimationUtils.loadAnimation(this, R.anim.slide_right);
        ListView data = (ListView) findViewById(R.id.SimpleListView);
        data.startAnimation(slide);
        
        setHelpId(R.string.DealingRatesHelp);
        
        _adapter = new PairAdapter();
        data.setAdapter(_adapter);
        // The layout's BackBtn is relabelled and reused as the binary-options button.
        binaryRatesButton = (Button) findViewById(R.id.BackBtn);
        binaryRatesButton.setText(R.string.Binary);
        binaryRatesButton.setVisibility(View.GONE);
        binaryRatesButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DealingRatesView.this, BinOptionsRatesView.class);
				startActivityForResult(intent, 0);				
			}
        });
    }

    public void setValidByInterval(final String pairId, boolean isValid){
        // The index is looked up on the calling thread and then used on the UI thread; -1 means no
        // row holds this pair, and nothing is posted.
        final int index = _adapter.getItemIndex(pairId);
        if(index == -1) return;
        runOnUiThread(new Runnable() {
            public void run() {
                PairData pd = (PairData) _adapter.getItem(index);
                pd.update();
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Redraws at once, and when the service is already connected refreshes every pair,
        // including updates updatePair skipped while the screen was hidden.
        runOnUiThread(new Runnable() {
			public void run() {
				_adapter.notifyDataSetChanged();
				if(isApiServiceConnected){
		            Enumeration<Pair> en = getService().getApi().getPairs().getEnumeration();
		            while(en.hasMoreElements())
		                _adapter.update(en.nextElement());				
				}
			}
        });
    }

    /**
     * Builds each row from the rate layout; only active pairs get a row, whether added at load or
     * from newPair.
     */
    private static class PairAdapter extends AbstractDataListAdapter{
    	
	    public void add(DealingRatesView context, Pair pair){
	        if(pair.getActive())
	            _items.add(new PairData(context, pair, R.layout.rate));
	    }
    }    
}

/*
 * Activity for one pair's details, with a small chart that switches between a tick line chart and
 * candle bar charts for several intervals. When the service connects it builds the detail data for
 * the service's current pair, loads up to 30 ticks in a background call and shows a tab for each
 * interval the server offers. Pair updates refresh the details and append to the tick series.
 * Clicking a tab swaps which chart view sits in the layout and, for a candle tab, stores that
 * interval on the service and loads up to 30 candles.
 */
package cytalor.trader.viewers.pairs;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.exceptions.ApiException;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.CandleList;
import cytalor.api.interfaces.ChartInterval;
import cytalor.api.interfaces.ChartIntervalList;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.TickList;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivity;
import cytalor.trader.viewers.AbstractActivityWithCreateOrder;
import cytalor.trader.viewers.charts.data.ChartCandleList;
import cytalor.trader.viewers.charts.viewers.SmallBarChartView;
import cytalor.trader.viewers.charts.viewers.SmallLineChartView;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Enumeration;

public class DetailDealingRatesView extends AbstractActivityWithCreateOrder implements View.OnClickListener{

    /**
     * Null until the service connects; the listener returns early while it is null.
     */
    private DetailPairData      _pair;
    
    TextView  glass;
    private RelativeLayout _chartLayout;
    private SmallLineChartView _lineChartView = null;
    private SmallBarChartView _barChartView = null;
    /**
     * Stays null until the tick history returns at least one tick; it is locked while updates add
     * to it.
     */
    private ChartCandleList _chartCandleList = null;
    
    private static final int MAX_TICK_COUNT = 30;
    private static final int MAX_BAR_COUNT = 30;
    TextView _curTab;
    TextView _ticksTab, _5minTab, _30minTab, _1hourTab, _1dayTab;
    /**
     * An interval stays null when the server does not offer that duration; makeChartTabs makes a
     * tab visible only when its interval is found.
     */
    ChartInterval _5min, _30min, _1hour, _1day;
    private ChartIntervalList chartIntervals;

    protected final ApiListener apiListener = new DefaultApiListener(){
        
        public void updatePair(final Pair newPair, Pair oldPair){
        	
            // Ignores updates while the details are not built, the screen is hidden, or the pair
            // is a different one.
            if(_pair == null || !isActivityVisiable() || !newPair.getID().equals(_pair.getId())) return;
            runOnUiThread(new Runnable() {
                public void run() {                    
            		if(_pair.updateOnPair(newPair))
        				_pair.update();
                }
            });
            if( _chartCandleList != null) {
            	synchronized(_chartCandleList){
            		// The line chart gets the list again only when addItem returns true and the
            		// ticks tab is current, so tick data never goes to a bar chart.
            		if( _chartCandleList.addItem(newPair) && _curTab == _ticksTab)
            			_lineChartView.setCandleList(_chartCandleList);
            	}
            }
        }
    };
    
    
	
	@Override
	protected void onApiServiceConnected(){		
		super.onApiServiceConnected();
		// Must come before getTickData, which reads the pair id; both chart views must also exist
		// before the loader sets the line chart's data.
		_pair = new DetailPairData(this, getService().getCurrentPair());        
        _lineChartView = new SmallLineChartView(this);
        _barChartView = new SmallBarChartView(this);
        // The line chart is added first to match the ticks tab, which onCreate makes current.
        _chartLayout.addView(_lineChartView);
        getTickData();
        makeChartTabs();
	}
	
	// shows the tabs of the chart intervals (in minutes) the server provides
	private void makeChartTabs(){
		chartIntervals = getService().getApi().getChartIntervals();
		synchronized (chartIntervals) {
			Enumeration<ChartInterval> enumeration = chartIntervals.getEnumeration();
			while(enumeration.hasMoreElements()){
				ChartInterval ci = enumeration.nextElement();
				// Separate checks map the durations 5, 30, 60 and 1440 to their tabs; an interval
				// with duration 60, for example, fills _1hour and shows the 1-hour tab, and any
				// other duration is ignored.
				if(ci.getDuration() == 5){
					_5min = ci;
					_5minTab.setVisibility(View.VISIBLE);
				}
				if(ci.getDuration() == 30){
					_30min = ci;
					_30minTab.setVisibility(View.VISIBLE);
				}
				if(ci.getDuration() == 60){
					_1hour = ci;
					_1hourTab.setVisibility(View.VISIBLE);
				}
				if(ci.getDuration() == 1440){
					_1day = ci;
					_1dayTab.setVisibility(View.VISIBLE);
				}
					
			}
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState){
      	onCreate(savedInstanceState, R.layout.rate_detail, R.layout.custom_title, R.string.Instrument_Details);
      	
      	Animation slide = AnimationUtils.loadAnimation(this, R.anim.slide_left);
        LinearLayout data = (LinearLayout) findViewById(R.id.Data);
        data.startAnimation(slide);
        
        setHelpId(R.string.InstrumentDetailsHelp);
      	
        _chartLayout = (RelativeLayout) findViewById(R.id.ChartLayout);
               
        
        _ticksTab = (TextView)findViewById(R.id.Ticks);
        _5minTab = (TextView)findViewById(R.id._5min);
        _30minTab = (TextView)findViewById(R.id._30min);
        _1hourTab = (TextView)findViewById(R.id._1hour);
        _1dayTab = (TextView)findViewById(R.id._1day);
        
        _ticksTab.setOnClickListener(this);
        _5minTab.setOnClickListener(this);
        _30minTab.setOnClickListener(this);
        _1hourTab.setOnClickListener(this);
        _1dayTab.setOnClickListener(this);
        
        // The ticks tab starts as current, matching the line chart added once the service
        // connects.
        _curTab = _ticksTab;
        
    }
    
    
    @Override
    protected ApiListener getApiListener(){
        return apiListener;
    }
    
    public String getPairId(){
    	// Valid only after the service connects, since _pair is set in onApiServiceConnected.
    	return _pair.getId();
    }
    
    void getTickData()
    {
    	ShowProgressDialog(getString(R.string.Retrieving_data));
    	callMethodInThread(null, new Methods(){
    		public String method () {
    			TickList tickList;
    			try {
    				// Asks for at most 30 ticks, with both range arguments null; an empty result
    				// leaves _chartCandleList null, so later pair updates add no ticks.
    				tickList = getService().getApi().getTickHistory(_pair.getId(), MAX_TICK_COUNT, null, null);
    				if(tickList.getCount() > 0) {
    					_chartCandleList = new ChartCandleList(tickList);
    					_lineChartView.setCandleList(_chartCandleList);
    				}
    			} catch (ApiException e) {
    				// On an ApiException, dialog 105 is shown on the UI thread.
    				runOnUiThread(new Runnable(){
    					public void run(){
    						showDialog(105);
    					}
    				});
    			}
    			return null;
    		}    		
    	});
    }
    
    void getCandleData()
    {
    	ShowProgressDialog(getResources().getString(R.string.Retrieving_Data));
    	callMethodInThread(null, new AbstractActivity.Methods() {
			@Override
			public String method() throws ApiException {
				// Uses the interval that onClick stores on the service just before calling this,
				// and builds the bar data with the service's current pair.
				CandleList cList = 
	    		getService().getApi().getCandleHistory(_pair.getId(), getService().getCurrChartInterval().getID(), 
	    				MAX_BAR_COUNT, null, null);
	    		if(cList.getCount()>0)
	    			_barChartView.setCandleList(new ChartCandleList(cList, getService().getCurrentPair()));
	    		return null;
			}
    		});
    }
	
	
	  @Override
	    public void onClick(View v){
		  // Clicking the tab that is already current does nothing.
		  if(_curTab  != v) {
			  _curTab.setBackgroundDrawable(null);
			  // Removes the view of the old tab and adds the view for the new one; for example,
			  // ticks to 1 hour removes the line chart and adds the bar chart, while 1 hour to 1
			  // day removes and re-adds the same bar chart before loading 1-day candles.
			  if (_curTab == _ticksTab)
				  _chartLayout.removeView(_lineChartView);
			  else
				  _chartLayout.removeView(_barChartView);
			  if( v.equals(_ticksTab))
				  _chartLayout.addView(_lineChartView);
			  else 
				  _chartLayout.addView(_barChartView);
			  
			  // The ticks tab loads no data here; the line chart keeps its tick list, which pair
			  // updates extend.
			  if(v.equals(_5minTab)) {
				  getService().setCurrentChartInterval(_5min);
				  getCandleData();
			  }
			  if(v.equals(_30minTab)) {
				  getService().setCurrentChartInterval(_30min);
				  getCandleData();
			  }
			  if(v.equals(_1hourTab)) {
				  getService().setCurrentChartInterval(_1hour);
				  getCandleData();
			  }
			  if(v.equals(_1dayTab)) {
				  getService().setCurrentChartInterval(_1day);
				  getCandleData();
			  }
			  // The new tab becomes current and gets the highlight background, which was cleared
			  // from the old tab above.
			  _curTab = (TextView) v;
			  _curTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.half_btn_bg));
		  }
	    }
	
}

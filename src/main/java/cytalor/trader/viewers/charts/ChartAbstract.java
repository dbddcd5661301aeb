/*
 * Base for the chart screens. onCreate inflates the charts layout, adds the view from
 * createChartView and shows a wait dialog. Once the API service connects, it shows the current
 * pair's name, then calls fillChartName and retrieveChartData.
 */
package cytalor.trader.viewers.charts;

import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityWithCreateOrder;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

abstract class ChartAbstract  extends AbstractActivityWithCreateOrder {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, R.layout.charts, R.layout.custom_title, R.string.charts);
		
		LinearLayout linearLayout = ((LinearLayout)findViewById(R.id.LinearLayout));
		linearLayout.addView(createChartView());
		ShowProgressDialog(getResources().getString(R.string.Retrieving_data_wait_please));
	}

	protected abstract View createChartView();

	protected abstract void fillChartName();

	protected abstract void retrieveChartData();
	
	@Override
	protected void onApiServiceConnected() {
		super.onApiServiceConnected();
		
		((TextView) findViewById(R.id.PairName)).setText(getService().getCurrentPair().getName());
		fillChartName();
		retrieveChartData();
	}
	
	/**
	 * Reads the service's shared current pair on each call, so it reflects whatever the menu or
	 * setup screen last stored.
	 */
	String getCurrPairID(){
		return getService().getCurrentPair().getID(); 
	}


}

/*
 * Tick line chart screen. It loads up to MAX_TICK_COUNT ticks for the current pair on a worker
 * thread into a ChartCandleList drawn by a LineChartView. Its API listener then adds each later
 * update for that same pair to the list, redrawing when addItem reports a change. The loader and
 * the listener share _chartCandleList, and the listener locks on it.
 */
package cytalor.trader.viewers.charts;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.exceptions.ApiException;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.TickList;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivity;
import cytalor.trader.viewers.charts.data.ChartCandleList;
import cytalor.trader.viewers.charts.viewers.LineChartView;

import android.view.View;
import android.widget.TextView;

public class ChartLine extends ChartAbstract {

	private final static int MAX_TICK_COUNT = 100;

	private LineChartView _chartView = null;
	private ChartCandleList _chartCandleList = null;
	
	
	@Override
	protected View createChartView() {
		_chartView = new LineChartView(this);
		return _chartView;
	}

	@Override
	protected ApiListener getApiListener() {
		return apiListener;
	}

	/**
	 * Updates for other pairs are dropped. So is any update that arrives before the tick history
	 * has loaded, while _chartCandleList is still null.
	 */
	private final ApiListener apiListener=	new DefaultApiListener(){
		@Override
		public void updatePair(Pair newPair, Pair oldPair) {
			if( !newPair.getID().equals(getCurrPairID())
					|| 	_chartCandleList  ==  null)
				return ;
			// Serializes concurrent updates so that each addItem and its redraw happen together.
			synchronized(_chartCandleList) {
				if ( _chartCandleList.addItem(newPair) )
					_chartView.setCandleList(_chartCandleList);
			}
		}
	};
	
	@Override
	protected void fillChartName() {
		((TextView) findViewById(R.id.GraphicksInfo)).setText(getResources().getString(R.string.Tick));
	}

	@Override
	protected void retrieveChartData() {
		callMethodInThread(null, new AbstractActivity.Methods() {
			@Override
			public String method() throws ApiException {
				TickList tickList = getService().getApi().getTickHistory(getCurrPairID(), MAX_TICK_COUNT, null, null);
				// Assigning the field here is what lets the listener start adding updates; until
				// this point they are ignored.
				_chartCandleList  = new ChartCandleList(tickList);
				_chartView.setCandleList(_chartCandleList);
				return null;
			}
		});
	}
}

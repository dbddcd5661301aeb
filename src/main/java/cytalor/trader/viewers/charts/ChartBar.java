/*
 * Bar chart screen. It requests up to MAX_BAR_COUNT candles for the service's current pair and
 * chart interval on a worker thread through callMethodInThread, then hands them to a BarChartView.
 * getApiListener returns null, so nothing in this class updates the candles after that single
 * load.
 */
package cytalor.trader.viewers.charts;

import cytalor.api.exceptions.ApiException;
import cytalor.api.interfaces.ApiListener;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivity;
import cytalor.trader.viewers.charts.data.ChartCandleList;
import cytalor.trader.viewers.charts.viewers.BarChartView;

import android.view.View;
import android.widget.TextView;

public class ChartBar extends ChartAbstract {

	/**
	 * Upper bound on candles requested in the one history call.
	 */
	private final static int MAX_BAR_COUNT = 50;

	private BarChartView _chartView = null;

	@Override
	protected View createChartView() {
		_chartView = new BarChartView(this);
		return _chartView;

	}

	@Override
	protected ApiListener getApiListener() {
		return null;
	}

	@Override
	protected void fillChartName() {
		((TextView) findViewById(R.id.GraphicksInfo)).setText(GuiUtils.chartIntervaltoString(
				getService().getCurrChartInterval(), getResources()));
	}

	@Override
	protected void retrieveChartData() {
		// _chartView was assigned by createChartView, which ChartAbstract.onCreate calls. The
		// history request runs through callMethodInThread instead of inline.
		callMethodInThread(null, new AbstractActivity.Methods() {
			@Override
			public String method() throws ApiException {
				_chartView.setCandleList(new ChartCandleList(getService().getApi().getCandleHistory(getCurrPairID(),
						getService().getCurrChartInterval().getID(), MAX_BAR_COUNT, null, null), getService()
						.getCurrentPair()));
				return null;
			}
		});
	}
}

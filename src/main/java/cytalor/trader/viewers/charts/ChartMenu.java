/*
 * Chart launcher menu. When the API service connects, it fills one spinner with "Tick" followed by
 * each chart interval's label, and another with every pair's name, both in enumeration order. On
 * Load, each selected position is mapped back to its object by walking the same enumeration again.
 * The pair is then stored as the service's current pair, and either ChartLine starts (Tick) or the
 * interval is stored and ChartBar starts. The mapping depends on both lists keeping the same order
 * between filling and clicking.
 */
package cytalor.trader.viewers.charts;

import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.ChartInterval;
import cytalor.api.interfaces.ChartIntervalList;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.PairList;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Enumeration;

public class ChartMenu extends AbstractActivityTrading implements View.OnClickListener {
	private Spinner _intervalType;
	private Spinner _instrumentName;

	@Override
	protected ApiListener getApiListener() {
		return null;
	}

	@Override
	protected void onApiServiceConnected() {
		super.onApiServiceConnected();
		_intervalType.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,
				getDurationList()));
		_instrumentName.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,
				getInstrumentsList()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, R.layout.charts_menu, R.layout.custom_title, R.string.charts);
		_intervalType = (Spinner) (findViewById(R.id.IntervalType));
		_instrumentName = (Spinner) (findViewById(R.id.PairName));
		Button load = ((Button) findViewById(R.id.Load));
		load.setOnClickListener(this);
	}

	/**
	 * Position 0 is always the Tick label, so the interval at enumeration index i appears at
	 * spinner position i+1. getChartInterval undoes that shift.
	 */
	private Object[] getDurationList() {
		ArrayList<String> result = new ArrayList<String>();

		result.add(getResources().getString(R.string.Tick));

		ChartIntervalList chartIntervals = getService().getApi().getChartIntervals();
		// The list's monitor is held while enumerating, as is done again when the selection is
		// read back.
		synchronized (chartIntervals) {
			Enumeration<ChartInterval> enumeration = chartIntervals.getEnumeration();
			while(enumeration.hasMoreElements()){
				result.add(GuiUtils.chartIntervaltoString(enumeration.nextElement(), getResources()));
			}
		}
		return result.toArray();
	}

	private Object[] getInstrumentsList() {
		ArrayList<String> result = new ArrayList<String>();

		PairList pairs = getService().getApi().getPairs();
		synchronized (pairs) {
			Enumeration<Pair> enumeration = pairs.getEnumeration();
			while(enumeration.hasMoreElements()){
				result.add(enumeration.nextElement().getName());
			}
		}
		
		return result.toArray();
	}

	private ChartInterval getChartInterval() {
		int pos = _intervalType.getSelectedItemPosition();
		// the first entry is the tick chart, which has no interval
		if( pos == 0 )	
			return null;
		// Steps past the Tick entry. For example, spinner position 3 becomes index 2, which is the
		// third interval enumerated.
		pos--;
		int currPos=0;
		ChartIntervalList chartIntervals = getService().getApi().getChartIntervals();
		synchronized (chartIntervals) {
			Enumeration<ChartInterval> enumeration = getService().getApi().getChartIntervals().getEnumeration();
			while(enumeration.hasMoreElements()){
				ChartInterval interval = enumeration.nextElement();
				if( currPos == pos) return interval; 
				currPos++;
			}
		}
		// Reached only when the position is beyond the list's end; onClick then treats it like the
		// Tick choice.
		return null;
	}
	
	/**
	 * Maps the pair spinner position to the Pair at the same enumeration index. Returns null when
	 * none matches, for example with no selection, since position -1 never equals a counter.
	 */
	private Pair getSelectedPairInterval(){
		int pos = _instrumentName.getSelectedItemPosition();
		int currPos=0;
		PairList pairs = getService().getApi().getPairs();
		synchronized (pairs) {
			Enumeration<Pair> enumeration = getService().getApi().getPairs().getEnumeration();
			while(enumeration.hasMoreElements()){
				Pair pair = enumeration.nextElement();
				if( currPos == pos) return pair; 
				currPos++;
			}
		}
		return null;
	}

	@Override
	public void onClick(View arg0) {
		ChartInterval chartInterval = getChartInterval();
		// Stored before either screen is chosen, because both chart screens read the current pair
		// from the service when they connect.
		getService().setCurrentPair(getSelectedPairInterval());

		// Null means Tick. The stored chart interval is left untouched because ChartLine does not
		// read it.
		if (chartInterval == null) {
			Intent intent = new Intent();
			intent.setClass(this, ChartLine.class);
			startActivityForResult(intent, 0);
		}
		else {
			getService().setCurrentChartInterval(chartInterval);
			Intent intent = new Intent();
			intent.setClass(this, ChartBar.class);
			startActivityForResult(intent, 0);
		}
	}
}

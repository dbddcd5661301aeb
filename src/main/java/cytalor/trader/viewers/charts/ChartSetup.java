/*
 * Chart settings form. When the API service connects, it checks a chart-type radio button matching
 * the service's current type, lists the active pairs and all chart intervals sorted by duration,
 * and preselects the stored pair and interval. OK writes the chosen type, pair and interval back
 * to the service and starts ChartsView. Both OK and Cancel then finish this activity.
 */
package cytalor.trader.viewers.charts;

import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.ChartInterval;
import cytalor.api.interfaces.Pair;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.artfulbits.aiCharts.Types.ChartTypes;

import java.util.Comparator;
import java.util.Enumeration;

public class ChartSetup extends AbstractActivityTrading implements android.view.View.OnClickListener {
	Spinner pairsList;
	Spinner intList;

	private Button okBtn;
	private Button cancelBtn;
	private ArrayAdapter<Pair> _pairsAdapter;
	private ArrayAdapter<LocalizedChartInteval> _intervalsAdapter;

	private RadioGroup radioGroup;

	@Override
	protected ApiListener getApiListener() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, R.layout.chart_setup, R.layout.custom_title, R.string.charts);
		
		setHelpId( R.string.SetupChartHelp);

		pairsList = ((Spinner) findViewById(R.id.Pairs));
		intList = ((Spinner) findViewById(R.id.Intervals));
		okBtn = ((Button) findViewById(R.id.OK));
		cancelBtn = ((Button) findViewById(R.id.Cancel));

		radioGroup = ((RadioGroup) findViewById(R.id.RadioGroup01));

		// The adapters start empty and are filled in onApiServiceConnected, since pairs and
		// intervals come from the API service.
		_pairsAdapter = new ArrayAdapter<Pair>(this, android.R.layout.simple_spinner_item);
		_intervalsAdapter = new ArrayAdapter<LocalizedChartInteval>(this, android.R.layout.simple_spinner_item);
		_pairsAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		_intervalsAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		pairsList.setAdapter(_pairsAdapter);
		intList.setAdapter(_intervalsAdapter);

		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	protected void onApiServiceConnected() {
		super.onApiServiceConnected();

		if (getService().getCurrentChartType() == ChartTypes.Line) {
			radioGroup.check(R.id.Line);
		}
		else if (getService().getCurrentChartType() == ChartTypes.CandleStick) {
			radioGroup.check(R.id.Candle);
		}
		else if (getService().getCurrentChartType() == ChartTypes.HiLoOpenClose) {
			radioGroup.check(R.id.Bar);
		}
		else {
			// Any other stored type, or none, falls back to candlesticks.
			radioGroup.check(R.id.Candle);
		}

		for (Enumeration<Pair> en = getService().getApi().getPairs().getEnumeration(); en.hasMoreElements();) {
			Pair p = en.nextElement();
			// Inactive pairs are not offered, so an inactive current pair cannot be found by
			// getPosition below.
			if (p.getActive()) {
				_pairsAdapter.add(p);
			}
		}
		if(getService().getCurrentPair()!=null){
			pairsList.setSelection( _pairsAdapter.getPosition(getService().getCurrentPair()));
		}

		for (Enumeration<ChartInterval> en = getService().getApi().getChartIntervals().getEnumeration(); en
				.hasMoreElements();) {
			_intervalsAdapter.add(new LocalizedChartInteval(en.nextElement()));
		}

		// Ascending by duration, using explicit comparisons rather than subtraction. For example,
		// a duration of 60 sorts before 3600, and equal durations return 0.
		_intervalsAdapter.sort(new Comparator<LocalizedChartInteval>() {

			@Override
			public int compare(LocalizedChartInteval c1, LocalizedChartInteval c2) {
				return c1.getRec().getDuration() > c2.getRec().getDuration() ? 1 : (c1.getRec().getDuration() < c2
						.getRec().getDuration() ? -1 : 0);
			}

		});
		if(getService().getCurrChartInterval()!=null){
			// A fresh wrapper works as the lookup key because ArrayAdapter.getPosition uses
			// equals, which compares interval IDs.
			intList.setSelection(_intervalsAdapter.getPosition(new LocalizedChartInteval(getService().getCurrChartInterval())));
		}

	}

	/**
	 * Lets the spinner show the localized label through toString while keeping the ChartInterval
	 * for saving. Two wrappers are equal when their intervals share an ID.
	 */
	class LocalizedChartInteval {
		private ChartInterval rec;

		public ChartInterval getRec() {
			return rec;
		}

		public LocalizedChartInteval(ChartInterval rec) {
			this.rec = rec;
		}

		@Override
		public String toString() {
			return GuiUtils.chartIntervaltoString(rec, getResources());
		}

		@Override
		public boolean equals(Object o) {
			return ((o instanceof LocalizedChartInteval) && ((LocalizedChartInteval) o).getRec().getID().equals(
					this.rec.getID()));
		}
	}

	@Override
	public void onClick(View v) {
		// Any other click, the Cancel button here, skips saving and only finishes.
		if (v.equals(okBtn)) {
			int checkedId = radioGroup.getCheckedRadioButtonId();
			// If no radio button is checked, the service keeps its current chart type.
			if (checkedId == R.id.Candle) {
				getService().setCurrentChartType(ChartTypes.CandleStick);
			}
			else if (checkedId == R.id.Bar) {
				getService().setCurrentChartType(ChartTypes.HiLoOpenClose);
			}
			else if (checkedId == R.id.Line) {
				getService().setCurrentChartType(ChartTypes.Line);
			}

			getService().setCurrentPair((Pair) pairsList.getSelectedItem());
			getService().setCurrentChartInterval(((LocalizedChartInteval) intList.getSelectedItem()).getRec());

			Intent intent = new Intent();
			// REORDER_TO_FRONT brings an existing ChartsView forward instead of stacking a new
			// one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(this, ChartsView.class);
			startActivityForResult(intent, 0);
		}
		// Runs for both buttons, so the form closes after ChartsView is started.
		finish();
	}
}

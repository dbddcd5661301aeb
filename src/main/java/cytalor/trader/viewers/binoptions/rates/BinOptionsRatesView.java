/*
 * Shows binary-option rates for the API's pairs in four lists, one per expiration type, with a
 * spinner choosing which list the ListView shows. The four adapters are created in onCreate and
 * filled in onApiServiceConnected from the pair list. After that, apiListener adds, removes or
 * reloads entries as pairs change, and each adapter change is posted to the UI thread. _expType
 * and _ratesAdapter hold the current choice and are shared by the listener, the spinner callback,
 * onResume and a one-second timer that refreshes the list on screen.
 */
package cytalor.trader.viewers.binoptions.rates;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.enums.BOExpirationType;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.BinaryOptionExpirationDate;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.PairList;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.cmn.AbstractDataListAdapter;
import cytalor.trader.viewers.pairs.DealingRatesView;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BinOptionsRatesView extends AbstractActivityTrading implements AdapterView.OnItemSelectedListener {

	/**
	 * One list of rate rows for a single expiration type; add drops pairs that do not support
	 * binary options.
	 */
	private static class BinOptRatesAdapter extends AbstractDataListAdapter<BinOptionsRatesData> {
		public void add(BinOptionsRatesView context, Pair pair, BOExpirationType expType) {
			if (pair.getBinaryOptionsSupported()) {
				_items.add(new BinOptionsRatesData(context, pair, expType));
			}
		}
	}

	/**
	 * Filled once, on the first service connection, with the four adapters keyed by their
	 * expiration type; addBinaryRate and removeBinaryRate look adapters up here.
	 */
	private HashMap<BOExpirationType, BinOptRatesAdapter> adaptersMap = new HashMap<BOExpirationType, BinOptionsRatesView.BinOptRatesAdapter>();
	/**
	 * Always set together with _ratesAdapter, so the type handed to the service matches the list
	 * on screen.
	 */
	private BOExpirationType _expType;
	private BinOptRatesAdapter _ratesAdapter;
	private Spinner expirationsSpinner;
	private ArrayAdapter<String> _spinnerAdapter;
	private ListView data;
	/**
	 * Created in onApiServiceConnected and cancelled in onDestroy.
	 */
	private Timer timer;
	private BinOptRatesAdapter intradayAdapter;
	private BinOptRatesAdapter dailyAdapter;
	private BinOptRatesAdapter weeklyAdapter;
	private BinOptRatesAdapter monthlyAdapter;

	/**
	 * Cancelling the timer stops its task from posting list refreshes once the activity is gone.
	 */
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected ApiListener getApiListener() {
		return apiListener;
	}

	/**
	 * New pairs are ignored here; deleted pairs are removed from all four lists.
	 */
	private final ApiListener apiListener = new DefaultApiListener() {
		@Override
		public void newPair(Pair newPair) {

		};

		public void deletePair(Pair oldPair) {
			removeAllBinaryRate(oldPair.getID());
		};

		// For each expiration type the old and new pair are compared in a fixed order: change of
		// binary-option support first, then an expiry date appearing or vanishing, then its active
		// flag, and last a changed date for the type on screen. For example, a pair whose daily
		// expiry turns from inactive to active is added to the daily list only.
		public void updatePair(Pair newPair, Pair oldPair) {
			if (_ratesAdapter != null) {
				for (BOExpirationType type : BOExpirationType.values()) {
					final BinaryOptionExpirationDate expDateOld = oldPair.getBinaryOptionExpirationDate(type);
					final BinaryOptionExpirationDate expDateNew = newPair.getBinaryOptionExpirationDate(type);
					// Skips types where neither version of the pair has an expiry date.
					if (expDateOld == null && expDateNew == null) {
						continue;
					}
					if (!oldPair.getBinaryOptionsSupported() && newPair.getBinaryOptionsSupported()) {
						if (expDateNew != null && expDateNew.isActive()) {
							addBinaryRate(newPair, type);
						}
					} else if (oldPair.getBinaryOptionsSupported() && !newPair.getBinaryOptionsSupported()) {
						removeBinaryRate(oldPair.getID(), type);
					} else if (expDateOld == null && expDateNew != null) {
						if (expDateNew.isActive()) {
							addBinaryRate(newPair, type);
						}
					} else if (expDateOld != null && expDateNew == null) {
						removeBinaryRate(oldPair.getID(), type);
					} else if (!expDateOld.isActive() && expDateNew.isActive()) {
						addBinaryRate(newPair, type);
					} else if (expDateOld.isActive() && !expDateNew.isActive()) {
						removeBinaryRate(oldPair.getID(), type);
					} else if (type.equals(_expType) && !expDateOld.equals(expDateNew)) {
						// update rate data if expDate has been updated for current duration
						BinOptRatesAdapter adapter = adaptersMap.get(type);
						// A result of -1 means the pair is not in this list, so there is nothing
						// to reload.
						int index = adapter.getItemIndex(newPair.getID());
						if (index != -1) {
							final BinOptionsRatesData item = adapter.getItem(index);
							if (item != null) {
								item.loadRateData();
							}
						}
					}
				}
			}
		};
	};

	private void addBinaryRate(final Pair p, final BOExpirationType type) {
		// The adapter is changed on the UI thread, where the list reads it. Only the adapter on
		// screen is notified; hidden adapters pick up the change when selected.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Looks up adaptersMap, which holds entries only after onApiServiceConnected has
				// run.
				adaptersMap.get(type).add(BinOptionsRatesView.this, p, type);
				if (_ratesAdapter != null && isActivityVisiable() && _ratesAdapter.equals(adaptersMap.get(type))) {
					_ratesAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Adds the pair to each list whose expiry date exists and is active, then notifies the list on
	 * screen. Does nothing until a list has been chosen.
	 */
	private void addAllBinaryRate(final Pair p) {
		if (_ratesAdapter != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					BinaryOptionExpirationDate exp = p
							.getBinaryOptionExpirationDate(BOExpirationType.INTRADAY);
					if (exp != null && exp.isActive()) {
						intradayAdapter.add(BinOptionsRatesView.this, p, BOExpirationType.INTRADAY);
					}

					exp = p.getBinaryOptionExpirationDate(BOExpirationType.DAILY);
					if (exp != null && exp.isActive()) {
						dailyAdapter.add(BinOptionsRatesView.this, p, BOExpirationType.DAILY);
					}

					exp = p.getBinaryOptionExpirationDate(BOExpirationType.WEEKLY);
					if (exp != null && exp.isActive()) {
						weeklyAdapter.add(BinOptionsRatesView.this, p, BOExpirationType.WEEKLY);
					}

					exp = p.getBinaryOptionExpirationDate(BOExpirationType.MONTHLY);
					if (exp != null && exp.isActive()) {
						monthlyAdapter.add(BinOptionsRatesView.this, p, BOExpirationType.MONTHLY);
					}
					_ratesAdapter.notifyDataSetChanged();
				}
			});
		}
	};

	/**
	 * Mirrors addBinaryRate: the adapter is changed on the UI thread, and only the adapter on
	 * screen is notified.
	 */
	private void removeBinaryRate(final String pairId, final BOExpirationType type) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adaptersMap.get(type).remove(pairId);
				if (_ratesAdapter != null && isActivityVisiable() && _ratesAdapter.equals(adaptersMap.get(type))) {
					_ratesAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Removes the pair from all four lists and refreshes the list on screen; does nothing until a
	 * list has been chosen.
	 */
	private void removeAllBinaryRate(final String pairId) {
		if (_ratesAdapter != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					intradayAdapter.remove(pairId);
					dailyAdapter.remove(pairId);
					weeklyAdapter.remove(pairId);
					monthlyAdapter.remove(pairId);
					_ratesAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	protected void onApiServiceConnected() {
		long start = System.currentTimeMillis();
		super.onApiServiceConnected();
		// The map is filled only on the first connection, so later reconnections keep the same
		// adapters.
		if (adaptersMap.size() == 0) {
			adaptersMap.put(BOExpirationType.INTRADAY, intradayAdapter);
			adaptersMap.put(BOExpirationType.DAILY, dailyAdapter);
			adaptersMap.put(BOExpirationType.WEEKLY, weeklyAdapter);
			adaptersMap.put(BOExpirationType.MONTHLY, monthlyAdapter);
		}
		// Without a selection yet the intraday list is used; a selection made earlier is kept.
		if (_ratesAdapter == null) {
			_expType = BOExpirationType.INTRADAY;
			_ratesAdapter = intradayAdapter;
		}
		// The service is told the chosen type before the lists are filled.
		getService().setCurExpType(_expType);
		PairList pairs = getService().getApi().getPairs();
		// Holding the lock on the pair list keeps the enumeration consistent with other code that
		// locks the same object.
		synchronized (pairs) {
			for (Enumeration<Pair> enumeration = pairs.getEnumeration(); enumeration.hasMoreElements();) {
				Pair p = enumeration.nextElement();
				addAllBinaryRate(p);
			}
		}
		// Every adapter is marked as initialised once all pairs have been queued for adding.
		intradayAdapter.setInited();
		dailyAdapter.setInited();
		weeklyAdapter.setInited();
		monthlyAdapter.setInited();
		_ratesAdapter.notifyDataSetChanged();
		// Pair processing is started only when the API reports status 1.
		if (getService().getApi().getStatus() == 1) {
			getService().startProcessPairs();
		}

		// The first run is after 1000 ms and then every 1000 ms. Visibility is checked on the
		// timer thread, and updateAll runs on the UI thread.
		timer = new Timer("Binary rates update timer");
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (isActivityVisiable()) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							_ratesAdapter.updateAll();
						}
					});
				}

			}
		}, 1000, 1000);
		long end = System.currentTimeMillis();
		Log.d("profiling", "onApiServiceCOnnected " + (end - start));
	}

	/**
	 * When the service is already connected, every row of the list on screen reloads its rate data
	 * on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isApiServiceConnected) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					for (int i = 0; i < _ratesAdapter.getCount(); i++) {
						_ratesAdapter.getItem(i).loadRateData();
					}
					_ratesAdapter.notifyDataSetChanged();
					
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		long start = System.currentTimeMillis();
		// Loads the list layout and the custom title with the rates string before any view is
		// looked up.
		onCreate(savedInstanceState, R.layout.binary_rates_list_view, R.layout.custom_title, R.string.rates);
		closableOnBranchClose = false;
		expirationsSpinner = (Spinner) findViewById(R.id.expType);

		_spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		_spinnerAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		// The order of these four labels must match spinner positions 0 to 3 in onItemSelected.
		_spinnerAdapter.add("Intraday");
		_spinnerAdapter.add("Daily");
		_spinnerAdapter.add("Weekly");
		_spinnerAdapter.add("Monthly");
		expirationsSpinner.setAdapter(_spinnerAdapter);
		// back button
		Button backButton = (Button) findViewById(R.id.BackBtn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setText(R.string.rates);
		// Opens DealingRatesView and finishes this activity, so going back does not return here.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BinOptionsRatesView.this, DealingRatesView.class);
				startActivity(intent);
				finish();
			};

		});

		Animation slide = AnimationUtils.loadAnimation(this, R.anim.slide_right);
		data = (ListView) findViewById(R.id.SimpleListView);
		data.startAnimation(slide);
		// The adapters must exist before the spinner listener is set, because onItemSelected
		// assigns them to the ListView.
		intradayAdapter = new BinOptRatesAdapter();
		dailyAdapter = new BinOptRatesAdapter();
		weeklyAdapter = new BinOptRatesAdapter();
		monthlyAdapter = new BinOptRatesAdapter();
		expirationsSpinner.setOnItemSelectedListener(this);
		long end = System.currentTimeMillis();
		Log.d("profiling", "onCreate " + (end - start));
	}

	/**
	 * Null until a spinner selection or the first service connection sets the type.
	 */
	public BOExpirationType getCurrentExpPeriod() {
		return _expType;
	}

	/**
	 * Maps spinner position to type and adapter; a position outside 0 to 3 keeps the previous
	 * choice. The service is updated only when connected, the chosen list is put into the
	 * ListView, and each of its rows reloads its rate data.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			_expType = BOExpirationType.INTRADAY;
			_ratesAdapter = intradayAdapter;
			break;
		case 1:
			_expType = BOExpirationType.DAILY;
			_ratesAdapter = dailyAdapter;
			break;
		case 2:
			_expType = BOExpirationType.WEEKLY;
			_ratesAdapter = weeklyAdapter;
			break;
		case 3:
			_expType = BOExpirationType.MONTHLY;
			_ratesAdapter = monthlyAdapter;
			break;
		}
		if (isApiServiceConnected) {
			getService().setCurExpType(_expType);
		}
		data.setAdapter(_ratesAdapter);
		_ratesAdapter.notifyDataSetChanged();
		// force all rates to be upadated on expPeriod change 
		for (int i = 0; i < _ratesAdapter.getCount(); i++) {
			_ratesAdapter.getItem(i).loadRateData();
		}

	}

	/**
	 * An empty selection keeps the current list.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}

/*
 * Screen that builds a new market or entry order for the service's current pair and account, then
 * submits it through the API on a worker thread. When the service connects it fills the account
 * spinner, sets up the lots control from the pair and rules, and hides the panels the rules turn
 * off. It then calls setValues, which computes the order rate, the allowed stop and limit bounds
 * and their defaults through conOrdHelper. The API listener calls setValues again for each update
 * of the shown pair. onClick checks the input against those bounds and stores the returned order
 * ID under newOrderIdLock, which getNewTradeId reads.
 */
package cytalor.trader.viewers.create_order;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.exceptions.ApiException;
import cytalor.api.interfaces.Account;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.Pair;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Enumeration;

public class MakeOrderView extends AbstractEditOrderView {

	/**
	 * Listener handed out by getApiListener. Updates are matched by pair ID, so updates for other
	 * pairs are ignored. The new pair and the refresh are posted with runOnUiThread, so _pair and
	 * the views change on the UI thread.
	 */
	private final ApiListener apiListener = new DefaultApiListener () {
		public void updatePair(final Pair newPair, final Pair oldPair) {
			if(_pair.getID().equals(newPair.getID())) {
				runOnUiThread(new Runnable() {
					public void run() {
						_pair = newPair;
						setValues();
					}
				});
			}
		}
	};
	
	/**
	 * ID returned by the last create call, empty until an order is made. The worker thread writes
	 * it and getNewTradeId reads it, both under newOrderIdLock.
	 */
	String newOrderId = "";
	private final Object newOrderIdLock = new Object();
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebuilds the account list when the screen comes back. It is skipped while the service is
		// not bound, because onApiServiceConnected fills the list once it is.
		if (getService() != null) fillAccountsList();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountsAdapter =  new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        accountsAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        upPanel.setBack(getResources().getString(R.string.rates));

        accText = (Spinner) findViewById(R.id.Account);
        accText.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Picking an account makes it the service's current account and resets the amount.
				// With trade step 1000, lot size 100000 and default amount 10, lots become 10 *
				// 1000 / 100000 = 0.1. With a percent default amount, lots become one step, 1000 /
				// 100000 = 0.01.
				getService().setCurrentAccount(getService().getApi().getAccounts().getAccount(accountsAdapter.getItem(position)));
	    		lots.setValueLots(getService().getCurrentAccount().isUsePercentDA() ? _pair.getTradeStep() / _pair.getLotSize() : getService().getCurrentAccount().getDefaultAmount().getValue() * _pair.getTradeStep() / _pair.getLotSize());
			}
			public void onNothingSelected(AdapterView<?> arg0) {}        	
        });
        accText.setAdapter(accountsAdapter);
        fillAccountsList();
	    // Child 0 holds the market-order fields and child 1 the entry-order fields.
	    orderSwitcher.setDisplayedChild(_isMarket ? 0 : 1);
	    setHelpId(_isMarket ? R.string.MarketOrderDialogHelp : R.string.EntryOrderDialogHelp);
    }
    
    /**
     * Clears and refills the adapter. A non-group current account is added first, so it heads the
     * list. Other non-group accounts follow, skipping the current ID so it is not listed twice. An
     * account is added only when the rules allow all pair types or its pair types include the
     * current pair's type.
     */
    private void fillAccountsList() {
	    if (getService() != null) {
	    	accountsAdapter.clear();
	    	Enumeration<?> enumeration = getService().getApi().getAccounts().getEnumeration();
	    	String curAcc = null;
	    	if (getService().getCurrentAccount() != null && !getService().getCurrentAccount().isGroupAccount()) {
	    		curAcc = getService().getCurrentAccount().getID();
	    		if(getService().getApi().getRules().isAllPairTypesAccess() || getService().getApi().getAccounts().getAccount(curAcc).getPairTypes().contains(getService().getCurrentPair().getType())) {
	    			accountsAdapter.add(curAcc);
	    		}
	    	}
	    	while(enumeration.hasMoreElements()) {
	    		Account acc = (Account)enumeration.nextElement();
	    		if(!acc.isGroupAccount() && (curAcc == null || acc.getID().compareTo(curAcc) != 0) && (getService().getApi().getRules().isAllPairTypesAccess() || acc.getPairTypes().contains(getService().getCurrentPair().getType())))
	    			accountsAdapter.add(acc.getID());
	    	}
			// With zero or one account there is nothing to choose, so the spinner is disabled.
			accText.setEnabled(accountsAdapter.getCount() > 1);	    	
	    }    	
    }

    @Override
	public void onApiServiceConnected() {
		super.onApiServiceConnected();
	    setHelpId(_isMarket ? R.string.MarketOrderDialogHelp : R.string.EntryOrderDialogHelp);
	    upPanel.setTitle((_isMarket ? getResources().getString(R.string.MarketOrder) : getResources().getString(R.string.EntryOrder)) + " " + (_isBuy ? getResources().getString(R.string.Buy) : getResources().getString(R.string.Sell)));
	    fillAccountsList();
	    
	    // The third argument is true when the rules say the system is not counted in lots.
	    lots.init(_pair.getLotSize(), _pair.getTradeStep(), !getService().getApi().getRules().isSytemInLots(), _pair.getTradeStepPrecision());
		// A percent-based default amount starts the field at 1.0. Otherwise the default amount is
		// scaled by trade step over lot size, as in the spinner callback.
		if(getService().getCurrentAccount().isUsePercentDA())
			lots.setValueLots(1.0);
	    else
	    	lots.setValueLots(getService().getCurrentAccount().getDefaultAmount().getValue() * _pair.getTradeStep() / _pair.getLotSize());
	    orderSwitcher.setDisplayedChild(_isMarket ? 0 : 1); 

	    // The rules can turn trailing stops off, and then that panel is hidden.
	    if (!getService().getApi().getRules().isTrailStopEnabled()) {
			findViewById(R.id.TrailStopLayout).setVisibility(View.GONE);
		}
	    
	    // Without predefined stop/limit support, both the stop panel and the limit panel are
	    // hidden.
	    if(!getService().getApi().getRules().isPredefinedSLenabled()){
	    	findViewById(R.id.StopLayout).setVisibility(View.GONE);
	    	findViewById(R.id.LimitLayout).setVisibility(View.GONE);
	    } 
		// Runs last, after lots.init, because setValues resets the lots step and needs the rules
		// applied.
		setValues();
	}
    
	@Override
	public void setValues(){
		// Buy orders use the pair's buy rate and sell orders its sell rate.
		_rate = _isBuy ? _pair.getBuyRate() : _pair.getSellRate();

		lots.setStep(_pair.getTradeStep());

		// A market order's rate is the live rate. An entry order defaults to the entry limit bound
		// only until the user edits the rate field.
		if(_isMarket)
			_ordRate = _rate;
		else if(!rateEdit.isTouched())
			_ordRate = conOrdHelper.getEntryLimitRange(_isBuy);
		rateText.setText(_isBuy ? _pair.getBuyRateString() : _pair.getSellRateString());
		
		// Each isTouched guard keeps user input across price updates, so only untouched fields
		// follow the market.
		if(!rateEdit.isTouched())
			rateEdit.setValue(_ordRate);

		greaterSropLimitText.setText(getResources().getString(_isBuy ? R.string.stop_rate : R.string.limit_rate));
		lesserSropLimitText.setText(getResources().getString(_isBuy ? R.string.limit_rate : R.string.stop_rate));
		greaterRateTextSign.setText(">=");
		// For a buy, the upper bound shown is the entry stop bound and the lower bound is the
		// entry limit bound; a sell swaps them.
		greaterRateText.setText(GuiUtils.rateToString(_isBuy ? conOrdHelper.getEntryStopRange(_isBuy) : conOrdHelper.getEntryLimitRange(_isBuy), _pair.getPrecision()));
		lesserRateTextSign.setText("<=");
		lesserRateText.setText(GuiUtils.rateToString(_isBuy ? conOrdHelper.getEntryLimitRange(_isBuy) : conOrdHelper.getEntryStopRange(_isBuy), _pair.getPrecision()));
		
		// Market bounds come from the live rate alone. Entry bounds are computed from _ordRate, so
		// they move with the entry rate.
		if (_isMarket) {
			_stopRateLimit = conOrdHelper.getStopRangeForMarketOrder(_isBuy);
			_limitRateLimit = conOrdHelper.getLimitRangeForMarketOrder(_isBuy);

			if(!limitRate.isTouched())
				limitRate.setValue(conOrdHelper.getLimitRateForMarketOrder(_isBuy));
			if(!stopRate.isTouched())
				stopRate.setValue(conOrdHelper.getStopRateForMarketOrder(_isBuy));

		}else{
			_stopRateLimit = conOrdHelper.getStopRangeForEntryOrder(_isBuy, _ordRate);
			_limitRateLimit = conOrdHelper.getLimitRangeForEntryOrder(_isBuy, _ordRate);
			
			if(!stopRate.isTouched())
				stopRate.setValue(conOrdHelper.getStopRateForEntryOrder(_isBuy, _ordRate));
			if(!limitRate.isTouched())
				limitRate.setValue(conOrdHelper.getLimitRateForEntryOrder(_isBuy, _ordRate));
		}
		stopRateLimitSign.setText(conOrdHelper.getStopRangeSign(_isBuy));
		// Bounds are formatted with _mult rather than the pair precision used above.
		stopRateLimit.setText(GuiUtils.rateToString(_stopRateLimit, _mult)); 
		limitRateLimitSign.setText(conOrdHelper.getLimitRangeSign(_isBuy));
		limitRateLimit.setText(GuiUtils.rateToString(_limitRateLimit, _mult));
	}

	@Override
	protected ApiListener getApiListener() { return apiListener; }
    
	// Button callback
	@Override
	public void onClick(View v) {
		// "ICTSTraderPrefsFile_Settings_" + id of the user
		final String PREFS_NAME = "ICTSTraderPrefsFile_Settings_" + getService().getApi().getUserInfo().getID();
		// Settings are kept per user ID. _tradersRange is read as a float with default 5 and is
		// passed to every create call.
		final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		final double _tradersRange = settings.getFloat("_tradersRange", 5);

		if (v.equals(cancelBtn)) {
			finish();
		}
		try {
			if (v.equals(okBtn)) {
				// An account may trade only its own pair types, unless the rules allow all types.
				if(!getService().getApi().getRules().isAllPairTypesAccess() && !getService().getCurrentAccount().getPairTypes().contains(_pair.getType()))
				{
	    			showMessageBox(String.format(getService().getString(R.string.Trading_pairtype_on_account_not_allowed), getPairTypeString(_pair.getType()), getService().getCurrentAccount().getID()));
				}else if (lots.getValueLots() < 0) {
				} else if (!_pair.isLotsAmountDevisibleByStep(lots.getValueLots())) {
					// The amount must be a multiple of the pair's trade step, and the message
					// shows that step.
					showMessageBox(String.format(getResources().getString(R.string.AmountMustBeMultiple), _pair.getName(), _pair.getTradeStepSting()));
					return;
				} else {
					if(stopSwitch.isChecked()) {
						// A trailing stop below _cd is rejected. Otherwise its value is later sent
						// cast to int.
						if(trailingStopCheckbox.isChecked() && trailingStop.getValue() < _cd){
	    					showMessageBox(String.format(getResources().getString(R.string.Wrong_Trail_Stop), _cd));
							return;
						}
						// A buy stop must not be above _stopRateLimit and a sell stop must not be
						// below it. For example, a buy with bound 1.2000 and stop 1.2050 is
						// refused.
						if((_isBuy && stopRate.getValue() > _stopRateLimit) || (!_isBuy && stopRate.getValue() < _stopRateLimit)) {
	    					showMessageBox(String.format(getResources().getString(R.string.Wrong_SL_price),
	    							getResources().getString(R.string.Stop), getResources().getString(_isBuy ? R.string.Larger : R.string.Smaller), _stopRateLimit));
							return;
						}
					}
					// A buy limit must be at least _limitRateLimit and a sell limit at most that
					// value.
					if(limitSwitch.isChecked() && ((_isBuy && limitRate.getValue() < _limitRateLimit) || (!_isBuy && limitRate.getValue() > _limitRateLimit))) {
    					showMessageBox(String.format(getResources().getString(R.string.Wrong_SL_price),
    							getResources().getString(R.string.Limit), getResources().getString(_isBuy ? R.string.Smaller : R.string.Larger), _limitRateLimit));
					} else if (_isMarket) {
						// Runs the market order off the UI thread. Stop, limit or trailing values
						// that are switched off are sent as -1.
						callMethodInThread(" ", new AbstractActivity.Methods() {
							public String method() throws ApiException {
								synchronized (newOrderIdLock){
								 newOrderId = getService().getApi().createInitOrder(
											getService().getCurrentAccount().getID(),
											_pair.getID(),
											lots.getValueLots(),
											getService().getCurrentBuySell(),
											_tradersRange, "android", null,
											(stopSwitch.isChecked() && trailingStopCheckbox.isChecked()) ? (int)trailingStop.getValue() : -1,
											stopSwitch.isChecked() ? stopRate.getValue() : -1,
											limitSwitch.isChecked() ? limitRate.getValue() : -1
											);
								}
								// finish is posted to the UI thread because this code runs on the
								// worker thread.
								runOnUiThread(new Runnable() {
									public synchronized void run() {
										finish();
									}
								});
								getService().setJustCreatedOrderID(newOrderId);
								return null;
							}
						});
					} else if (conOrdHelper.isRateInEntryStopRange(_isBuy, rateEdit.getValue())) {
						callMethodInThread(" ", new AbstractActivity.Methods() {
							public String method() throws ApiException {
								synchronized (newOrderIdLock){
								 // Same arguments as the market call, plus the entry rate and an
								 // extra -1 before the trailing value.
								 newOrderId =getService().getApi().createEntryStopOrder(
											getService().getCurrentAccount().getID(),
											_pair.getID(),
											lots.getValueLots(),
											getService().getCurrentBuySell(),
											rateEdit.getValue(),
											_tradersRange, "android", null, -1,
											(stopSwitch.isChecked() && trailingStopCheckbox.isChecked()) ? (int)trailingStop.getValue() : -1,
											stopSwitch.isChecked() ? stopRate.getValue() : -1,
											limitSwitch.isChecked() ? limitRate.getValue() : -1
											);
								}
								// In both entry branches the ID reaches the service before finish
								// is posted.
								getService().setJustCreatedOrderID(newOrderId);
								runOnUiThread(new Runnable() {
									public synchronized void run() {
										finish();
									}
								});
								return null;
							}
						});
					} else if (conOrdHelper.isRateInEntryLimitRange(_isBuy, rateEdit.getValue())) {
						callMethodInThread(" ", new AbstractActivity.Methods() {
							public String method() throws ApiException {
								synchronized (newOrderIdLock){
								 newOrderId =getService().getApi().createEntryLimitOrder(
											getService().getCurrentAccount().getID(),
											_pair.getID(),
											lots.getValueLots(),
											getService().getCurrentBuySell(),
											rateEdit.getValue(),
											_tradersRange, "android", null, -1,
											(stopSwitch.isChecked() && trailingStopCheckbox.isChecked()) ? (int)trailingStop.getValue() : -1,
											stopSwitch.isChecked() ? stopRate.getValue() : -1,
											limitSwitch.isChecked() ? limitRate.getValue() : -1
											);
								}
								getService().setJustCreatedOrderID(newOrderId);
								runOnUiThread(new Runnable() {
									public synchronized void run() {
										finish();
									}
								});
								return null;
							}
						});
					} else {
						// A rate in neither range is refused, and the message shows both bounds in
						// the order setValues displays them.
						showMessageBox(String.format(getResources().getString(R.string.Wrong_Entry_price), 
								_isBuy ? GuiUtils.rateToString(conOrdHelper.getEntryStopRange(_isBuy), _pair.getPrecision()) 
										: GuiUtils.rateToString(conOrdHelper.getEntryLimitRange(_isBuy), _pair.getPrecision()), 
										_isBuy ? GuiUtils.rateToString(conOrdHelper.getEntryLimitRange(_isBuy), _pair.getPrecision())
												: GuiUtils.rateToString(conOrdHelper.getEntryStopRange(_isBuy), _pair.getPrecision())));
					}
				}
			}
		} catch (NumberFormatException nfe) {
			// A field that fails to parse shows a toast and leaves the screen open.
			Toast.makeText(this, getResources().getString(R.string.Wrong_Rate), Toast.LENGTH_LONG).show();
			return;
		}		
	}

	@Override
	protected Pair getOrderPair() {
		// The order is always for the service's current pair.
		return getService().getCurrentPair();
	}

	public String getNewTradeId(){
		// The lock lets a reader see the ID written by the worker thread.
		synchronized (newOrderIdLock) {
			return newOrderId;
		}
	}
}

/*
 * Edits an existing entry order together with its attached stop and limit orders. On connection it
 * loads the service's current order and finds the stop and limit orders whose trade ID matches the
 * entry's ID. It then prefills the toggles, rate fields and amount from those orders. Pressing OK
 * validates the amount, and modifyAll then runs through callMethodInThread. modifyAll compares
 * each field with the loaded orders to decide which change, create or delete calls to make.
 */
package cytalor.trader.viewers.create_order;

import cytalor.api.exceptions.ApiException;
import cytalor.api.interfaces.Order;
import cytalor.api.interfaces.Pair;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivity;
import cytalor.trader.viewers.widgets.TextboxLayout;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Enumeration;

public class EditEntryOrderView extends AbstractEditOrderView {
	/**
	 * _stopOrder and _limitOrder stay null when the entry has no attached order of that type, and
	 * modifyAll uses null to choose creating over changing or deleting.
	 */
	private Order _order, _stopOrder, _limitOrder;
	private String error = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHelpId(R.string.EditEntryOrderDialogHelp);
		orderSwitcher.setDisplayedChild(1);
		findViewById(R.id.AccountLayout).setVisibility(View.GONE);
	}
	
	@Override
	public void onApiServiceConnected() {
		// _order must be set before super.onApiServiceConnected, because the base reads the pair
		// through getOrderPair and ends by calling setValues, and both of these read _order.
		_order = getService().getCurrentOrder();
		super.onApiServiceConnected();
		orderSwitcher.setDisplayedChild(1);
		// This replaces the side that the base read from the service with the order's own side,
		// where 0 means buy. The base has already used the service value for _rate.
		_isBuy = (_order.getBuySell() == 0);
		lots.init(_pair.getLotSize(), _pair.getTradeStep(),
				!getService().getApi().getRules().isSytemInLots(),_pair.getTradeStepPrecision());
		lots.setValueLots(_order.getLotCount());
		final Enumeration<?> en = getService().getApi().getOrders().getEnumeration();
		Order o;
		// collect the stop (type 7) and limit (type 8) orders attached to this entry order
		while (en.hasMoreElements()){
			o = (Order)en.nextElement();
			if (o.getTradeID().equals(_order.getID())){
				if (o.getOrderType() == 7){
					_stopOrder = o.cloneObj(); 
				}
				if (o.getOrderType() == 8){
					_limitOrder = o.cloneObj();
				}				
			}
		}
		upPanel.setTitle(getResources().getString(R.string.Edit_Entry_Order) + " " + (_isBuy ? getResources().getString(R.string.Buy) : getResources().getString(R.string.Sell)));
		if (_stopOrder != null){
			stopSwitch.setChecked(true);
			stopView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			// A positive trail distance marks a trailing stop, so the trailing editor gets the
			// distance and the checkbox is ticked, which also disables the fixed stop rate.
			// Otherwise the stop's rate is shown.
			if (_stopOrder.getTrailDistance() > 0) {
				trailingStop.setValue(_stopOrder.getTrailDistance());
				trailingStopCheckbox.setChecked(true);
			} else stopRate.setValue(_stopOrder.getRate());
		}
		if (_limitOrder != null){
			limitSwitch.setChecked(true);
			limitView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			limitRate.setValue(_limitOrder.getRate());				
		}
		// This redraw runs now that the attached orders are known, so setValues no longer fills
		// defaults for them.
		setValues();
	}

	@Override
	public void onClick(final View v) {
		if (v.equals(cancelBtn)){
            finish();
		}
		if (v.equals(okBtn)){
			// Read on the UI thread, where AmountView tells a wrong amount; the screen stays for a
			// correction.
			final double newAmount = lots.getValueLots();
			// A negative amount leaves the screen open and shows no message.
			if (newAmount < 0) return;
			if (!_pair.isLotsAmountDevisibleByStep(newAmount) || !lots.isValid()) {
				// modifyAll only returns the validation message here and calls nothing
				Toast.makeText(this, modifyAll(newAmount), Toast.LENGTH_LONG).show();
				return;
			}
			callMethodInThread(getResources().getString(R.string.Modifying),new AbstractActivity.Methods() {				
				@Override
				public String method() {
					return modifyAll(newAmount); // shown on the UI thread once the calls have run
				}
			});
		}
		// Reached on every click, cancel or a valid OK.
		finish();
	}
	
	/**
	 * Runs through callMethodInThread with an amount that onClick has checked. A validation failure
	 * returns its message and changes nothing.
	 * Otherwise each API call is tried on its own, and failures are appended to error so the later
	 * calls still run; error is returned.
	 */
	private String modifyAll(final double newAmount){
		
		final double newRate = rateEdit.getValue();
		final double newStop = stopRate.getValue();
		final double newLimit = limitRate.getValue();
				
		if (!_pair.isLotsAmountDevisibleByStep(newAmount)){
            return String.format(getResources().getString(R.string.AmountMustBeMultiple),_pair.getName(),_pair.getTradeStepSting());
		} else if (!lots.isValid()){
			// The maximum is printed without decimals, in lots when the rules count in lots and
			// otherwise in units: maxLots 50 with a lot size of 1000 reads "50000 units".
			String lot_description_ = String.format("%1$.0f", (getService().getApi().getRules().isSytemInLots() ? lots.maxLots() : lots.maxLots()*_pair.getLotSize()));
		    return getResources().getString(R.string.Wrong_Lots_Exceed)+" "+ (getService().getApi().getRules().isSytemInLots() ? (lot_description_ + " "+ getResources().getString(R.string.lots)) : (lot_description_ + " "+ getResources().getString(R.string.units)));     
		} else {
			// The entry is changed only when its rate or amount differs from the loaded order, and
			// both are sent in one call.
			if ((newRate != _order.getRate()) ||
				(newAmount != _order.getLotCount())){
				try {
					getService().getApi().changeEntryOrderRate(_order.getID(), rateEdit.getValue(), newAmount);
				} catch (final ApiException e) {
					error += e.getMessage();
				}
			}
			// With no existing stop, a switched-on stop is created as a trailing stop through
			// changeStopTrailOnEntryOrder when the checkbox is ticked, and otherwise as a fixed
			// stop at newStop.
			if (_stopOrder == null){
				if (stopSwitch.isChecked()){
					if (trailingStopCheckbox.isChecked()){
						try {
							getService().getApi().changeStopTrailOnEntryOrder(_order.getID(), trailingStop.getValue(),"");
						} catch (final ApiException e) {
							error += e.getMessage();
						}
					} else {
						try {
							getService().getApi().createStopOrderOnEntry(_order.getID(), newStop, "");
						} catch (final ApiException e) {
							error += e.getMessage();
						}
					}
				}

			}
			if (_limitOrder == null){
				if (limitSwitch.isChecked()){
					try {
						getService().getApi().createLimitOrderOnEntry(_order.getID(), newLimit, "");
					} catch (final ApiException e) {
						error += e.getMessage();
					}
				}
			} 
			// An existing stop is deleted when its switch is off. Otherwise only the kind selected
			// by the checkbox is compared, and a call is made only if that value changed; the
			// trailing distance is passed truncated to an int.
			if (_stopOrder != null) {
				if (!stopSwitch.isChecked()) {
					try {
						getService().getApi().deleteOrder(_stopOrder);
					} catch (final ApiException e) {
						error += e.getMessage();
					}
				} else {
					if (trailingStopCheckbox.isChecked()) {
						if (_stopOrder.getTrailDistance() != trailingStop.getValue()) {
							try {
								getService().getApi().changeStopTrailOnEntryOrder(_order.getID(),(int)trailingStop.getValue(),"");
							} catch (final ApiException e) { 
								error += e.getMessage();
							}
						}
					} else {
						if (_stopOrder.getRate() != newStop) {
							try {
								getService().getApi().changeStopRateOnEntry(_order.getID(),newStop);
							} catch (final ApiException e) {
							    error += e.getMessage();
							}
						}
					}
				}
			}
			// An existing limit follows the same delete-or-change rule, comparing its rate with
			// newLimit.
			if (_limitOrder != null) {
				if (!limitSwitch.isChecked()) {
					try {
						getService().getApi().deleteOrder(_limitOrder);
					} catch (final ApiException e) {
						error += e.getMessage();
					}
				} else {
					if (_limitOrder.getRate() != newLimit) {
						try {
							getService().getApi().changeLimitRateOnEntry(_order.getID(),newLimit);
						} catch (final ApiException e) {
							error += e.getMessage();
						}
					}
				}
			}
		}
		return error;
	}

	@Override
	public void setValues() {
		// The rate field shows the order's stored rate until the user edits it, so pair updates
		// never overwrite a typed rate.
		if (!rateEdit.isTouched()) {
			_ordRate = _order.getRate();
			rateEdit.setValue(_ordRate);
		}
		
		lots.setStep(_pair.getTradeStep());
		
		// Order type 3 shows the entry limit range in the greater row, and any other type shows
		// the entry stop range; the lesser row is hidden either way.
		if (_order.getOrderType() == 3){
			greaterSropLimitText.setText(getResources().getString(R.string.limit_rate));
            greaterRateText.setText(conOrdHelper.getEntryLimitRangeSign(_isBuy)+GuiUtils.rateToString(conOrdHelper.getEntryLimitRange(_isBuy), _pair.getPrecision()));		
		} else{
            greaterSropLimitText.setText(getResources().getString(R.string.stop_rate));
            greaterRateText.setText(conOrdHelper.getEntryStopRangeSign(_isBuy) + GuiUtils.rateToString(conOrdHelper.getEntryStopRange(_isBuy), _pair.getPrecision()));
		}
		lesserSropLimitText.setVisibility(View.GONE);
		lesserRateText.setVisibility(View.GONE);
		// The stop and limit bounds are recomputed from the current entry rate. Default stop and
		// limit rates are filled only for a missing attached order with an untouched editor, so
		// loaded or typed values survive pair updates.
		_stopRateLimit = conOrdHelper.getStopRangeForEntryOrder( _isBuy, _ordRate);
		_limitRateLimit = conOrdHelper.getLimitRangeForEntryOrder( _isBuy, _ordRate);		
		if ((_stopOrder == null) && (!stopRate.isTouched())) stopRate.setValue(conOrdHelper.getStopRateForEntryOrder( _isBuy, _ordRate));
		if ((_limitOrder == null) && (!limitRate.isTouched())) limitRate.setValue(conOrdHelper.getLimitRateForEntryOrder( _isBuy, _ordRate));
        stopRateLimit.setText(conOrdHelper.getStopRangeSign( _isBuy)+GuiUtils.rateToString( _stopRateLimit, _mult));
        limitRateLimit.setText(conOrdHelper.getLimitRangeSign( _isBuy)+GuiUtils.rateToString( _limitRateLimit, _mult));		
	}

	@Override
	protected Pair getOrderPair() {
		return _order.getPair();
	}	
	
	@Override
	public void valueChaged(TextboxLayout textbox){
		_ordRate = rateEdit.getValue();
		changeValues();		
	}
	
	/**
	 * This repeats the range part of setValues: the bounds are taken from _ordRate and shown with
	 * their sign, formatted using _mult.
	 */
	public void changeValues(){
        _stopRateLimit = conOrdHelper.getStopRangeForEntryOrder( _isBuy, _ordRate);
        _limitRateLimit = conOrdHelper.getLimitRangeForEntryOrder( _isBuy, _ordRate);
        stopRateLimit.setText(conOrdHelper.getStopRangeSign( _isBuy)+GuiUtils.rateToString( _stopRateLimit, _mult));
        limitRateLimit.setText(conOrdHelper.getLimitRangeSign( _isBuy)+GuiUtils.rateToString( _limitRateLimit, _mult));
	}
}

/*
 * Base screen for editing an order. onCreate finds the widgets and wires the buttons, the
 * trailing-stop checkbox and the stop and limit toggles. onApiServiceConnected reads the pair
 * through getOrderPair, derives rounding and step sizes, configures the rate, stop, limit and
 * trailing editors, and then calls setValues. Subclasses supply getOrderPair, setValues and the
 * click handling. Later quote updates for the same pair and edits of the entry rate both store new
 * state and call setValues again, so setValues must tolerate being run after every change.
 */
package cytalor.trader.viewers.create_order;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.Pair;
import cytalor.trader.ConditionalOrdersHelper;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityWithCreateOrder;
import cytalor.trader.viewers.UpPanel;
import cytalor.trader.viewers.widgets.AmountView;
import cytalor.trader.viewers.widgets.TextboxLayout;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

public abstract class AbstractEditOrderView extends AbstractActivityWithCreateOrder implements View.OnClickListener, TextboxLayout.ChangeListener{
	protected View limitView, stopView;
	protected TextView headerText,rateText;
	protected Spinner accText;	
	
	protected TextboxLayout rateEdit;
	
	protected  TextView  greaterSropLimitText, lesserSropLimitText, greaterRateText, lesserRateText, greaterRateTextSign, lesserRateTextSign;
	
	protected Button cancelBtn,okBtn;
	protected AmountView lots;
		
	protected ToggleButton stopSwitch,limitSwitch;
	
	protected TextView  stopRateLimit, limitRateLimit, stopRateLimitSign, limitRateLimitSign;
	protected ViewFlipper orderSwitcher;
	
	protected UpPanel upPanel;	
	
	protected TextboxLayout stopRate, trailingStop, limitRate;
	protected CheckBox trailingStopCheckbox;
	protected ArrayAdapter<String> accountsAdapter;


	protected final int _lots_min = 1;
	protected boolean _isBuy, _isMarket;
	protected int round_size;
	/**
	 * _rate is the buy or sell quote read when the service connects; _ordRate starts there and
	 * then follows the rate editor through valueChaged; _cd is the conditional distance used as
	 * the trailing-stop minimum.
	 */
	protected double _rate, _ordRate, _cd, _mult, _step, _trailing_step, _stopRateLimit, _limitRateLimit;
	protected float defStop, defLimit;
	protected Pair _pair;
	protected ConditionalOrdersHelper conOrdHelper = null;
    
    /**
     * The listener is built in the constructor so the final field is set before any lifecycle
     * call. It ignores updates while _pair is still null, before the service connects, and updates
     * for other pairs. A matching update is posted to the UI thread, where _pair is replaced and
     * the subclass redraws through setValues.
     */
    public AbstractEditOrderView(){
	    apiListener = new DefaultApiListener() {
	        @Override
			public void updatePair(final Pair newPair, final Pair oldPair) {
	        	if ((_pair != null) && _pair.getID().equals(newPair.getID()))
	        		runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_pair = newPair;
							setValues();
						}
					});
			}
		};
    }
    
	@Override
	protected void onRestart() {
		super.onRestart();
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		onCreate(savedInstanceState, R.layout.make_order_view, R.layout.custom_title, 0);

		upPanel = (UpPanel) findViewById(R.id.UpPanel);
		headerText = (TextView) findViewById(R.id.Header);
		accText = (Spinner) findViewById(R.id.Account);
		rateText = (TextView) findViewById(R.id.rate_value);
		rateEdit = (TextboxLayout) findViewById(R.id.rate_edit);
		greaterSropLimitText = (TextView) findViewById(R.id.GreaterText);
		lesserSropLimitText = (TextView) findViewById(R.id.LesserText);
		greaterRateText = (TextView) findViewById(R.id.Greater);
		lesserRateText = (TextView) findViewById(R.id.Lesser);
		greaterRateTextSign = (TextView) findViewById(R.id.GreaterSign);
		lesserRateTextSign = (TextView) findViewById(R.id.LesserSign);
		lots = (AmountView) findViewById(R.id.AmountLayout);
		stopRate = (TextboxLayout) findViewById(R.id.stop_rate);
		trailingStop = (TextboxLayout) findViewById(R.id.trailing_stop);
		limitRate = (TextboxLayout) findViewById(R.id.limit_rate);
		stopSwitch = (ToggleButton) findViewById(R.id.StopSwitch);
		limitSwitch = (ToggleButton) findViewById(R.id.LimitSwitch);
		stopView = findViewById(R.id.StopView);
		limitView = findViewById(R.id.LimitView);
		stopRateLimit = (TextView) findViewById(R.id.stop_rate_limit);
		limitRateLimit = (TextView) findViewById(R.id.limit_rate_limit);
		stopRateLimitSign = (TextView) findViewById(R.id.stop_rate_limit_sign);
		limitRateLimitSign = (TextView) findViewById(R.id.limit_rate_limit_sign);
		trailingStopCheckbox = (CheckBox) findViewById(R.id.trailing_stop_checkbox);
		cancelBtn = (Button) findViewById(R.id.Cancel);
		okBtn = (Button) findViewById(R.id.Ok);
		orderSwitcher = (ViewFlipper) findViewById(R.id.ViewFlipper01);


		// The trailing stop starts disabled, and the checkbox listener below keeps exactly one of
		// the stop rate and the trailing distance editable.
		trailingStop.setEnabled(false);
		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		
		trailingStopCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				stopRate.setEnabled(!isChecked);
				trailingStop.setEnabled(isChecked);
			}
		});
		
		stopSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Toggling a switch expands its section to wrap its content or collapses it to
				// zero height, rather than changing its visibility.
				if (isChecked){
					stopView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
				}
				else{
					stopView.getLayoutParams().height = 0;
				}
				
			}
		});
		limitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					limitView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
				} else{						
					limitView.getLayoutParams().height = 0;
				}				
			}
		});

	}
	
	@Override
    public void onApiServiceConnected() {
		super.onApiServiceConnected();
		// The default stop and limit distances come from preferences, with 10 when unset, and seed
		// the ConditionalOrdersHelper.
		defStop = getService().getPreferences().getFloat("_defaultStop", 10f);
		defLimit = getService().getPreferences().getFloat("_defaultLimit", 10f);
		// 0 means buy
		_isBuy = (getService().getCurrentBuySell() == 0);
		_isMarket = getService().getIsMarketOrder();
		_pair = getOrderPair();
		_rate = _isBuy ? _pair.getBuyRate() : _pair.getSellRate();
		_ordRate = _rate;
		// This gives the number of decimal places from the pair precision: a precision of 0.0001
		// gives -log10 = 4, so rates show 4 digits.
		round_size = (int)Math.round(-Math.log(_pair.getPrecision())/Math.log(10.));
		_cd = _pair.getConditionalDistance();
		_mult = _pair.getMultiplier();
		_step = _pair.getMultiplierStep();
		_trailing_step = _pair.getPrecision()/_pair.getMultiplier();
		// The helper is created only on the first connection, so a later reconnection keeps the
		// helper built from the first pair and defaults.
		if (conOrdHelper == null) conOrdHelper = new ConditionalOrdersHelper(_pair, defLimit, defStop);
				
		headerText.setText(_pair.getName());		
		// The rate, stop and limit editors step by the multiplier step times the multiplier. The
		// trailing editor uses the pips precision, steps by precision divided by multiplier, and
		// has the conditional distance as both its minimum and its start value.
		rateEdit.setStep(_step*_mult);
		stopRate.setStep(_step*_mult);
		limitRate.setStep(_step*_mult);
		rateEdit.setPrecision(round_size);
		stopRate.setPrecision(round_size);
		limitRate.setPrecision(round_size);
		trailingStop.setMin(_cd);
		trailingStop.setPrecision(_pair.getPipsPrecision());
		trailingStop.setStep(_trailing_step);
		trailingStop.setValue(_cd);	
		rateEdit.setListener(this);		
        // The entry rate starts at the helper's entry limit range for this side; a subclass's
        // setValues may replace it.
        rateEdit.setValue(conOrdHelper.getEntryLimitRange(_isBuy));
        // The stop and limit sections are hidden when isPredefinedSLenabled is false, or when
        // isNFAProhibitClose or isHideCondOrders is true.
        if ((!getService().getApi().getRules().isPredefinedSLenabled()) || (getService().getApi().getRules().isNFAProhibitClose()) || getService().getApi().getRules().isHideCondOrders()){
            findViewById(R.id.StopLayout).setVisibility(View.GONE);
            findViewById(R.id.LimitLayout).setVisibility(View.GONE);
        }
		setValues();
	}
	
	protected final ApiListener apiListener;
	@Override
	protected ApiListener getApiListener() {
		return apiListener;
	}	
	

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown on this screen.
		return false;
	}

	@Override
	public abstract void onClick(View v);
	
	public abstract void setValues();
	
	protected abstract Pair getOrderPair();
	
	@Override
	public void valueChaged(TextboxLayout textbox){
		// rateEdit calls this when its value changes, so the edited entry rate becomes _ordRate
		// and the dependent values are redrawn through setValues.
		_ordRate = rateEdit.getValue();
		setValues();		
	}
}

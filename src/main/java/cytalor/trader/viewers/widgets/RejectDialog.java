/*
 * Shows an order rejection with the pair's live rate and, when the rules allow, an editable trader
 * range, and records the user's choice for the caller to read after the dialog closes. Remove
 * marks it not accepted, while Resubmit captures the range and the rate on screen at that moment.
 * The rate listener is added in onStart and removed in onStop, so it updates the view only while
 * the dialog is shown. Back and outside touches don't cancel it, so one of the two buttons must be
 * used.
 */
package cytalor.trader.viewers.widgets;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.Order;
import cytalor.api.interfaces.Pair;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

/**
 * 
 * RejectDialog is UI wrapper for reject order alert
 *
 */
public class RejectDialog extends Dialog {
	
	private AbstractActivityTrading context;
	Button removeButton ;
	Button resubmitButton ;
	private Order order;
	private TextboxLayout traderRange ;
	private TextView currentRate;
	private int trVal = 0;
	private double rateVal = 0;
	private boolean accepted = false;

	
	private final ApiListener apiListener = new DefaultApiListener(){

		@Override
		public void updatePair(Pair newPair, Pair oldPair){
			// Matches by reference to the order's own pair object and updates the text through the
			// activity's UI thread.
			if( order.getPair() == newPair){
				context.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// 0 is buy
						currentRate.setText( order.getBuySell() == 0 ? order.getPair().getBuyRateString() : order.getPair().getSellRateString() );
					}
				});
			}
		}

	};
	
	
	public RejectDialog(AbstractActivityTrading context_, int theme_ , Order order_) {
		super(context_, theme_);
		context = context_;
		order = order_;
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState){
		setContentView(R.layout.reject_dialog);
		setTitle( String.format(context.getResources().getString(R.string.Order_Rejected), order.getID()));
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		TextView text = (TextView) findViewById(R.id.Message);
		text.setText(String.format(context.getResources().getString(R.string.MarketPriceChanged), order.getPair().getName()));
		
		currentRate = (TextView) findViewById(R.id.NewPrice);
		currentRate.setText( order.getBuySell() == 0 ? order.getPair().getBuyRateString() : order.getPair().getSellRateString() );
		
		traderRange = (TextboxLayout) findViewById(R.id.TraderRange);
		// Must come before setValue below, because TextboxLayout posts its text updates through
		// this context cast to an Activity.
		traderRange.setContext(context);
		
		if (!context.getService().getApi().getRules().isUseTraderRange() ) {
			// The rows are collapsed to zero height instead of being removed. The field then keeps
			// its initial 0, which is what getTrVal returns on resubmit.
			findViewById(R.id.TraderRangeLayout).getLayoutParams().height = 0;
			findViewById(R.id.TraderRangeLayouttBorder).getLayoutParams().height = 0;
		} else {
			traderRange.setMin(0);
			traderRange.setMax(99);
			traderRange.setStep(1);
			traderRange.setInputType(Integer.class);
			traderRange.setLength(2);
			// An order range of -1 means unset, so the stored preference is used, falling back to
			// 5.
			traderRange.setValue(order.getTraderRange()!=-1?order.getTraderRange():
								context.getSharedPreferences(context.getSharedPrefKey(), Context.MODE_PRIVATE).getFloat("_tradersRange", 5));
		}
		
		removeButton = (Button) findViewById(R.id.RemoveOrder);
		removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				accepted = false;
				dismiss();
			}
		});
		
		resubmitButton = (Button) findViewById(R.id.ResubmitOrder);
		resubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				accepted = true; 
				trVal = (int) traderRange.getValue();
				// The displayed rate text is parsed back as the resubmit rate, so it must stay a
				// plain decimal number.
				rateVal = Double.parseDouble((String) currentRate.getText());
				dismiss();
			}
		});
		
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		context.getService().getApi().addApiListener(apiListener);
	}
	
	@Override
	protected void onStop(){
		context.getService().getApi().removeApiListener(apiListener);
		super.onStop();
	}
	
	/**
	 * @return the trader range
	 */
	public int getTraderRange(){
		// Reads the live field, which may commit typed text and notify its listener, unlike
		// getTrVal, which is the snapshot taken on Resubmit.
		return (int) traderRange.getValue();
	}

	/**
	 * @return the trVal
	 */
	public int getTrVal() {
		return trVal;
	}

	/**
	 * @return the rateVal
	 */
	public double getRateVal() {
		return rateVal;
	}
	
	public boolean isAccepted(){
		return accepted;
	}
	
	

}

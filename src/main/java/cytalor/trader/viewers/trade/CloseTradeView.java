/*
 * Closes all or part of the current trade, with an option to close with hedge. onCreate binds the
 * hedge checkbox and buttons, then onApiServiceConnected reads the API rules, sets up the amount
 * widget from the trade's pair and caps it at the trade's lot count. The listener leaves for
 * TradesView when this trade or a child of it is deleted; on other trade events it re-enables or
 * disables the hedge checkbox according to getHedgedLots. OK validates the amount and calls
 * closeTrade in a background thread, then stores the returned order ID on the service.
 */
package cytalor.trader.viewers.trade;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiException;
import cytalor.api.exceptions.ApiNotFoundException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiRestrictedException;
import cytalor.api.exceptions.ApiServerException;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.Trade;
import cytalor.trader.Constants;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivity;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.trades.TradesView;
import cytalor.trader.viewers.widgets.AmountView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class CloseTradeView extends AbstractActivityTrading implements
		View.OnClickListener
{
	private AmountView amount;
	private CheckBox withHedge;
	private Button ok;
	private Button cancel;
	boolean _amountInLots;
	boolean _allowHedging;
	private Trade _trade = null;
	private boolean _isPartialClose;

	@Override
	protected ApiListener getApiListener()
	{
		return apiListener;
	}

	private final ApiListener apiListener = new DefaultApiListener()
	{



		@Override
		public void deleteTrade(Trade closedTrade)
		{
			getTrade();
			if (_trade != null)
			{
				// Matches both this trade and any trade whose parent group ID is this trade's ID.
				if ((_trade.getID().equals(closedTrade.getID()) || 
						_trade.getID().equals(closedTrade.getParentGroupTradeId())))
				{
					Intent intent = new Intent(CloseTradeView.this, TradesView.class);
					startActivity(intent);
					// The result code is set before finish, so the calling activity receives it
					// when this screen closes.
					setResult(Constants.SUBACTIVITY_RESULTCODE_BRANCHCLOSE);
					finish();
				}
				else
					if (_trade.getPairID().equals(closedTrade.getPairID()))
						runOnUiThread(new Runnable() {
							public void run() {
								withHedge.setEnabled(getHedgedLots()>0);
							}
						});
				
			}
		}

		@Override
		public void updateTrade(Trade newTrade, Trade oldTrade)
		{
			// Trade updates and new trades on any pair recompute the checkbox, but only while the
			// screen is visible.
			if (isActivityVisiable())
			runOnUiThread(new Runnable() {
				public void run() {
					withHedge.setEnabled(getHedgedLots()>0);
				}
			});
		}

		@Override
		public void newTrade(Trade trade)
		{
			
			if (isActivityVisiable())
			runOnUiThread(new Runnable() {
				public void run() {
					withHedge.setEnabled(getHedgedLots()>0);
				}
			});
		}
	};

	private Trade getTrade()
	{
		if (_trade == null)
			_trade = getService().getCurrentTrade();
		return _trade;
	}

	@Override
	protected void onApiServiceConnected()
	{
		super.onApiServiceConnected();

		getTrade();

		_amountInLots = getService().getApi().getRules().isSytemInLots();
		_allowHedging = getService().getApi().getRules().isAllowHedging();
		
		if (!_allowHedging)
		{
			// Zeroing the layout height collapses the hedging row when the rules forbid hedging.
			findViewById(R.id.HedgingView).getLayoutParams().height = 0;
		}
		
		amount = (AmountView) findViewById(R.id.AmountLayout);
		// Precision follows the trade: trade step precision for trades that are multiples of the
		// trade step, otherwise the pair's minimum increment precision.
		amount.init(_trade.getPair().getLotSize(), _trade.getPair()
				.getTradeStep(), !_amountInLots, _trade.isMultipleByTradeStep() ? _trade.getPair()
				.getTradeStepPrecision() : _trade.getPair().getMinIncPrecision());

		amount.setMaxLots(_trade.getLotCount());
		// Such trades can only be closed in full, so the amount stays at the lot count set below.
		if (!_trade.isMultipleByTradeStep())
		{
			amount.setEnabled(false);
		}
		amount.setValueLots(_trade.getLotCount());
		
		// Relies on withHedge, which is bound in onCreate before the service connects.
		withHedge.setEnabled(getHedgedLots()>0);

		TextView header = (TextView) findViewById(R.id.Header);
		header.setText(String.format(getResources().getString(
				R.string.Close_Position_ID, getTrade().getID())));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		onCreate(savedInstanceState, R.layout.close_position,
				R.layout.custom_title, R.string.Close_Position);
		setHelpId(R.string.CloseHelp);
		withHedge = (CheckBox) findViewById(R.id.WithHedge);

		ok = (Button) findViewById(R.id.OK);
		cancel = (Button) findViewById(R.id.Cancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				CloseTradeView.this.finish();
			}
		});
	}

	String createCloseOrder(String tradeID, double lots)
			throws ApiRestrictedException, ApiNotFoundException,
			ApiConvertException, ApiConnectException, ApiParseException,
			ApiServerException
	{
		// The hedge flag is sent only when the checkbox is both enabled and checked. The range
		// comes from the "_tradersRange" preference and defaults to 5.0.
		return getService().getApi().closeTrade(tradeID, lots,
				(withHedge.isEnabled())&&(withHedge.isChecked()),
				getSharedPreferences(getSharedPrefKey(), MODE_PRIVATE).getFloat("_tradersRange", 5.0F),
				"");
	}

	public void onClick(View v)
	{
		// A zero or negative amount is ignored without any message.
		if (amount.getValueLots() <= 0)
			return;

		// The step divisibility check applies only to trades that are multiples of the trade step,
		// matching the amount setup in onApiServiceConnected.
		if ((_trade.isMultipleByTradeStep()) && (!_trade.getPair().isLotsAmountDevisibleByStep(amount.getValueLots())))
		{
			showMessageBox(String.format(getResources().getString(R.string.AmountMustBeMultiple), _trade.getPair()
					.getName(), _trade.getPair().getTradeStepSting()));
			return;
		}

		_isPartialClose = amount.getValueLots() < _trade.getLotCount(); 

		callMethodInThread(getResources().getString(R.string.Closing),
				new AbstractActivity.Methods()
				{
					public String method() throws ApiException
					{
						// finish is posted before the close call, so the screen closes without
						// waiting for the API result, and the empty return leaves no success
						// message.
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								CloseTradeView.this.finish();
							}
						});
						String orderID = createCloseOrder(getTrade().getID(),
								amount.getValueLots());
						getService().setJustCreatedOrderID(orderID);
						return "";
					}
				});
	}

}

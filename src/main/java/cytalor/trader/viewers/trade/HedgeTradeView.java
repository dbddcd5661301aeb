/*
 * Hedges the current trade by an amount limited to its lot count and to the lots not yet hedged.
 * It reuses the close_position layout but always collapses the hedging row. onApiServiceConnected
 * sets up the amount widget at trade step precision, while the listener leaves for TradesView when
 * this trade or a child of it is deleted. OK recomputes the cap, checks step divisibility and
 * calls hedgeTrade in a background thread.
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
import cytalor.trader.viewers.widgets.TextboxLayout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class HedgeTradeView extends AbstractActivityTrading implements
		View.OnClickListener, TextboxLayout.ChangeListener
{
	private AmountView amount;
	private Button ok;
	private Button cancel;
	boolean _amountInLots;
	boolean _allowHedging;
	private Trade _trade = null;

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
			if (_trade != null && (_trade.getID().equals(closedTrade.getID()) || 
					_trade.getID().equals(closedTrade.getParentGroupTradeId())))
			{
				Intent intent = new Intent(HedgeTradeView.this, TradesView.class);
				startActivity(intent);
				setResult(Constants.SUBACTIVITY_RESULTCODE_BRANCHCLOSE);
				finish();
			}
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

		// The hedge checkbox has no use on this screen, so the row is collapsed whatever the rules
		// say.
		findViewById(R.id.HedgingView).getLayoutParams().height = 0;
		amount = (AmountView) findViewById(R.id.AmountLayout);
		amount.init(_trade.getPair().getLotSize(),
				_trade.getPair().getTradeStep(), !_amountInLots, _trade
						.getPair().getTradeStepPrecision());

		// Example: a 5-lot trade with getNotHedgedLots of -3 gets a value and a maximum of min(5,
		// 3) = 3.
		amount.setValueLots(Math.min(_trade.getLotCount(),
				Math.abs(getNotHedgedLots())));
		amount.setListener(HedgeTradeView.this);
		amount.setMaxLots(Math.min(_trade.getLotCount(),
				Math.abs(getNotHedgedLots())));

		TextView header = (TextView) findViewById(R.id.Header);
		header
				.setText(String.format(getResources().getString(
						R.string.Hedge_Position_ID, getTrade().getID())));

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		onCreate(savedInstanceState, R.layout.close_position,
				R.layout.custom_title, R.string.Hedge_Position);
		setHelpId(R.string.HedgeHelp);

		ok = (Button) findViewById(R.id.OK);
		cancel = (Button) findViewById(R.id.Cancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				HedgeTradeView.this.finish();
			}
		});

	}

	String createHedgeOrder(String tradeID, double lots)
			throws ApiRestrictedException, ApiNotFoundException,
			ApiConvertException, ApiConnectException, ApiParseException,
			ApiServerException
	{
		return getService().getApi().hedgeTrade(tradeID, lots, "");
	}

	public void onClick(View v)
	{
		// The cap is recomputed at click time, because the unhedged lots may have changed since
		// the screen was set up.
		amount.setMaxLots(Math.min(_trade.getLotCount(),
				Math.abs(getNotHedgedLots())));

		// Only a negative amount returns here; zero goes on to the step check.
		if (amount.getValueLots() < 0)
			return;

		if (!_trade.getPair().isLotsAmountDevisibleByStep(
				amount.getValueLots()))
		{
			showMessageBox(String.format(getResources().getString(
					R.string.AmountMustBeMultiple), _trade.getPair().getName(),
					_trade.getPair().getTradeStepSting()));
			return;
		}

		callMethodInThread(getResources().getString(R.string.Hedging),
				new AbstractActivity.Methods()
				{
					public String method() throws ApiException
					{
						// The returned order ID is dropped. If hedgeTrade throws, the finish call
						// below is skipped and the screen stays open.
						createHedgeOrder(getTrade().getID(), amount
								.getValueLots());
						HedgeTradeView.this.finish();
						return "";
					}
				});
	}

	public void valueChaged(TextboxLayout textbox)
	{

	}
}

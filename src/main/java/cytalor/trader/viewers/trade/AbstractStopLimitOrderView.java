/*
 * Provides the shared screen for placing a price-triggered order against the current trade, while
 * subclasses supply an order type code, a display name and the API call that creates the order.
 * When the API service connects, onApiServiceConnected fills the header from the trade cached by
 * getTrade, then calls updateData to show the lot count and the price bound fetched for that trade
 * and order type. The listener repeats updateData on the UI thread whenever the trade or its pair
 * changes, and ends the screen when the trade goes away. OK parses the price field and runs the
 * subclass creation call in a background thread.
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
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.Trade;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivity;
import cytalor.trader.viewers.AbstractActivityTrading;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public abstract class AbstractStopLimitOrderView extends AbstractActivityTrading
	implements View.OnClickListener
{
	private TextView _lotCount;
	private EditText _orderPrice;
	/**
	 * Filled lazily by getTrade from the service's current trade and kept for the life of the
	 * screen, so the listener and onClick all work on the same trade.
	 */
	private Trade _trade = null;
	private TextView _textPriceLimit;


	@Override
	protected ApiListener getApiListener()
	{
		return apiListener;
	}
	

	private final ApiListener apiListener = new DefaultApiListener()
	{


		@Override
		public void updatePair(final Pair newPair, Pair oldPair)
		{
			// Updates for other pairs are ignored; the refresh is posted to the UI thread because
			// updateData writes to views.
			if (getTrade().getPair().getID().equals(newPair.getID()))
				runOnUiThread(new Runnable()
				{

					public void run()
					{
						updateData();
					}
				});
		}

		@Override
		public void updateTrade(final Trade newTrade, Trade oldTrade)
		{
			if (getTrade().getID().equals(newTrade.getID()))
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						updateData();
					}
				});
		}

		@Override
		public void deleteTrade(Trade closedTrade)
		{
			// Called only for its side effect of filling _trade, since the checks below read the
			// field directly.
			getTrade();
			if (_trade.isGroupTrade())
			{
				// For a group trade, the screen also closes when a trade whose parent group is
				// this trade is deleted, not just the group itself.
				if (closedTrade.getID().equals(_trade.getID())
						|| closedTrade.getParentGroupTradeId().equals(_trade.getID()))
					AbstractStopLimitOrderView.this.finish();
			}
			else
			{
				if (closedTrade.getID().equals(_trade.getID()))
				{
					// A hidden screen just finishes, while a visible one hands the closed trade to
					// posClosedDialog instead.
					if (!isActivityVisiable())
					{
						AbstractStopLimitOrderView.this.finish();
					}
					else
						posClosedDialog(closedTrade, true);
				}
			}
		}
	};

	private void updateData()
	{
		_lotCount.setText("Lots: " + getTrade().getLotCount());
		updatePriceRestriction();
	}

	private double getPriceRestriction()
	{
		// Stays 0 when the API throws ApiNotFoundException, so a missing bound is shown through
		// the "<=" branch below as a bound of 0.
		double rate = 0;
		try
		{
			rate = getService().getApi().getStopLimitRate(getTrade().getID(), getOrderType());
		} catch (ApiNotFoundException e)
		{
		}
		return rate;
	}
	
	// A positive rate is a lower bound for the price, otherwise its absolute value is an upper bound
	private void updatePriceRestriction()
	{
		double newRate = getPriceRestriction();
		// Example: a rate of 1.2345 shows "Your price >= 1.2345", and -1.2345 shows "Your price <=
		// 1.2345", each formatted by the pair's rateToString.
		if (newRate > 0)
		{
			_textPriceLimit.setText(getResources().getString(R.string.Your_price)
					+ " >= " + getTrade().getPair().rateToString(newRate));
		}
		else
		{
			_textPriceLimit.setText(getResources().getString(R.string.Your_price)
					+ " <= " + getTrade().getPair().rateToString(Math.abs(newRate)));
		}
	}
	
	private Trade getTrade()
	{
		// Needs the API service to be connected, since getService supplies the trade on the first
		// call.
		if (_trade == null)
			_trade = getService().getCurrentTrade();
		return _trade;
	}

	@Override
	protected void onApiServiceConnected()
	{
		super.onApiServiceConnected();
		((TextView) findViewById(R.id.TradeID)).setText(getResources()
				.getString(R.string.Pos)
				+ ".: " + getTrade().getID());
		((TextView) findViewById(R.id.AccountID)).setText(getResources()
				.getString(R.string.Acc) + ".: "
				+ getTrade().getAccountID());
		((TextView) findViewById(R.id.PairName)).setText(getResources()
				.getString(R.string.Inst)
				+ ".: " + getTrade().getPair().getName());
		((TextView) findViewById(R.id.BuySell)).setText(getResources()
				.getString(R.string.B_S) + ":  " + getResources().getString(GuiUtils.buySellToString(getTrade().getBuySell())));
		((TextView) findViewById(R.id.TradesOpenRate)).setText(getResources()
				.getString(R.string.Open)
				+ ": " + getTrade().getOpenRate());
		
		// Must be assigned before updateData, because updatePriceRestriction writes into this
		// view.
		_textPriceLimit = (TextView)findViewById(R.id.PriceLimit);
		updateData();
	}

	public void onCreate(Bundle savedInstanceState, int tittle)
	{
		// The base onCreate sets the layout, so it has to run before the findViewById calls below.
		onCreate(savedInstanceState, R.layout.stop_limit_order, R.layout.custom_title, tittle);
		_lotCount = (TextView) findViewById(R.id.LotCount);
		_orderPrice = (EditText) findViewById(R.id.Price);
		((Button) findViewById(R.id.OK)).setOnClickListener(this);
	}

	public void onClick(View v)
	{
		callMethodInThread(getResources().getString(R.string.Creating_Please_wait),
				new AbstractActivity.Methods()
				{
					public String method() throws ApiException
					{
						// Double.parseDouble throws NumberFormatException for empty or non-numeric
						// text, which is not an ApiException.
						final String orderID = createStopLimitOrder(getTrade().getID(),
								Double.parseDouble(_orderPrice.getText().toString()));
						return getOrderName() + " "
								+ getResources().getString(R.string.Order)
								+ ": " + orderID + " "
								+ getResources().getString(R.string.was_successfully_created);
					}
				});
	}

	/**
	 * Order type code passed to getStopLimitRate to look up the price bound for this kind of
	 * order.
	 */
	abstract int getOrderType();

	abstract String getOrderName();

	/**
	 * Creates the order on the API for the given trade and price and returns the new order's ID,
	 * which is put into the success message.
	 */
	abstract String createStopLimitOrder(String tradeID, double price)
			throws ApiRestrictedException,
			ApiNotFoundException, ApiConvertException, ApiConnectException,
			ApiParseException, ApiServerException;

}

/*
 * Activity for creating or changing the stop or limit order attached to one trade. When the
 * service connects, it takes either the service's current trade and order type, looking for an
 * existing order of that type on the trade, or the current order and that order's trade. A null
 * order means a new one will be created. OK checks the entered rate against the pair's current
 * price and conditional distance, then sends the matching API call in a background thread. The API
 * listener keeps the view in step with price, order and trade changes.
 */
package cytalor.trader.viewers.order;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.exceptions.ApiException;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.Order;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.Trade;
import cytalor.trader.Constants;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.trades.TradesView;
import cytalor.trader.viewers.widgets.OrderDataView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Enumeration;

public class EditSLOrderView extends AbstractActivityTrading implements View.OnClickListener {


	TextView header;
	OrderDataView orderView;
	Button ok;
	Button cancel;
	
	Trade _trade = null;
	/**
	 * Set in onApiServiceConnected; it stays null when the trade has no order of _orderType, which
	 * switches the header and onClick from modify to create.
	 */
	Order _order = null;
	Pair _pair = null;
	
	int _orderType;
	
	@Override
	protected void onApiServiceConnected() {
		super.onApiServiceConnected();
		
		// A current trade takes priority; otherwise a current order must be set, because the else
		// branch uses it without a null check.
		if (getService().getCurrentTrade() != null) {
			_trade = getService().getCurrentTrade();
			_orderType = getService().getCurOrderType();
			Enumeration<Order> en = getService().getApi().getOrders().getEnumeration();
			Order o;
			while (en.hasMoreElements()) {
				o = en.nextElement();
				// The first order on this trade with the requested type is taken; if none matches,
				// _order stays null.
				if (o.getTradeID().equals(_trade.getID()) && o.getOrderType() == _orderType) {
					_order = o;
					break;
				}
			}
		} else {
			_order = getService().getCurrentOrder();
			_trade = getService().getApi().getTrades().getTrade(_order.getTradeID());
			_orderType = _order.getOrderType();
		}
		
		// 7 is a stop order, 8 a limit order
		if (_orderType == 7) {
			setHelpId(R.string.StopHelp);
		} else if (_orderType == 8) {
			setHelpId(R.string.LimitHelp);
		}
		
		_pair = _trade.getPair();
		
		// The header reads Make or Modify, then Stop or Limit (any type other than 7 shows Limit),
		// then the position number.
		header.setText(
				new StringBuilder()
					.append(getService().getResources().getString(_order == null ? R.string.Make : R.string.Modify))
					.append(" ")
					.append(getService().getResources().getString(_orderType == 7 ? R.string.Stop : R.string.Limit))
					.append(" ")
					.append(getService().getResources().getString(R.string.Order_for_Position_N))
					.append(_trade.getID())
					.toString()
				);
		orderView.setValues(_trade, _pair, _order, _orderType);
		
		// The buttons are wired only after the service connects, so onClick cannot run before
		// _trade and _pair are set.
		ok = (Button)findViewById(R.id.OK);
		cancel = (Button) findViewById(R.id.Cancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
    protected ApiListener getApiListener() {
		return apiListener;
	}
	protected final ApiListener apiListener = new DefaultApiListener() {
		@Override
		public void updatePair(Pair newPair , Pair oldPair) {
			// Live prices are applied only while a new order is being created; for an existing
			// order, _pair keeps the value taken at connect time, and checkValues uses that.
			if (EditSLOrderView.this._pair.getID().equals(newPair.getID()) && EditSLOrderView.this._order == null) {
				runOnUiThread(new Runnable() {
					
					public void run() {
						_pair = newPair;
						EditSLOrderView.this.orderView.updatePair(_pair);
					}
				});
				
			}
		}
		
		@Override
		public void deleteOrder(Order order) {
			// Deletion of the order being edited is reported as executed; that dialog cannot be
			// cancelled and its button closes the activity.
			if (EditSLOrderView.this._order == null || !EditSLOrderView.this._order.getID().equals(order.getID())) return;
			runOnUiThread(new Runnable() {
				
				public void run() {
					orderExecuted();
				}
			});
		}
		
		@Override
		public void updateOrder(Order newOrder , Order oldOrder) {
			if (EditSLOrderView.this._order == null || !EditSLOrderView.this._order.getID().equals(newOrder.getID())) return;
			// The fields are updated and the view is refreshed on the UI thread.
			runOnUiThread(new Runnable() {
				
				public void run() {
					_order = newOrder;
					_trade = getService().getApi().getTrades().getTrade(_order.getTradeID());
					orderView.setValues(_trade, _pair, _order, _orderType);
				}
			});
		}
		
		@Override
		public void deleteTrade(Trade closedTrade) {
			// Once this trade is closed, or a trade whose parent group id equals this trade's id,
			// there is nothing left to edit, so the activity opens TradesView and returns the
			// branch-close result code to its caller.
			if (_trade == null || !(_trade.getID().equals(closedTrade.getID()) || _trade.getID().equals(closedTrade.getParentGroupTradeId()))) {
				return;
			}
			Intent intent = new Intent(EditSLOrderView.this, TradesView.class);
			startActivity(intent);
			setResult(Constants.SUBACTIVITY_RESULTCODE_BRANCHCLOSE);
			finish();
		}
		
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, R.layout.order_sl_layout, R.layout.custom_title, R.string.Edit_Order);
		header = (TextView) findViewById(R.id.Header);
		orderView = (OrderDataView) findViewById(R.id.OrderView);
		
		// Default help; onApiServiceConnected replaces it once the order type is known.
		setHelpId(R.string.StopHelp);
	}
	
	
	private void orderExecuted() {
		new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.Order_was_executed))
		.setCancelable(false)
		.setPositiveButton(getResources().getString(R.string.Back_to_orders), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).create().show();
	}
	
	private boolean checkValues() {
		double min = Double.MAX_VALUE;
		double max = Double.MIN_VALUE;
		// When getBuySell is 0, a stop must lie at least the conditional distance below the sell
		// rate and a limit at least that far above it; otherwise the bounds mirror this around the
		// buy rate. Example: a sell rate of 1.2000, a distance of 5 and a multiplier of 0.0001
		// give a stop maximum of 1.1995.
		if (_trade.getBuySell() == 0) {
			if (_orderType == 7) {
				min = 0;
				max = _pair.getSellRate() - _pair.getConditionalDistance() * _pair.getMultiplier();
			} else if (_orderType == 8) {
				min = _pair.getSellRate() + _pair.getConditionalDistance() * _pair.getMultiplier();
				max = Double.MAX_VALUE;
			}
		} else {
			if (_orderType == 7) {
				min = _pair.getBuyRate() + _pair.getConditionalDistance() * _pair.getMultiplier();
				max = Double.MAX_VALUE;
			} else if (_orderType == 8) {
				min = 0;
				max = _pair.getBuyRate() - _pair.getConditionalDistance() * _pair.getMultiplier();
			}
		}
		
		String errMsg;
		// An out-of-range rate produces an error dialog that names the violated bound at the
		// pair's precision, and returning false keeps the activity open.
		if (orderView.getRate() < min) {
			errMsg = getService().getResources().getString(R.string.Rate_may_not_be_smaller_than) + " " +
				GuiUtils.rateToString(min, _pair.getPrecision());
		} else if (orderView.getRate() > max) {
			errMsg = getService().getResources().getString(R.string.Rate_may_not_be_larger_than) + " " +
				GuiUtils.rateToString(max, _pair.getPrecision());
		} else {
			return true;
		}
		new AlertDialog.Builder(EditSLOrderView.this)
		.setMessage(errMsg)
		.setPositiveButton(R.string.OK, null)
		.setTitle(R.string.Error).create().show();
		return false;
	}

	public void onClick(View v) {
		if(v.equals(ok)) {
			if (checkValues()) {
				// An existing order whose rate is unchanged and that has no trailing distance
				// needs no API call, so the screen just closes.
				if(_order != null && !orderView.isTrailDist() && _order.getRate() == orderView.getRate()) {
					finish();
					return;
				}
				callMethodInThread(getResources().getString(R.string.Please_wait), new Methods() {
					
					public String method() throws ApiException {
						// A trailing distance takes the place of the fixed-rate paths: it is sent
						// as a stop trail on the trade, whatever _orderType is.
						if (orderView.isTrailDist()) {
							getService().getApi()
								.changeStopTrailOnTrade(_trade.getID(), orderView.getTrailDist(), null);
						} else {
							// Existing orders are changed by trade id and new ones are created on
							// the trade; only types 7 and 8 send anything.
							if (_orderType == 7) {
								if (_order != null) {
									getService().getApi().changeStopRate(_trade.getID(), orderView.getRate());
								} else {
									getService().getApi().createStopOrder(_trade.getID(), orderView.getRate(), null);
								}
							} else if (_orderType == 8) {
								if (_order != null) {
									getService().getApi().changeLimitRate(_trade.getID(), orderView.getRate());
								} else {
									getService().getApi().createLimitOrder(_trade.getID(), orderView.getRate(), null);
								}
							}
						}
						// finish runs on the UI thread and only after the API call has returned;
						// if the call throws, the activity stays open.
						runOnUiThread(new Runnable() {
							
							
							public void run() {
								finish();
							}
						});
						
						return null;
					}
				});
				
			}
		} else if(v.equals(cancel)) {
			finish();
		}
		
	}

}

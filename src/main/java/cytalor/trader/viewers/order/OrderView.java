/*
 * Shows one order's details, its attached stop and limit orders and the trade it belongs to, with
 * buttons to edit or remove it. When the API service connects, the order is taken from the
 * service. All orders are then scanned for stop (type 7) and limit (type 8) orders whose trade ID
 * equals this order's ID. setValues turns _order, _stopOrder and _limitOrder into the underscore
 * display fields, and updateFields copies those fields into the views, so setValues must run
 * before updateFields. The API listener updates the cached orders on changes, recomputes with
 * setValues and posts updateFields to the UI thread. onDestroy clears the service's current order.
 */
package cytalor.trader.viewers.order;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.Order;
import cytalor.api.interfaces.Pair;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.create_order.EditEntryOrderView;
import cytalor.trader.viewers.widgets.ProximityView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Enumeration;

public class OrderView extends AbstractActivityTrading implements View.OnClickListener {

    private ProximityView proximity;

    private TextView amount;
    private TextView date;
    private TextView header;
    private TextView limit;
    private TextView pair;
    private TextView pairType;
    private TextView position;
    private TextView positionRate;
    private TextView side;
    private View instrumentTypesLine;
    private ImageView sideImage;
    private TextView stop;
    private TextView stopText;
    private TextView rate;
    private TextView time;
    private TextView type;

    /**
     * Display values cached by setValues and written to the views by updateFields, so the
     * computing can run on the listener's thread while only the view writes are posted to the UI
     * thread.
     */
    private String _amount;
    private String _date;
    private boolean _isEditable = false;
    private boolean _isRemovable = false;
    private boolean _isTrStop;
    private String _limitValue;
    private int _sideImage;
    private int _stopName;
    private String _stopValue;
    private double _proximity;
    private String _rate;
    private String _time;
    private String _position;
    private String _positionRate;

    /**
     * _order is the displayed order; _stopOrder and _limitOrder are orders whose trade ID equals
     * _order's ID, found when the service connects and kept current by the listener.
     */
    private Order _order = null;
    private Order _stopOrder = null;
    private Order _limitOrder = null;

    private TextView editOrder;
    private TextView removeOrder;

    private View slLayout;
    private View positionLayout;

    /**
     * Each handler only reacts when the event concerns this order, its pair or one of its attached
     * orders; other events are ignored.
     */
    private final ApiListener apiListener = new DefaultApiListener(){

        @Override
        public void updatePair(final Pair newPair, final Pair oldPair) {
            // Only a visible screen showing an order on the changed pair refreshes; the order
            // object itself is not replaced here.
            if (isActivityVisiable() && getOrder() != null && getOrder().getPair().getID().equals(newPair.getID())) {
                setValues();
                runOnUiThread(new Runnable() {
                    public void run() {
                            updateFields();
                    }
                });
            }
        }//updatePair()

        public void updateOrder(final Order newOrder, final Order oldOrder) {
            if (getOrder() != null) {
                // The getOrder() check above fills _order if it was null, so _order can be
                // dereferenced here.
                if ( newOrder.getID().equals(_order.getID()) ) {
                    _order = newOrder;
                    setValues();
                    runOnUiThread(new Runnable() {
                        public void run() {
                                updateFields();
                        }
                    });
                } else if (_limitOrder != null && _limitOrder.getID().equals(newOrder.getID())) {
                    _limitOrder = newOrder;
                    setValues();
                    runOnUiThread(new Runnable() {
                        public void run() {
                                updateFields();
                        }
                    });
                } else if (_stopOrder != null && _stopOrder.getID().equals(newOrder.getID())) {
                    _stopOrder = newOrder;
                    // The flag is only ever set to true here, but setValues recomputes it from
                    // _stopOrder right after, so its result is what is shown.
                    if (_stopOrder.getTrailDistance() > 0) {
                        _isTrStop = true;
                    }
                    setValues();
                    runOnUiThread(new Runnable() {
                        public void run() {
                                updateFields();
                        }
                    });
                }
            }
        }//updateOrder()

        @Override
        public void deleteOrder(final Order order) {
            if (getOrder() != null) {
                // Deleting the displayed order closes the screen; deleting an attached order only
                // clears that reference.
                if(getOrder().getID().equals(order.getID())) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            finish();
                        }
                    });
                } else if ((_stopOrder != null) && (order.getID().equals(_stopOrder.getID()))) {
                    // With no stop order, setValues falls back to _order's own trail distance for
                    // the stop text, or leaves it empty.
                    _stopOrder = null;
                    setValues();
                    runOnUiThread(new Runnable() {
                        public void run() {
                                updateFields();
                        }
                    });
                } else if ((_limitOrder != null) && (order.getID().equals(_limitOrder.getID()))) {
                    _limitOrder = null;
                    setValues();

                    runOnUiThread(new Runnable() {
                        public void run() {
                                updateFields();
                        }
                    });
                }
            }
        }//deleteOrder()

        @Override
        public void newOrder(final Order order) {
            if (getOrder() != null) {
                // A new order belongs to this one when its trade ID equals this order's ID; orders
                // of other types are ignored but still trigger a refresh.
                if (order.getTradeID().equals(_order.getID())) {
                    // 8 = limit order, 7 = stop order
                    if (order.getOrderType() == 8) {
                        _limitOrder = order;
                    } else if (order.getOrderType() == 7) {
                        _stopOrder = order;
                        if (_stopOrder.getTrailDistance() > 0) {
                            _isTrStop = true;
                        }
                    }
                    setValues();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            updateFields();
                        }
                    });
                }
            }
        }
    };


    /**
     * Needs _order to be non-null. For the stop text, a stop order with trail distance 10 gives
     * "10" under the TrailingStop label. With trail distance 0 and rate 1.2345 it gives "1.2345"
     * under Stop. getBuySell() of 1 picks the sell image; any other value picks buy.
     */
    private void setValues() {
        _rate = (_order.getRate() > 0) ? _order.getRateString() : "";
        _amount = _order.getStringAmount();
        _proximity = _order.getProximity();
        _sideImage = (_order.getBuySell() == 1) ? R.drawable.sell : R.drawable.buy;
        // The position and its open rate are shown only while the trade with this order's trade ID
        // is in the trade list; otherwise both are blank.
        if (getService().getApi().getTrades().getTrade(_order.getTradeID()) == null) {
            _position = "";
            _positionRate = "";
        } else {
            _position = _order.getTradeID();
            _positionRate = getService().getApi().getTrades().getTrade(_order.getTradeID()).getOpenRateString();
        }
        if (_stopOrder != null) {
            _isTrStop = (_stopOrder.getTrailDistance() > 0);
            _stopValue = (_isTrStop ? ("" + _stopOrder.getTrailDistance()) : "" + _stopOrder.getRate());
        } else {
            _isTrStop = _order.getTrailDistance() > 0;
            _stopValue = _isTrStop ? String.valueOf(_order.getTrailDistance()) : "";
        }
        _stopName = (_isTrStop ? R.string.TrailingStop : R.string.Stop);
        _limitValue = (_limitOrder != null) ? ("" + _limitOrder.getRate()) : "";
        // Both formats use the default locale; "hh" with "a" gives a 12-hour time with an AM/PM
        // marker.
        _date = new SimpleDateFormat("MMM dd, yyyy").format(_order.getOrderTime());
        _time = new SimpleDateFormat("hh:mm a").format(_order.getOrderTime());

        // Editing needs both checks to pass; removal needs only one.
        _isEditable = isOrderEditable(_order) && isCanEditOrderNow(_order);
        _isRemovable = isOrderRemovable(_order);
    }//setValues()

    /**
     * Must run on the UI thread after setValues; it also reads _order's pair for the proximity
     * precision.
     */
    private void updateFields() {
        // The instrument type line is only ever hidden here, never made visible again.
        if (getService().getApi().getRules().isAllPairTypesAccess()) {
            instrumentTypesLine.setVisibility(View.GONE);
        }
        rate.setText(_rate);
	    amount.setText(_amount);
	    proximity.setProximity(_proximity, _order.getPair().getPipsPrecision());
	    sideImage.setImageDrawable(getResources().getDrawable(_sideImage));
	    date.setText(_date);
	    time.setText(_time);
	    position.setText(_position);
	    positionRate.setText(_positionRate);
	    stopText.setText(_stopName);
	    stop.setText(_stopValue);
	    limit.setText(_limitValue);
		date.setText(_date);
		time.setText(_time);
		removeOrder.setEnabled(_isRemovable);
		editOrder.setEnabled(_isEditable);
    }

    @Override
    protected ApiListener getApiListener() {
        return apiListener;
    }

    /**
     * Runs once the service is available and fills the static parts of the screen that later
     * events do not change.
     */
    protected void onApiServiceConnected() {
        super.onApiServiceConnected();
        _order = getOrder();
        // An order on an existing trade shows the position section and hides the stop/limit
        // section. Otherwise that section is shown unless the order is a limit (8) or a stop (7)
        // with trail distance below 1. A type 7 order with trail distance 5 shows it, one with
        // trail distance 0 hides it, and a type 3 order shows it.
        if (getService().getApi().getTrades().getTrade(_order.getTradeID()) != null) {
            positionLayout.setVisibility(View.VISIBLE);
            slLayout.setVisibility(View.GONE);
        } else {
            positionLayout.setVisibility(View.GONE);
	        if (_order.getOrderType() != 8 && !(_order.getOrderType() == 7 && (_order.getTrailDistance() < 1))) {
                slLayout.setVisibility(View.VISIBLE);
            } else {
                slLayout.setVisibility(View.GONE);
            }
        }
	    // If several stop or limit orders match, the last one in enumeration order is kept.
	    Enumeration<Order> en = getService().getApi().getOrders().getEnumeration();
	    while (en.hasMoreElements()) {
            Order o = en.nextElement();
            if (o.getTradeID().equals(_order.getID())) {
                if (o.getOrderType() == 7) {
                    _stopOrder = o;
                    if (_stopOrder.getTrailDistance() > 0) {
                        _isTrStop = true;
                    }
                } else if (o.getOrderType() == 8) {
                    _limitOrder = o;
                }
            }
        }
	    header.setText(getResources().getString(R.string.ID) + " " + getOrder().getID() + " "
			    + getResources().getString(R.string.Account) + " " + _order.getAccountID());
	    pair.setText(_order.getPair().getName());
	    pairType.setText(getPairTypeString(_order.getPair().getType()));
	    type.setText(_order.getStringOrderType());

	    side.setText(getResources().getString(GuiUtils.buySellToString(_order.getBuySell())));


	    // setValues below recomputes _isTrStop, so this early assignment does not decide the final
	    // value.
	    if (_order.getTrailDistance() > 0) {
            _isTrStop = true;
        }
        setValues();
        updateFields();
    }

    /**
     * Refreshes only once the service is connected, since setValues needs both _order and the
     * service; the view references come from onCreate.
     */
    protected void onResume() {
        super.onResume();
        if (isApiServiceConnected) {
            setValues();
            runOnUiThread(new Runnable() {
                public void run() {
                    updateFields();
                }
            });
        }
    }

	public void onCreate(Bundle savedInstanceState) {
		// The superclass overload sets the content layout, the custom title and the screen title
		// before any findViewById call below.
		onCreate(savedInstanceState, R.layout.order_view, R.layout.custom_title, R.string.Order_Details);

		header = (TextView)findViewById(R.id.Header);

        setHelpId(R.string.OrderDetailsHelp);

		pair = (TextView)findViewById(R.id.OrdDetailsPair);
		amount = (TextView)findViewById(R.id.OrdDetailAmountValue);
		side = (TextView)findViewById(R.id.OrdDetailSide);
		rate = (TextView)findViewById(R.id.OrdDetailsRate);
		type = (TextView)findViewById(R.id.OrdDetailsType);
		date = (TextView)findViewById(R.id.OrdDetailsDate);
		time = (TextView)findViewById(R.id.OrdDetailsTime);
		positionLayout = findViewById(R.id.positionLayout);
		position = (TextView)findViewById(R.id.OrdDetailPosition);
		positionRate = (TextView)findViewById(R.id.OrdDetailsPosRate);
		slLayout = findViewById(R.id.slLayout);
		stopText = (TextView)findViewById(R.id.stopText);
		stop = (TextView)findViewById(R.id.stopValue);
		limit = (TextView)findViewById(R.id.limitValue);
		proximity = (ProximityView)findViewById(R.id.ProximityLayout);
		sideImage = (ImageView)findViewById(R.id.OrdDetailsSideImg);
		editOrder = (TextView)findViewById(R.id.EditOrder);
		removeOrder = (TextView)findViewById(R.id.RemoveOrder);
        pairType = (TextView)findViewById(R.id.InstrumentTypes);
        instrumentTypesLine = findViewById(R.id.InstrumentTypesLine);

		editOrder.setOnClickListener(this);
		removeOrder.setOnClickListener(this);
    }//onCreate()

    /**
     * Fetches the current order from the service lazily and caches it; later calls return the
     * cached order even if the service's current order changes.
     */
    private Order getOrder() {
        if(_order == null) {
            _order = getService().getCurrentOrder();
        }
        return _order;
    }

    public void onClick(View v) {
        if (getService() != null) {
            // The remove button only opens dialog 100; the dialog handles the removal.
            if (v.equals(removeOrder)) {
                showDialog(100);
            } else if (v.equals(editOrder)) {
				// 3 and 2 are entry order types
				if (_order.getOrderType() == 3 || _order.getOrderType() == 2) {
					// Editability is checked again at click time, because the enabled state from
					// the last refresh may be stale; a failed check disables the button.
					if (isOrderEditable(_order) && isCanEditOrderNow(_order)) {
						Intent intent = new Intent();
						intent.setClass(this, EditEntryOrderView.class);
						startActivityForResult(intent, 0);
					} else {
						editOrder.setEnabled(false);
					}
				} else if (_order.getOrderType() == 8 || _order.getOrderType() == 7) {
                    getService().setCurrentTrade(null); // the editor takes the chosen order, not a trade seen before
                    // The editor is given the order type (stop or limit) through the service
                    // rather than through the intent.
                    getService().setCurOrderType(_order.getOrderType());
                    Intent intent = new Intent();
                    intent.setClass(this, EditSLOrderView.class);
                    startActivityForResult(intent, 0);
                }
            }
        }
    }//onClick()

    /**
     * Clears the service's current order before the superclass teardown, so the next screen does
     * not pick it up through getOrder().
     */
    public void onDestroy() {
        if(getService() != null) {
            getService().setCurrentOrder(null);
        }
        super.onDestroy();
    }
}

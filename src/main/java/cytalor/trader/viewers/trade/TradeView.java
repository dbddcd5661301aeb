/*
 * Shows the details of one open trade: its pair, amount and side, profit and loss, open and
 * current rates, open date and time, and the IDs of any stop, trailing stop or limit orders
 * attached to it, with buttons to close, edit the stop or limit, or hedge. onCreate binds the
 * widgets, and once the API service connects, onApiServiceConnected applies the account rules and
 * init fills the fixed values and scans the existing orders. update recomputes the live P/L and
 * rate strings, and updateView copies all cached strings onto the widgets. API listener callbacks
 * change the cached values and post refreshes through runOnUiThread. The trade is taken lazily
 * from the service's current trade, and onDestroy clears it there again.
 */
package cytalor.trader.viewers.trade;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.Order;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.Trade;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.order.EditSLOrderView;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Enumeration;

public class TradeView extends AbstractActivityTrading implements View.OnClickListener {
    
    /**
     * Trade shown by this screen, set by getTrade from the service's current trade and kept for
     * the activity's lifetime once set; onDestroy compares it by reference with the service's
     * current trade.
     */
    private Trade _trade = null;

    private TextView close;
    private TextView hedge;
    private TextView stop;
    private TextView limit;
    private View btnPanel;
    private TextView pairName;
    private TextView buysellCount;
    private TextView PL;
    private TextView netPL;
    private TextView openRate;
    private TextView curRate;

    private TextView stopOrder;
    private View stopOrderView;
    private TextView trStopOrder;
    private TextView limitOrder;
    private View limitOrderView;
    private TextView pairType;
    private View instrumentTypesLine;

    private TextView date;
    private TextView time;

    /**
     * Display text is cached in these fields so listener callbacks can change it and updateView
     * can apply it later on the UI thread; the order fields hold an order ID, or "" once that
     * order is gone.
     */
    private String pairNameValue;
    private String buysellCountValue;
    private String PLValue;
    private String netPLValue;
    private String openRateValue;
    private String curRateValue;
    private String stopOrderValue;
    private String limitOrderValue;
    private String trStopOrderValue;
    private String dateValue;
    private String timeValue;
    
    /**
     * White when net P/L is exactly zero, otherwise the green or red rate colour set in update.
     */
    private int netPLColor;
    
    /**
     * Both start true; init replaces them with the rule-based edit flag and ANDs in each attached
     * order's editability, and false hides the matching button in updateView.
     */
    private boolean canStop = true;
    private boolean canLimit = true;


    @Override
    protected ApiListener getApiListener() {
        return apiListener;
    }

    private final ApiListener apiListener = new DefaultApiListener() {
        public void updatePair(final Pair newPair, Pair oldPair) {
            // Only a rate change on this trade's own pair triggers update, because the current
            // rate and P/L depend on that pair.
            if (!isActivityVisiable())
                return;
            if (getTrade().getPair().getID().equals(newPair.getID())) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        update();
                    }
                });
            }
        }

        public void updateTrade(Trade newTrade, Trade oldTrade) {
            if (!isActivityVisiable())
                return;
            // A change to this trade recomputes everything; a change to any other trade only
            // re-evaluates whether hedging the service's current trade is enabled.
            if (getTrade().getID().equals(newTrade.getID())) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        update();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        hedge.setEnabled(isHedgeEnabled(getService().getCurrentTrade()));
                    }
                });
            }
        }

        public void deleteTrade(Trade closedTrade) {
            // Called for its side effect of caching _trade, which the null check below then reads.
            getTrade();
            if (_trade != null){ // The current trade may not be known yet
                // For a group trade the screen closes when the group itself or any child trade
                // whose parent group ID matches is deleted.
                if (_trade.isGroupTrade()) {
                    if (closedTrade.getID().equals(_trade.getID()) || closedTrade.getParentGroupTradeId().equals(_trade.getID())) {
                        finish();
                    }
                }
                else {
                    if (closedTrade.getID().equals(_trade.getID())) {
                        finish();
                    }
                    else {
                        // Another trade was closed, so the hedge button is re-checked, here also
                        // requiring the hedging rule, and only while the screen is visible.
                        if (isActivityVisiable()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hedge.setEnabled(getService().getApi().getRules().isAllowHedging() && isHedgeEnabled(getService().getCurrentTrade()));
                                }
                            });
                        }
                    }
                }
            }
        }

        public void newTrade(Trade trade) {
            if (!isActivityVisiable())
                return;
            runOnUiThread(new Runnable() {
                public void run() {
                    hedge.setEnabled(isHedgeEnabled(getService().getCurrentTrade()));
                }
            });
        }

        public void newOrder(Order order) {
            // Only orders attached to this trade count. A stop with a trail distance above 0 is
            // treated as trailing and clears the plain stop slot, so at most one stop ID shows;
            // e.g. a stop with trail 10 sets trStopOrderValue to its ID and stopOrderValue to "".
            if (getTrade().getID().equals(order.getTradeID())) {
                // 8 = limit order, 7 = stop order
                if (order.getOrderType() == 8) {
                    limitOrderValue = order.getID();
                } else if (order.getOrderType() == 7) {
                    if (order.getTrailDistance() > 0) {
                        trStopOrderValue = order.getID();
                        stopOrderValue = "";
                    } else {
                        stopOrderValue = order.getID();
                        trStopOrderValue = "";
                    }
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        updateView();
                    }
                });
            }
        }

        public void deleteOrder(Order order) {
            // The deleted order is matched by ID against the limit, stop and trailing slots in
            // that order, without checking its trade ID; the view refreshes only when a slot was
            // cleared.
            boolean cleared = true;
            if (order.getID().equals(limitOrderValue)) {
                limitOrderValue = "";
            } else if (order.getID().equals(stopOrderValue)) {
                stopOrderValue = "";
            } else if (order.getID().equals(trStopOrderValue)) {
                trStopOrderValue = "";
            } else {
                cleared = false;
            }

            if (cleared) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        updateView();
                    }
                });
            }

        }

        @Override
        public void updateOrder(Order newOrder, Order oldOrder) {
            // A stop order whose trail distance crosses between above 0 and below 1 moves its ID
            // between slots, e.g. old trail 5 and new trail 0 moves it to the plain stop slot; any
            // other change just refreshes.
            if (getTrade().getID().equals(newOrder.getTradeID())) {
                if (oldOrder.getOrderType() == 7) {
                    if (oldOrder.getTrailDistance() > 0
                            && newOrder.getTrailDistance() < 1) {
                        trStopOrderValue = "";
                        stopOrderValue = newOrder.getID();
                    } else if (oldOrder.getTrailDistance() < 1
                            && newOrder.getTrailDistance() > 0) {
                        stopOrderValue = "";
                        trStopOrderValue = newOrder.getID();
                    }
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        updateView();
                    }
                });
            }
        }
    };

    @Override
    protected void onApiServiceConnected() {
        super.onApiServiceConnected();
    	// The hedge button is removed entirely when hedging is not allowed, and is otherwise
    	// enabled according to the service's current trade.
    	if(!isHedgeAllowed())
    	    hedge.setVisibility(View.GONE);
    	else
    	    hedge.setEnabled(isHedgeEnabled(getService().getCurrentTrade()));

        // Under the NFA close prohibition the close button and the stop and limit rows are hidden
        // before init fills them.
        if (getService().getApi().getRules().isNFAProhibitClose()) {
            stopOrderView.setVisibility(View.GONE);
            limitOrderView.setVisibility(View.GONE);
            close.setVisibility(View.GONE);
        }

    	init();
    }

    private void init() {
    	// getTrade must run before the _trade dereferences below.
    	if (isApiServiceConnected) {
    		getTrade();  
    		// The instrument type line only shows when the account is limited to some pair types.
    		if (getService().getApi().getRules().isAllPairTypesAccess()) {
    			instrumentTypesLine.setVisibility(View.GONE);
    		} else {
    			pairType.setText(getPairTypeString(_trade.getPair().getType()));
    		}

    		// Editing of stop and limit is refused when either rule applies.
    		boolean canEdit = !getService().getApi().getRules().isNFAProhibitClose() &&
    						  !getService().getApi().getRules().isHideCondOrders();

    		canStop = canEdit;
    		canLimit = canEdit;

    		((TextView)findViewById(R.id.Header)).setText(getResources().getString(R.string.PositionN) + " " + _trade.getID() +
            	((getService().getApi().getAccounts().getCount()> 1 )
            	?(" (" + (_trade.isGroupTrade() ? "m"+ _trade.getGroupID() : _trade.getAccountID()) + ")")
            	:(""))
            );

    		pairNameValue = _trade.getPairName();
    		// Formatted once in the default locale, since the open time does not change.
    		dateValue = new SimpleDateFormat("MMM dd, yyyy").format(_trade.getOpenTime());
    		timeValue = new SimpleDateFormat("hh:mm a").format(_trade.getOpenTime());
    		openRateValue = _trade.getOpenRateString();
    		String amount = _trade.getStringAmount();
    		// Buy-sell value 0 means Buy; any other value means Sell.
    		buysellCountValue = amount + " " + (_trade.getBuySell() == 0 ? getResources().getString(R.string.Buy) : getResources().getString(R.string.Sell));

    		// Every order is scanned, so a single non-editable stop or limit attached to this
    		// trade is enough to hide its button.
    		Enumeration<Order> iterator = getService().getApi().getOrders().getEnumeration();
    		while (iterator.hasMoreElements()) {
    			Order order = iterator.nextElement();
    			if (order.getTradeID().equals(_trade.getID())) {
    				if (order.getOrderType() == 8) {
    					limitOrderValue = order.getID();
    					canLimit &= isOrderEditable(order);
    				} else if (order.getOrderType() == 7) {
    					canStop &= isOrderEditable(order);
    					if (order.getTrailDistance() > 0) {
    						trStopOrderValue = order.getID();
    						stopOrderValue = "";
    					} else {
    						trStopOrderValue = "";
    						stopOrderValue = order.getID();
    					}
    				}
    			}
    		}
    		update();
    	}
    }

    void update() {
    	// Net P/L is formatted with the rules' visible currency decimal digits, and its sign picks
    	// the colour.
    	netPLValue = GuiUtils.numberToMoney(_trade.getNetProfitLoss(), getService().getApi().getRules().getVisibleCurrencyDecimalDigits());
    	netPLColor = Color.WHITE;
    	if(_trade.getNetProfitLoss() > 0){
    		netPLColor = getResources().getColor(R.color.RatesGreen);
    	}else if(_trade.getNetProfitLoss() < 0){
    		netPLColor = getResources().getColor(R.color.RatesRed);
    	}

    	PLValue = GuiUtils.pipsPLtoString(_trade.getProfitLoss(), _trade.getPair().getPipsPrecision());
    	// The current rate is the pair's close rate for the trade's side.
    	curRateValue = _trade.getPair().rateToString(_trade.getPair().getCloseRate(_trade.getBuySell()));
    	updateView();
    }

    private void updateView() {
    	// While hidden only the cached strings change; onResume calls this again so the widgets
    	// catch up.
    	if(!isActivityVisiable()){
    		return;
    	}
    	// Buttons are only ever hidden here, never shown again.
    	if(!canStop) stop.setVisibility(View.GONE);
    	if(!canLimit) limit.setVisibility(View.GONE);
    	pairName.setText(pairNameValue);
    	buysellCount.setText(buysellCountValue);
    	PL.setText(PLValue);
    	netPL.setText(netPLValue);
    	netPL.setTextColor(netPLColor);
    	openRate.setText(openRateValue);
    	curRate.setText(curRateValue);

    	stopOrder.setText(stopOrderValue);
    	trStopOrder.setText(trStopOrderValue); 
    	limitOrder.setText(limitOrderValue);

    	date.setText(dateValue);
    	time.setText(timeValue);
    	// The whole button panel is removed once all four buttons are gone.
    	if(close.getVisibility() == View.GONE && stop.getVisibility() == View.GONE &&
    	   limit.getVisibility() == View.GONE && hedge.getVisibility() == View.GONE){
    		btnPanel.setVisibility(View.GONE);
    	}

    }

    public void onCreate(Bundle savedInstanceState) {
    	// The widgets must be bound here because onApiServiceConnected and updateView dereference
    	// them without null checks.
    	onCreate(savedInstanceState,R.layout.position_view , R.layout.custom_title, R.string.Position_Details);
        setHelpId(R.string.PositionInfoHelp);
        btnPanel = findViewById(R.id.BtnPanel);
        close = (TextView)findViewById(R.id.Close);
        stop = (TextView)findViewById(R.id.Stop);
        limit = (TextView)findViewById(R.id.Limit);
        hedge = (TextView)findViewById(R.id.Hedge);
        // All four buttons share onClick, which tells them apart by identity.
        close.setOnClickListener(this);
        stop.setOnClickListener(this);
        limit.setOnClickListener(this);
        hedge.setOnClickListener(this);
        pairName = (TextView)findViewById(R.id.PairName);
        buysellCount = (TextView)findViewById(R.id.BuySell_Count);
        PL = (TextView)findViewById(R.id.PL);
        netPL = (TextView)findViewById(R.id.NetPL);
        openRate = (TextView)findViewById(R.id.OpenRate);
        curRate = (TextView)findViewById(R.id.CurrentRate);

        stopOrder = (TextView)findViewById(R.id.StopOrder);
        trStopOrder = (TextView)findViewById(R.id.TrStopOrder);
        limitOrder = (TextView)findViewById(R.id.LimitOrder);
        date = (TextView)findViewById(R.id.Date);
        time = (TextView)findViewById(R.id.Time);
        pairType = (TextView)findViewById(R.id.InstrumentTypes);
        instrumentTypesLine = findViewById(R.id.InstrumentTypesLine);
        stopOrderView = findViewById(R.id.StopOrderView);
        limitOrderView = findViewById(R.id.LimitOrderView);
    }

    final Trade getTrade() {
        // Once cached, the trade is not re-read even if the service's current trade changes.
        if (_trade == null)
            _trade = getService().getCurrentTrade();
        return _trade;
    }
    
    public void onClick(View v) {
        // Stop and limit set the service's current order type (7 stop, 8 limit) before opening the
        // shared order editor, which is how it knows which order to edit.
        if (v.equals(close)) {
            Intent intent = new Intent();
            intent.setClass(this, CloseTradeView.class);
            startActivityForResult(intent, 0);
        }
        if (v.equals(stop)) {
            getService().setCurOrderType((byte) 7);
            Intent intent = new Intent();
            intent.setClass(this, EditSLOrderView.class);
            startActivityForResult(intent, 0);
        }
        if (v.equals(limit)) {
            getService().setCurOrderType((byte) 8);
            Intent intent = new Intent();
            intent.setClass(this, EditSLOrderView.class);
            startActivityForResult(intent, 0);
        }
        if (v.equals(hedge)) {
            // Hedging is re-checked at click time; if it is no longer possible the button is
            // disabled instead of opening the hedge screen.
            if(!isHedgeEnabled(getService().getCurrentTrade())){
                hedge.setEnabled(false);
            }else{
	            getService().setCurOrderType((byte) 8);
	            Intent intent = new Intent();
	            intent.setClass(this, HedgeTradeView.class);
	            startActivityForResult(intent, 0);
            }
        }
    }

    public void onDestroy() {
        // The current trade is cleared only if it is still this screen's trade, so a trade chosen
        // by another screen is kept.
        if (_trade == getService().getCurrentTrade()) {
            getService().setCurrentTrade(null);
        }
        getService().setCurOrderType((byte) -1);
        super.onDestroy();
    }
    
    public void onResume() {
        super.onResume();
        // Refreshes the widgets from the cached values gathered while the screen was hidden.
        if (isApiServiceConnected) {
            runOnUiThread(new Runnable() {
                public void run() {
                    updateView();
                }
            });
        }
    }
}

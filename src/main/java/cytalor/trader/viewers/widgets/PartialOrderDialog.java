/*
 * Shows a partially filled order as a message with its order, filled and unfilled sizes, the
 * order's rate and a live market rate, and lets the user submit the remainder or cancel. Amounts
 * are shown either in lots (amount divided by the pair's lot size) or as whole money figures,
 * depending on the API rules. Hedged orders use the total order amount, while others use the
 * requested amount. onCreate builds the text, wires both buttons and only then registers the
 * listener that refreshes the live rate. dismiss unregisters it and also finishes the hosting
 * activity, while Submit hands the remainder request to the activity's callMethodInThread and
 * records the returned order id with the service.
 */
package cytalor.trader.viewers.widgets;

import cytalor.api.cmn.data.Util;
import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.exceptions.ApiException;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.PartialOrder;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class PartialOrderDialog extends Dialog {

    private TextView currentRate;
    private Button submitButton;
    private Button cancelButton;
    private boolean _submit = false;
    private AbstractActivityTrading context;
    private PartialOrder _partial_order;

    /**
     * Refreshes the live rate when the updated pair has this order's pair id. The text is set
     * through currentRate.post so it runs on the view's thread, and the rate is read again through
     * getPair() rather than from newPair.
     */
    private final ApiListener apiListener = new DefaultApiListener() {

        @Override
        public void updatePair(Pair newPair, Pair oldPair) {
            if ( _partial_order.getPairID().equals(newPair.getID())) {
                currentRate.post(new Runnable() {
                    @Override
                    public void run() {
                        // 0 is buy
                        currentRate.setText( _partial_order.getBuySell() == 0 ? getPair().getBuyRateString() : getPair().getSellRateString() );
                    }
                });
            }
        }
    };

    public PartialOrderDialog(AbstractActivityTrading context_, int theme_ , PartialOrder partial_order_) {
        super(context_, theme_);
        context = context_;
        _partial_order = partial_order_;
    }

    /**
     * True once Submit was pressed, and Cancel sets it false. Both paths dismiss, so callers read
     * it after the dialog has closed.
     */
    public boolean isSubmit() {
        return _submit;
    }

    /**
     * Looks the pair up by id on each call and returns null when the order has no pair id or the
     * service has no API yet.
     */
    private Pair getPair() {
        return ! Util.isEmptyString(_partial_order.getPairID()) && context.getService().getApi() != null ? context.getService().getApi().getPairs().getPair(_partial_order.getPairID()) : null;
    }

    /**
     * Returns 0 when the pair can't be found, otherwise the amount in lots; for example, 2500 with
     * a lot size of 1000 gives 2.5.
     */
    private double getLotCount() {
        Pair pair_ = getPair();
        return pair_ == null ? 0 : _partial_order.getAmount() / getPair().getLotSize();
    }

    private String getStringAmount() {
        String result_;
        if ( context.getService().getApi().getRules().isSytemInLots() ) {
            result_ = GuiUtils.lotsToString(getLotCount(), getPair().getTradeStepFormat());
        } else {
            result_ = GuiUtils.numberToMoney(_partial_order.getAmount(), 0);
        }
        return result_;
    }

    /**
     * Filled part of the whole order is the order amount minus what was requested plus what this
     * request has filled. With order 10000, requested 6000 and amount 2000 it gives 6000, shown as
     * 6 lots for a lot size of 1000. In lots mode an unknown pair yields an empty string.
     */
    private String getStringFilledAmount() {
        double filled_amount_ = _partial_order.getOrderAmount() - _partial_order.getRequestedAmount() + _partial_order.getAmount() ;

        String result_ = "";

        if ( context.getService().getApi().getRules().isSytemInLots() ) {
            Pair pair_ = getPair();
            if ( pair_ != null ) {
                double lot_ = filled_amount_ / getPair().getLotSize();
                result_ = GuiUtils.lotsToString( lot_ , getPair().getTradeStepFormat() );
            }
        } else {
            result_ = GuiUtils.numberToMoney(filled_amount_, 0);
        }
        return result_;
    }

    /**
     * What is still open on the request is the requested amount minus the amount, e.g. 6000 - 2000
     * = 4000. It uses the same lots or money formatting and empty-string fallback as the other
     * amount helpers.
     */
    private String getStringUnfilledAmount() {
        double unfilled_amount_ = _partial_order.getRequestedAmount() - _partial_order.getAmount() ;

        String result_ = "";

        if ( context.getService().getApi().getRules().isSytemInLots() ) {
            Pair pair_ = getPair();
            if ( pair_ != null ) {
                double lot_ = unfilled_amount_ / getPair().getLotSize();
                result_ = GuiUtils.lotsToString( lot_ , getPair().getTradeStepFormat() );
            }
        } else {
            result_ = GuiUtils.numberToMoney(unfilled_amount_, 0);
        }
        return result_;
    }

    private String getStringOrderAmount() {
        String result_ = "";

        if ( context.getService().getApi().getRules().isSytemInLots() ) {
            Pair pair_ = getPair();
            if ( pair_ != null) {
                double lot_ = _partial_order.getOrderAmount() / getPair().getLotSize();
                result_ = GuiUtils.lotsToString(lot_, getPair().getTradeStepFormat());
            }
        } else {
            result_ = GuiUtils.numberToMoney(_partial_order.getOrderAmount(), 0);
        }
        return result_;
    }

    private String getStringRequestedAmount() {
        String result_ = "";

        if ( context.getService().getApi().getRules().isSytemInLots() ) {
            Pair pair_ = getPair();
            if ( pair_ != null) {
                double lot_ = _partial_order.getRequestedAmount() / getPair().getLotSize();
                result_ = GuiUtils.lotsToString(lot_, getPair().getTradeStepFormat());
            }
        } else {
            result_ = GuiUtils.numberToMoney(_partial_order.getRequestedAmount(), 0);
        }
        return result_;
    }

    private String getRateString() {
        return getPair().rateToString(_partial_order.getRate());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.partial_order_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setTitle( context.getResources().getString(R.string.PartialOrderTitle) );
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView message_ = (TextView) findViewById(R.id.Message);

        boolean isHedged_ = _partial_order.isHedged();

        // Hedged orders report the whole order and its cumulative fill, while others report only
        // the requested part and its filled amount.
        String order_amount_ = isHedged_ ? getStringOrderAmount() : getStringRequestedAmount();
        String filled_amount_ = isHedged_ ? getStringFilledAmount() : getStringAmount();

        String buy_sell_description_ = context.getResources().getString( GuiUtils.buySellToString( _partial_order.getBuySell() ) );

        // The message format takes its arguments in the order the inline labels mark, with the
        // pair name supplied twice.
        message_.setText(String.format(context.getResources().getString(R.string.PartialOrderMessage),
                _partial_order.getID(),
                /* Order size    */ order_amount_,
                /* Pair          */ getPair().getName(),
                /* Filled size   */ filled_amount_,
                /* Rate          */ getRateString(),
                /* Unfilled size */ getStringUnfilledAmount(),
                /* Pair          */ getPair().getName(),
                /* Buy/Sell      */ buy_sell_description_));

        currentRate = (TextView) findViewById(R.id.NewPrice);
        // This is the rate shown before any pair update arrives, and the listener keeps the same
        // buy/sell choice.
        currentRate.setText( _partial_order.getBuySell() == 0 ? getPair().getBuyRateString() : getPair().getSellRateString() );
        cancelButton = (Button) findViewById(R.id.CancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _submit = false;
                dismiss();
            }
        });

        submitButton = (Button) findViewById(R.id.SubmitButton);
        submitButton.setText(buy_sell_description_);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _submit = true;

                context.callMethodInThread(null, context.new Methods() {
                    @Override
                    public String method() throws ApiException {
                        // The request runs while holding orderIdLock, and the new id is stored in
                        // _order_id.
                        synchronized (orderIdLock) {
                            // The remainder is computed again here from the order and the freshly
                            // looked-up pair, not taken from the message text.
                            double unfilled_amount_ = _partial_order.getRequestedAmount() - _partial_order.getAmount() ;
                            Pair pair_ = context.getService().getApi().getPairs().getPair(_partial_order.getPairID() );
                            double lot_size_ = pair_.getLotSize();
                            // The size sent is in lots whether or not the rules say the system is
                            // in lots; e.g. 4000 left with lot size 1000 sends 4.
                            unfilled_amount_ = unfilled_amount_ / lot_size_;

                            // 4 opens a new order for the rest, 9 closes the rest of the trade
                            if (_partial_order.getOrderType() == 4 )
                                _order_id = context.getService().getApi().createInitOrder(context.getService().getCurrentAccount().getID(), _partial_order.getPairID(), unfilled_amount_, _partial_order.getBuySell(), 0, "android", null, -1, -1, -1);
                            else if (_partial_order.getOrderType() == 9 )
                                _order_id = context.getService().getApi().closeTrade( _partial_order.getTradeID(), unfilled_amount_, false,0, "android");
                        }
                        // Runs outside the lock and passes whatever _order_id holds, which for an
                        // order type other than 4 or 9 is its previous value.
                        context.getService().setJustCreatedOrderID(_order_id);

                        return null;
                    }
                });

                // Dismisses right away without waiting for the request, and dismiss also finishes
                // the activity.
                dismiss();
            }
        });

        // Registered last, after currentRate is assigned, so an update that arrives during setup
        // finds the view in place. dismiss is the matching removal.
        context.getService().getApi().addApiListener(apiListener);
    }

    /**
     * Holds the id of the order created or closed by the last submit and is written only inside
     * the submit method while holding orderIdLock.
     */
    String _order_id = "";
    private final Object orderIdLock = new Object();

    @Override
    public void dismiss() {
        // Removes the listener added in onCreate, then finishes the hosting activity, so closing
        // this dialog with either button also leaves that screen.
        context.getService().getApi().removeApiListener(apiListener);
        context.finish();
        super.dismiss();
    }

}

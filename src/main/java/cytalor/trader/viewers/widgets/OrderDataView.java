/*
 * An editor for the stop or limit order attached to a trade. It has three linked fields: close
 * rate, distance in pips and expected profit/loss. setValues must run first, because it stores the
 * trade, pair and order and derives the sign factors, the reference rate and the allowed bound.
 * valueChaged then recomputes the other two fields from whichever one the user edited. The
 * trailing stop checkbox switches input between the trail distance and those three fields.
 */
package cytalor.trader.viewers.widgets;

import cytalor.api.exceptions.ApiException;
import cytalor.api.interfaces.Order;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.Trade;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

public class OrderDataView extends LinearLayout implements
        TextboxLayout.ChangeListener,
        CompoundButton.OnCheckedChangeListener
{
    // trade properties
    private Trade _trade;
    /**
     * Set by setValues; a getBuySell() of 0 counts as a buy.
     */
    private boolean isBuy;

    // pair properties
    private Pair _pair;
    /**
     * Money per pip of the pair from the API; it keeps its previous value (0 before the first
     * success) when the lookup throws ApiException.
     */
    private double pipValue;

    private TextboxLayout dist;
    private TextboxLayout rate;
    private TextboxLayout pl;
    private TextboxLayout trailingStop;
    private CheckBox trailingStopCheckBox;
    private boolean isTrailDist = false;

    private View trailStopLine;

    private TextView rateLimit;
    private String rateLimitSign;
    private double rateLimitValue;
    private int plColor;

    private int orderType;
    private Order _order;

    private double closeRate;

    private double distance;
    private double order_rate;
    private double closeLimit;
    private double profitLoss;
    private double cur_close;
    private double defDist;

    private boolean isLimitMore = true; // whether the close rate must lie above the current rate
    /**
     * Both factors are +1 or -1; they flip the direction of distance and of P/L for stop orders
     * and sell trades.
     */
    private int distModif = 1;
    private int plModif = 1;

    private LinearLayout view;
    private AbstractActivityTrading context;

    public OrderDataView(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        context = (AbstractActivityTrading) _context;
        view = (LinearLayout) ((LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.order_data, this);
        trailStopLine = view.findViewById(R.id.TrailStopLine);
        rateLimit = (TextView) view.findViewById(R.id.rate_limit);
        rate = (TextboxLayout) view.findViewById(R.id.rate);
        dist = (TextboxLayout) view.findViewById(R.id.dist);
        pl = (TextboxLayout) view.findViewById(R.id.pl);
        trailingStop = (TextboxLayout) view.findViewById(R.id.trailing_stop);
        trailingStopCheckBox = (CheckBox) view.findViewById(R.id.trailing_stop_checkbox);

        rate.setListener(this);
        dist.setListener(this);
        pl.setListener(this);

        // set trail stop properties
        trailingStop.setEnabled(isTrailDist);
        trailingStopCheckBox.setChecked(isTrailDist);
        trailingStopCheckBox.setOnCheckedChangeListener(this);
        dist.setInputType(Double.class);
        dist.setStep(0.1);
        dist.setMin(0.1);
        dist.setValue(1.0);
        trailingStop.setInputType(Double.class);
        trailingStop.setMin(0.1);
        trailingStop.setValue(1.0);
        trailingStop.setStep(0.1);
    }

    /**
     * t and p must be non-null; a null o means a new order. The signs are reset first so that
     * repeated calls from updatePair don't pile up flips.
     */
    public void setValues(Trade t, Pair p, Order o, int type) {
        this._trade = t;
        this._pair = p;
        this._order = o;
        orderType = type;

        isLimitMore = true;
        distModif = 1;
        plModif = 1;

        dist.setInputType(Double.class);
        dist.setPrecision(_pair.getPipsPrecision());
        dist.setStep(1.0);
        dist.setMin(0.1);
        dist.setValue(1.0);

        trailingStop.setInputType(Double.class);
        trailingStop.setPrecision(_pair.getPipsPrecision());
        trailingStop.setMin(_pair.getConditionalDistance());
        // The "_defaultStop" preference, or 10 if it is unset.
        trailingStop.setValue(context.getService().getPreferences().getFloat("_defaultStop", 10));
        trailingStop.setStep(1.0);

        // existing order with a trailing stop distance
        if (_order != null && _order.getTrailDistance() > 0) {
            rate.setEnabled(false);
            dist.setEnabled(false);
            pl.setEnabled(false);
            trailingStop.setEnabled(true);
            trailingStop.setValue(_order.getTrailDistance());
            trailingStopCheckBox.setChecked(true);
            isTrailDist = true;
        }

        try {
            // On ApiException the error is ignored and the earlier pipValue is used.
            pipValue = context.getService().getApi().getPipValue(p);
        } catch (ApiException e) {
        }
        isBuy = _trade.getBuySell() == 0;
        rate.setStep(_pair.getMultiplierStep() * _pair.getMultiplier());
        // The number of decimals comes from the pair's precision; for example 0.0001 gives -log10
        // = 4.
        rate.setPrecision((int) Math
                .round(-Math.log(_pair.getPrecision()) / Math.log(10)));
        pl.setPrecision(2);

        // 7 is the stop order type
        if (orderType == 7) {
            distModif *= -1;

            isLimitMore = !isLimitMore;
            trailStopLine.setVisibility(View.VISIBLE);
            defDist = context.getService().getPreferences().getFloat("_defaultStop", 10);
        } else {
            trailStopLine.setVisibility(View.GONE);
            defDist = context.getService().getPreferences().getFloat("_defaultLimit", 10);
        }
        if (!isBuy) {
            distModif *= -1;
            plModif *= -1;
            isLimitMore = isLimitMore ? false : true; // inverse
            // A sell is closed at the buy rate and a buy at the sell rate, so order_rate is the
            // closing price.
            order_rate = _pair.getBuyRate();
        } else {
            order_rate = _pair.getSellRate();
        }
        // Example: buy limit, sell rate 1.2000, conditional distance 5, defDist 10 and multiplier
        // 0.0001 give 1.2000 + 10 × 0.0001 = 1.2010.
        cur_close = new BigDecimal(order_rate
                        + Math.max(_pair.getConditionalDistance(), defDist)
                        * _pair.getMultiplier() * distModif).setScale(rate.getPrecision(),
                BigDecimal.ROUND_HALF_UP).doubleValue();
        // The nearest rate the rules allow; in the same example it is 1.2005.
        closeLimit = new BigDecimal(order_rate
                        + _pair.getConditionalDistance() * _pair.getMultiplier()
                        * distModif).setScale(rate.getPrecision(),
                BigDecimal.ROUND_HALF_UP).doubleValue();

        dist.setMin(_pair.getConditionalDistance());
        dist.setValue(Math.max(_pair.getConditionalDistance(), defDist));

        // With the limit above, the rate's minimum is 1.2005 and the label shows "1.2004 < ".
        // Otherwise closeLimit caps the rate from above, and the pair precision is its floor.
        if (isLimitMore) {
            rate.setMin(closeLimit);
            rateLimitValue = closeLimit - _pair.getMultiplier();
        } else {
            rate.setMax(closeLimit);
            rate.setMin(_pair.getPrecision());
            rateLimitValue = closeLimit + _pair.getMultiplier();
        }

        if (_order == null) {
            // A new order starts at the default distance; an existing order keeps its own rate.
            closeRate = cur_close;
        } else {
            closeRate = _order.getRate();
        }
        // Example: (1.2010 − 1.2000) / 0.0001 × 1 = 10 pips.
        distance = new BigDecimal((closeRate - order_rate) / _pair.getMultiplier() * distModif)
                .setScale(_pair.getPipsPrecision(), BigDecimal.ROUND_HALF_UP).doubleValue();
        // P/L is lots × pips from the open rate × pipValue × plModif. For example, 2 lots opened
        // at 1.1990 and closed at 1.2010 give 40 × pipValue.
        profitLoss = _trade.getLotCount() * (closeRate - _trade.getOpenRate())
                / _pair.getMultiplier() * pipValue * plModif;
        rateLimitSign = isLimitMore ? " < " : " > ";

        updateFields();
    }

    /**
     * Picks green, red or black from the sign of P/L, then writes all three values back to their
     * fields.
     */
    private void updateFields() {
        if (profitLoss > 0.0) {
            plColor = R.color.AccountPLGreen;
        } else if (profitLoss < 0.0) {
            plColor = R.color.AccountPLRed;
        } else {
            plColor = R.color.Black;
        }
        rateLimit.setText(GuiUtils.rateToString(rateLimitValue, _pair.getPrecision()) + rateLimitSign);
        rate.setValue(closeRate);
        dist.setValue(distance);
        pl.setValue(profitLoss);
        pl.setColor(plColor);
    }

    public void updatePair(Pair p) {
        this._pair = p;
        // Recomputes only for a new order with no field touched by the user, so user input is not
        // overwritten. _pair is replaced in every case.
        if (_order == null && !rate.isTouched() && !dist.isTouched() && !pl.isTouched()) {
            setValues(_trade, _pair, _order, orderType);
        }
    }

    @Override
    public void valueChaged(TextboxLayout textbox) {
        if (textbox.equals(rate)) {
            closeRate = rate.getValue();
            // Here the distance is rounded to whole pips, while setValues keeps pips precision.
            distance = new BigDecimal((closeRate - order_rate) / _pair.getMultiplier()
                    * distModif).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            profitLoss = _trade.getLotCount() * (closeRate - _trade.getOpenRate())
                    / _pair.getMultiplier() * pipValue * plModif;
        } else if (textbox.equals(dist)) {
            distance = dist.getValue();
            closeRate = new BigDecimal(order_rate + distance * _pair.getMultiplier()
                        * distModif).setScale(rate.getPrecision(), BigDecimal.ROUND_HALF_UP).doubleValue();
            profitLoss = _trade.getLotCount() * (closeRate - _trade.getOpenRate())
                    / _pair.getMultiplier() * pipValue * plModif;
        } else if (textbox.equals(pl)) {
            profitLoss = pl.getValue();
            // Solves the P/L formula for the close rate: open rate + P/L × multiplier / pipValue /
            // plModif / lots.
            closeRate = new BigDecimal(profitLoss * _pair.getMultiplier() / pipValue / plModif
                    / _trade.getLotCount()
                    + _trade.getOpenRate()).setScale(rate.getPrecision(), BigDecimal.ROUND_HALF_UP).doubleValue();
            distance = new BigDecimal((closeRate - order_rate) / _pair.getMultiplier()
                    * distModif).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        }
        updateFields();
    }

    public double getRate() {
        return closeRate;
    }

    public boolean isTrailDist() {
        return isTrailDist;
    }

    public int getTrailDist() {
        // The fractional part of the field value is dropped.
        return (int)trailingStop.getValue();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ticking the box disables the rate, distance and P/L fields and enables the trailing stop
        // field; unticking reverses this.
        rate.setEnabled(!isChecked);
        dist.setEnabled(!isChecked);
        pl.setEnabled(!isChecked);
        trailingStop.setEnabled(isChecked);
        isTrailDist = isChecked;
    }
}

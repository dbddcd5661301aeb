/*
 * A compound widget for entering a trade size, either as an amount or as a number of lots. init
 * picks the mode, and the widget then converts between the field's units and lots using lotSize.
 * getValueLots checks the field against its bounds and returns the size in lots. It shows a
 * message box and returns -1 when the value is out of range.
 */
package cytalor.trader.viewers.widgets;

import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

public class AmountView extends LinearLayout {

    private double lotSize = 1.0;
    private double tradeStep = 1.0;

    private View view;
    private TextView text;
    private AbstractActivity context;
    private TextboxLayout edit;
    private boolean isInAmount = false;

    /**
     * Upper bound in amount units; in lots mode it is divided by lotSize.
     */
    public static final double MAXAMOUNTS = 2000000000.0;

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.amount_edit_view, this);
        text = (TextView) view.findViewById(R.id.OrderLotsText);
        // In the layout editor the context is not an AbstractActivity, so the cast is skipped and
        // context stays null.
        if (!view.isInEditMode()) {
            this.context = (AbstractActivity) context;
        }
        edit = (TextboxLayout) view.findViewById(R.id.lots);
    }

    /**
     * Must be called before the value is read. Example: with lotSize 1000 and tradeStep 1000,
     * amount mode gives step and minimum 1000 and maximum 2,000,000,000. Lots mode gives step and
     * minimum 1 and maximum 2,000,000.
     */
    public void init(double lotSize, double tradeStep, boolean isInAmount, int pipsPrecision) {
        this.lotSize = lotSize;
        this.isInAmount = isInAmount;
        this.tradeStep = tradeStep;
        edit.setStep(isInAmount ? tradeStep : tradeStep / lotSize);
        edit.setInputType(Double.class);
        edit.setMax(MAXAMOUNTS / (isInAmount ? 1.0 : lotSize));
        edit.setPrecision(pipsPrecision);
        edit.setValue(isInAmount ? lotSize : 1.0 / 1000);
        edit.setMin(isInAmount ? tradeStep : tradeStep / lotSize);
        text.setText(getResources().getString(isInAmount ? R.string.Order_Amout : R.string.Order_Lots));
    }

    /**
     * The maximum is checked before the sign. Example: in amount mode, 5000 with lotSize 1000
     * returns 5.0 lots.
     */
    public double getValueLots() {
        double d = -1.0;

        if (edit.getValue() > edit.getMax()) {
            context.showMessageBox(getResources().getString(R.string.Wrong_Amount) + " "
                    + BigDecimal.valueOf(edit.getMax()).setScale(edit.getPrecision()).toString());
        } else if (edit.getValue() <= 0.0) {
            context.showMessageBox(getResources().getString(R.string.Wrong_Lots_Negative));
        } else {
            d = new BigDecimal(isInAmount ? edit.getValue() / lotSize : edit.getValue())
                    .doubleValue();
        }

        return d;
    }

    public boolean isValid() {
        return edit.isValid();
    }

    public void setMaxLots(double lots) {
        // Converts lots into field units, for example 3 lots becomes 3000 in amount mode with
        // lotSize 1000. maxLots returns the field's maximum in those same field units.
        edit.setMax(lots * (isInAmount ? lotSize : 1.0));
    }

    public double maxLots() {
        return edit.getMax();
    }

    public void setValueLots(double lots) {
        edit.setValue(lots * (isInAmount ? lotSize : 1.0));
    }

    public void enable(boolean enabled) {
        edit.setEnabled(enabled);
    }

    public void setListener(TextboxLayout.ChangeListener l) {
        if (edit != null) {
            edit.setListener(l);
        }
    }

    public void setTextVisible(boolean visible) {
        if (visible) {
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }
    }

    /**
     * Only the step changes; the minimum set by init stays as it was.
     */
    public void setStep(double step) {
        tradeStep = step;
        edit.setStep(isInAmount ? tradeStep : tradeStep / lotSize);
    }

    @Override
    public void setEnabled(boolean enable) {
        edit.setEnabled(enable);
    }
}

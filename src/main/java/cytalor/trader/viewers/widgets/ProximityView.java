/*
 * Custom row that inflates one text view and shows either a proximity distance in pips with a
 * distance icon or a coloured status label for the pending and failed values; the MC_PROXIMITY
 * value hides it.
 */
package cytalor.trader.viewers.widgets;

import cytalor.api.Const;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProximityView extends LinearLayout {

    private TextView proximity;

    private View view;
    private Context _context;

	public ProximityView(Context context, AttributeSet attrs) {
		super(context, attrs);
        _context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.proximity_view, this);
        proximity = (TextView) view.findViewById(R.id.ProximityButton);
	}

    // -100 hides the view, -50 shows pending, -10 shows failed, anything else is a distance in pips
    public void setProximity(double p, int precision) {
        // Made visible first so that a view hidden by an earlier MC_PROXIMITY call shows again for
        // any other value.
        view.setVisibility(VISIBLE);
        if(p == Const.MC_PROXIMITY){
            proximity.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // INVISIBLE rather than GONE, so the row keeps its space in the layout.
            view.setVisibility(INVISIBLE);
        }else if(p == Const.PENDING_PROXIMITY) {
            proximity.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            proximity.setBackgroundColor(getResources().getColor(R.color.ProximityPending));
            proximity.setText(_context.getResources().getString(R.string.Pending));
        }else if(p == Const.FAILED_PROXIMITY){
            proximity.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            proximity.setBackgroundColor(getResources().getColor(R.color.ProximityFailed));
            proximity.setText(_context.getResources().getString(R.string.Failed));
        }else{
            // Only the distance case shows the left icon, and every other branch clears it because
            // the same view is reused across calls.
            proximity.setCompoundDrawablesWithIntrinsicBounds(R.drawable.distance, 0, 0, 0);
            proximity.setBackgroundColor(getResources().getColor(R.color.Proximity));
            proximity.setText(GuiUtils.pipstoString(p, precision));
        }
    }
}

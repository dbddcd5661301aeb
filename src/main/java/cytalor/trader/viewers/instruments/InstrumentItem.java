/*
 * Holds one instrument's row state (name, group, subscription flag, highlight) and binds it to a
 * recycled row view through a ViewHolder tag. getView attaches the item to a row and remembers
 * that row. updateView repaints the row only while the row's holder still carries this pair's id,
 * because another item may have reused the row. Tapping the checkbox hands the change to
 * InstrumentsView.subscribeManualTo, which later sets the flag and refreshes the list.
 */
package cytalor.trader.viewers.instruments;

import cytalor.api.interfaces.GroupsPair;
import cytalor.trader.R;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/** Instrument data for the list. */
public class InstrumentItem implements View.OnClickListener {
	private InstrumentsView _context;
	private GroupsPair pair;
	private String pairName;
	private String pairGroupId;
	private int groupId;
	private int itemId;
	private boolean isHighlighted;
	private boolean isSubscribed;
	/**
	 * Always the same icon: the constructor assigns it again, and nothing else changes it.
	 */
	private int typeRes = R.drawable.rate_5;

	public InstrumentItem(Context context, GroupsPair p, String gId, boolean subs) {
		_context = (InstrumentsView)context;
		pair = p;
		// Cached once for display, while getPairName reads the name from the pair each time.
		pairName = p.getName();
		pairGroupId = gId;
		isSubscribed = subs;
		typeRes = R.drawable.rate_5;
	}

	public void setListGroupId(int id) {
		// Index of the item's group in ListLayout's group list, set by ListLayout.add.
		groupId = id;
	}

	public int getListGroupId() {
		return groupId;
	}

	/** name of the Pair: EURUSD. */
	public String getPairName() {
		return pair.getName();
	}

	public void setItemId(int id) {
		// Position within its group, assigned by the group as the item is added.
		itemId = id;
	}

	public int getItemId() {
		return itemId;
	}

	/** id of the Group: forex. */
	public String getGroupId() {
		return pairGroupId;
	}

	/** id of the Pair: EURUSD. */
	public String getPairId() {
		return pair.getID();
	}

	public boolean isSubscribed() {
		return isSubscribed;
	}

	/** is Highlight. */
	public boolean isSelected() {
		return isHighlighted;
	}

	void setSubscribed(boolean subs) {
		isSubscribed = subs;
	}

	public void setSelected(boolean selected) {
		isHighlighted = selected;
		updateView();
	}

	/** is shown in List View. */
	public boolean isShown() {
		return (_view != null) && ((ViewHolder)_view.getTag()).id == getPairId();
	}

	public void updateView() {
		if (isShown()) {
			ViewHolder holder = (ViewHolder)_view.getTag();
			holder.pairName.setText(pairName);
			holder.pairName.setCompoundDrawablesWithIntrinsicBounds(typeRes, 0, 0, 0);
			holder.isSubscribed.setChecked(isSubscribed);
			// A resource id of 0 removes the highlight background.
			_view.setBackgroundResource((isHighlighted) ? R.drawable.highlight_selected : 0);
		}
	}

	private View _view;

	public View getView(View _view) {
		ViewHolder holder;
		if (_view == null) {
			holder = new ViewHolder();
			_view = View.inflate(_context, R.layout.instrument_item, null);
			holder.pairName = (TextView)_view.findViewById(R.id.PairName);
			holder.isSubscribed = (CheckBox)_view.findViewById(R.id.CheckBox);
			_view.setTag(holder);
		} else {// Get holder back...much faster than inflate
			holder = (ViewHolder)_view.getTag();
		}
		// Remembered so later setSelected or updateView calls can repaint this row.
		this._view = _view;
		// Tags the row with this pair so isShown can tell whether the row still belongs to this
		// item.
		holder.id = getPairId();
		holder.pairName.setText(pairName);
		holder.pairName.setCompoundDrawablesWithIntrinsicBounds(typeRes, 0, 0, 0);
		holder.isSubscribed.setChecked(isSubscribed);
		holder.isSubscribed.setOnClickListener(this);
		updateView();
		return this._view;
	}

	static protected class ViewHolder {
		protected String id;
		private TextView pairName;
		private CheckBox isSubscribed;
	}

	private void subscribe(boolean subs) {
		if (subs != isSubscribed) {
			// No call is made when the requested state already matches.
			_context.subscribeManualTo(getPairId(), subs);
		}
	}

	public void onClick(View v) {
		((CheckBox)v).toggle();
		subscribe(!isSubscribed);
	}
}

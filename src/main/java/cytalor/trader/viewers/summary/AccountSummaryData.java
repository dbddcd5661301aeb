/*
 * Shows one account's share of a pair-side position as a row of the close screen. Each row holds
 * the amount to close and a checkbox that says whether to close that account at all. The
 * constructor formats the share as lots, or as units times the pair's lot size, and update redoes
 * that formatting. getView binds the row to a new or recycled item view, and its checkbox and
 * amount-box listeners write back into the row and ask the owning close screen to recount its
 * total. The close screen then reads isChecked and getLotsToClose for each row.
 */
package cytalor.trader.viewers.summary;

import cytalor.api.interfaces.Account;
import cytalor.api.interfaces.Pair;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.cmn.AbstractData;
import cytalor.trader.viewers.widgets.AmountView;
import cytalor.trader.viewers.widgets.TextboxLayout;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class AccountSummaryData extends AbstractData {
	/**
	 * The account whose share the row shows; its ID is both the row label and the account the
	 * close order is sent for.
	 */
	private final Account          acct;
	/**
	 * The constructor casts the given context to this activity, so the row can only be built by a
	 * SummaryCloseView.
	 */
	private final SummaryCloseView _context;
	/**
	 * The account's full share in lots; it never changes and caps the amount box.
	 */
	private final double           amount;
	private String                 accountName;
	/**
	 * Display text of the share, in lots or in units depending on the system rules.
	 */
	private String                 lots;
	/**
	 * Starts checked, so every account is closed unless the user unticks it.
	 */
	private boolean                checked = true;
	/**
	 * Lots chosen to close; it starts at the full share and only the amount-box listener changes
	 * it.
	 */
	private double                 lotsToClose;


	public AccountSummaryData(Context context, Account acct, double lots) {
		this.acct = acct;
		_context = (SummaryCloseView) context;
		amount = lots;
		lotsToClose = lots;
		accountName = acct.getID();
		if (_context.getService().getApi().getRules().isSytemInLots()) {
			this.lots = GuiUtils.lotsToString(amount, 10);
		} else {
			// Example: 0.5 lots with a lot size of 100000 gives 0.5 × 100000 = 50000, printed with
			// no decimals.
			this.lots = GuiUtils.numberToMoney(amount * _context.getService().getCurrentPair().getLotSize(), 0);
		}
	}


	public String getAccountName() {
		return accountName;
	}


	/**
	 * Orders rows by account ID as plain strings, so "A10" sorts before "A2".
	 */
	@Override
	public int compareTo(Object o) {
		return accountName.compareTo(((AccountSummaryData) o).getAccountName());
	}


	@Override
	public View getView(View convertView) {
		ViewHolder viewHolder;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(_context, R.layout.summary_close_item, null);
			viewHolder.accountName = (TextView) convertView.findViewById(R.id.accountID);
			viewHolder.lots = (TextView) convertView.findViewById(R.id.Amount);
			viewHolder.details = (AmountView) convertView.findViewById(R.id.AmountLayout);
			viewHolder.enable = (CheckBox) convertView.findViewById(R.id.checkAccount);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Clearing the bound row first makes listeners left from an earlier row ignore the change
		// events fired by the setters below; data is set to this only once the row's state is in
		// place.
		viewHolder.data = null;
		// A non-empty group ID follows the account ID, e.g. ID "123" with group "7" shows as
		// "123(m7)".
		viewHolder.accountName.setText(accountName + (TextUtils.isEmpty(acct.getGroupID()) ? "" : "(m" + acct.getGroupID() + ")"));
		viewHolder.lots.setText(lots);
		// The box gets the pair's lot size, trade step and precision, and is told whether it works
		// in units rather than lots.
		viewHolder.details.init(_context.getService().getCurrentPair().getLotSize(), _context.getService().getCurrentPair().getTradeStep(), !_context.getService().getApi()
				.getRules().isSytemInLots(), _context.getService().getCurrentPair().getTradeStepPrecision());
		// The limit is the account's full amount and the value the row's own, which starts as the
		// full amount, so by default the whole share is closed.
		viewHolder.details.setMaxLots(amount);
		viewHolder.details.setValueLots(lotsToClose);
		// The row's own state is applied on every bind because a recycled view may still carry an
		// earlier row's state.
		viewHolder.enable.setChecked(checked);
		viewHolder.details.enable(checked);
		// Without the prohibit-close rule the checkbox and amount editor are hidden, matching the
		// close path that closes every matching trade whole.
		if (!_context.getService().getApi().getRules().isNFAProhibitClose()) {
			viewHolder.enable.setVisibility(View.GONE);
			convertView.findViewById(R.id.editLayout).setVisibility(View.GONE);
			viewHolder.details.setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.amountLbl)).setText(_context.getService().getApi().getRules().isSytemInLots() ? R.string.AmountLots : R.string.Order_Amout);

		// isChecked and getLotsToClose read the row's own state, which the controls update, or the
		// amount box while this row is still bound to this view.
		_view = convertView;

		// Final copy so the listeners can test whether the view still shows this row.
		final ViewHolder holder = viewHolder;
		viewHolder.data = this;

		viewHolder.enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A view since rebound to another row drops the event, so it cannot change this
				// row's state.
				if (holder.data != AccountSummaryData.this) {
					return;
				}
				checked = isChecked;
				holder.details.enable(isChecked);
				_context.updateCloseAmount();
			}
		});

		viewHolder.details.setListener(new TextboxLayout.ChangeListener() {

			@Override
			public void valueChaged(final TextboxLayout textbox) {
				if (holder.data != AccountSummaryData.this) {
					return;
				}
				lotsToClose = holder.details.getValueLots();
				// Each change re-sums the checked rows into the screen header.
				_context.updateCloseAmount();
			}
		});

		return convertView;
	}


	/**
	 * Reformats the share text and re-reads the account ID; the chosen amount and checkbox state
	 * are kept.
	 */
	@Override
	public void update() {
		if (_context.getService().getApi().getRules().isSytemInLots()) {
			this.lots = GuiUtils.lotsToString(amount, 10);
		} else {
			this.lots = GuiUtils.numberToMoney(amount * _context.getService().getCurrentPair().getLotSize(), 0);
		}
		accountName = acct.getID();
	}


	@Override
	public String getID() {
		return getAccountName();
	}


	/**
	 * Returns false for every pair, so rate changes never ask this row to refresh.
	 */
	@Override
	public boolean updateOnPair(Pair pair) {
		return false;
	}


	public boolean isChecked() {
		return checked;
	}


	public double getLotsToClose() {
		// A row still bound to its view reads the box, which takes in an amount typed without Done.
		ViewHolder holder = _view == null ? null : (ViewHolder) _view.getTag();
		// Once the view is reused for another row, the last value stored by the box listener is
		// returned.
		return holder != null && holder.data == this ? holder.details.getValueLots() : lotsToClose;
	}

	/**
	 * Caches the item's child views in the view's tag; data names the row now bound, which lets
	 * the listeners and getLotsToClose detect reuse.
	 */
	private static class ViewHolder {

		private TextView   accountName;
		private TextView   lots;
		private AmountView details;
		private CheckBox   enable;
		private AccountSummaryData data;
	}
}

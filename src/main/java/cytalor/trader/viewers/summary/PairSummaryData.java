/*
 * Shows one pair-and-side summary record as a row of the summary list: pair name, amount with buy
 * or sell, the opposite-side rate, and net profit or loss in green or red. The constructor runs
 * update, which formats every text from the record, so getView only copies the stored strings into
 * cached child views. The row's close button stores the record and its pair in the service and
 * starts SummaryCloseView, which reads them back to list the per-account shares.
 */
package cytalor.trader.viewers.summary;

import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.SummaryByPairSide;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.cmn.AbstractData;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

public class PairSummaryData extends AbstractData {

	/**
	 * The constructor casts the context, so the row can only be built by a SummaryView.
	 */
	private final SummaryView       _context;
	private String                  pairName;
	private String                  buysellCount;
	private String                  netPL;
	private int                     netPLColor;
	private String                  rate;
	private final SummaryByPairSide rec;


	public SummaryByPairSide getRec() {
		return rec;
	}


	public PairSummaryData(Context context, SummaryByPairSide rec) {
		_context = (SummaryView) context;
		this.rec = rec;
		// The name is read once here; update does not refresh it.
		pairName = rec.getPair().getShortName();
		update();
	}


	/**
	 * Example: 2 lots of a pair with lot size 1000 shows as "2000 Buy" when not in lots. Side 0
	 * counts as buy and any other value as sell.
	 */
	@Override
	public void update() {
		String side;
		String amount;
		if (_context.getService().getApi().getRules().isSytemInLots()) {
			amount = GuiUtils.lotsToString(rec.getLots(), 10);
		} else {
			amount = GuiUtils.numberToMoney(rec.getLots() * rec.getPair().getLotSize(), 0);
		}
		side = rec.getSide() == 0 ? _context.getResources().getString(R.string.Buy) : _context.getResources().getString(R.string.Sell);
		buysellCount = amount + " " + side;
		netPL = GuiUtils.numberToMoney(rec.getNetPL(), _context.getService().getApi().getRules().getVisibleCurrencyDecimalDigits());
		// For zero profit the color stays -1, which as an ARGB int is opaque white.
		int color = -1;
		if (rec.getNetPL() > 0) {
			color = _context.getResources().getColor(R.color.RatesGreen);
		} else if (rec.getNetPL() < 0) {
			color = _context.getResources().getColor(R.color.RatesRed);
		}
		netPLColor = color;
		// A buy record shows the pair's sell rate and a sell record shows its buy rate.
		rate = rec.getSide() == 0 ? rec.getPair().getSellRateString() : rec.getPair().getBuyRateString();
	}


	@Override
	public int compareTo(Object another) {
		return rec.compareTo(((PairSummaryData) another).getRec());
	}


	@Override
	public View getView(View convertView) {
		ViewHolder viewHolder;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(_context, R.layout.summary_item, null);
			viewHolder.pairName = (TextView) convertView.findViewById(R.id.PairName);
			viewHolder.buysellCountView = (TextView) convertView.findViewById(R.id.OrdAmount);
			viewHolder.rate = (TextView) convertView.findViewById(R.id.Rate);
			viewHolder.netPL = (TextView) convertView.findViewById(R.id.NetPL);
			viewHolder.details = convertView.findViewById(R.id.closeButton);
			// Side 0 gets the buy icon; any other side gets the sell icon.
			if (rec.getSide() == 0) {
				viewHolder.buysellCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.buy, 0, 0, 0);
			} else {
				viewHolder.buysellCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sell, 0, 0, 0);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.pairName.setText(pairName);
		viewHolder.rate.setText(rate);
		viewHolder.buysellCountView.setText(buysellCount);
		viewHolder.netPL.setText(netPL);
		viewHolder.netPL.setTextColor(netPLColor);
		// A new listener is set on each bind, so the button opens the record this row holds now.
		viewHolder.details.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The record and pair go into the service before the activity starts, because
				// SummaryCloseView reads them from there once its service connects.
				_context.getService().setCurrentSummaryRec(rec);
				_context.getService().setCurrentPair(rec.getPair());
				final Intent intent = new Intent();
				intent.setClass(_context, SummaryCloseView.class);
				_context.startActivityForResult(intent, 0);
			}
		});
		_view = convertView;
		return convertView;
	}


	@Override
	public String getID() {
		// Joins the short name and the side digit, e.g. "EUR/USD" with side 1 gives "EUR/USD1", so
		// the buy and sell rows of a pair get distinct keys.
		return rec.getPair().getShortName() + rec.getSide();
	}


	@Override
	public boolean updateOnPair(Pair pair) {
		// True when the changed pair has the same ID as this record's pair.
		return rec.getPair().getID().equals(pair.getID());
	}

	private static class ViewHolder {

		private TextView pairName;
		private TextView buysellCountView;
		private TextView netPL;
		private TextView rate;
		private View   details;
	}
}

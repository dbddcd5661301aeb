/*
 * Wraps one binary option as a row in a list or as a page in a gallery, picking the layout by the
 * type of activity it was built with. The constructor caches display strings and the payout color,
 * update recomputes the cost-dependent ones, and getView binds them into a ViewHolder stored as
 * the view's tag. The holder records which option it last showed, so isShown can tell whether the
 * remembered view has since been reused for another item. compareTo puts the latest expiration
 * first.
 */
package cytalor.trader.viewers.binoptions.expired;

import cytalor.api.interfaces.BinaryOption;
import cytalor.api.interfaces.Pair;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.cmn.AbstractData;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

public class ExpiredBetData extends AbstractData {
	/**
	 * Caches the child views of one inflated layout; only the fields found in that layout are
	 * assigned, and the rest stay null.
	 */
	private static class ViewHolder {
		String id; // need it for updating
		TextView	length;
		private TextView	pair;
		private TextView	winPayout;
		private TextView	expDate;
		private TextView	expRate;
		private TextView	header;
		private TextView	condition;
		private TextView	account;
		private TextView	openDate;
		private TextView	openTime;
		private TextView	expTime;
		private TextView	premium;
		private ImageView	side;
		private TextView	type;
	};

	private final AbstractActivityTrading context;
	private final BinaryOption bo;
	private String pair;
	private String length;
	private String winPayout;
	/**
	 * Holds a resolved color value, not a resource ID, so it can go straight to setTextColor.
	 */
	private int winPayoutColor;
	private String expDate;
	
	public ExpiredBetData(final AbstractActivityTrading _context, final BinaryOption _bo) {
		context = _context;
		bo = _bo;
		pair = bo.getPairName();
		length = context.getResources().getString(bo.getExpPeriod().GetStringResource());
		winPayout = GuiUtils.numberToMoney(bo.getCost(), 2);
		// Green when the expiry rate settled on the option's side of the strike. With a nonzero
		// callPut, expiry 1.2 over strike 1.1 gives true XOR false, so green; with callPut 0 the
		// same rates give true XOR true, so red. A rate equal to the strike is green only when
		// callPut is 0.
		if ((bo.getExpRate() > bo.getStrike()) ^ (bo.getCallPut() == 0)) {
			winPayoutColor = context.getResources().getColor(R.color.AccountPLGreen);
		}
		else {
			winPayoutColor = context.getResources().getColor(R.color.AccountPLRed);
		}
		// Uses a 12-hour clock with an AM/PM marker, in the default locale.
		expDate = new SimpleDateFormat("MMM dd, yyyy hh:mm a").format(bo.getExpirationDT());
	}
	
	@Override
	public boolean isShown() {
		// True only while the view last bound here still carries this option's ID. Once the
		// adapter reuses that view for another item, getView overwrites holder.id and this turns
		// false.
		return getID().equals(((ViewHolder)_view.getTag()).id);
	}
	
	public BinaryOption getOption(){
		return bo;
	}

	@Override
	public String getID() {
		return bo.getID();
	}
	
	@Override
	public int compareTo(final Object obj)
	{
		ExpiredBetData that = (ExpiredBetData)obj;
		// Swapping the operands puts the latest expiration first. Options that expire at the same
		// instant fall back to the earliest open time first, and a comparison with itself returns
		// 0 at once.
		return (this == that) ? 0 : 
			getOption().getExpirationDT().compareTo(that.getOption().getExpirationDT()) == 0 ? getOption().getOpenDT().compareTo(that.getOption().getOpenDT()) :
			that.getOption().getExpirationDT().compareTo(getOption().getExpirationDT());
	}
	
	@Override
	public void update() {
		// Only the payout text, its color and the expiry date are refreshed; the pair name and
		// period label stay as the constructor set them.
		winPayout = GuiUtils.numberToMoney(bo.getCost(), 2);
		if ((bo.getExpRate() > bo.getStrike()) ^ (bo.getCallPut() == 0)) {
			winPayoutColor = context.getResources().getColor(R.color.AccountPLGreen);
		}
		else {
			winPayoutColor = context.getResources().getColor(R.color.AccountPLRed);
		}
		expDate = new SimpleDateFormat("MMM dd, yyyy hh:mm a").format(bo.getExpirationDT());
	}

	@Override
	public boolean updateOnPair(final Pair _pair) {
		// Compares pair IDs rather than Pair references.
		return bo.getPair().getID().equals(_pair.getID());
	}

	@Override
	public View getView(View convertView) {
		View view;
		// Gallery pages use the detailed layout, and every other activity gets the compact row.
		if (context instanceof ExpiredBetsGalleryView)
		{
			view = getViewGallery(convertView);
		}
		else
		{
			ViewHolder holder;
		    // A null convertView means there is no view to reuse, so inflate one and look up its
		    // four fields once; otherwise reuse the holder left as the tag.
		    if (convertView==null) {
		    	convertView = View.inflate(context, R.layout.expired_bet, null);
		    	
				holder = new ViewHolder();
		    	holder.pair		= (TextView)convertView.findViewById(R.id.pair);
		    	holder.winPayout= (TextView)convertView.findViewById(R.id.winpayout);
		    	holder.length	= (TextView)convertView.findViewById(R.id.length);
		    	holder.expDate	= (TextView)convertView.findViewById(R.id.exp_date);

		    	convertView.setTag(holder);
		    } else {
		    	holder =(ViewHolder) convertView.getTag();
		    }
		    // Set on every bind, because a reused view may still carry the previous item's ID.
		    holder.id = getID();
	    	holder.pair.setText(pair);
	    	holder.winPayout.setText(winPayout);
	    	holder.length.setText(length);
	    	holder.expDate.setText(expDate);
	    	holder.winPayout.setTextColor(winPayoutColor);
	    	_view = convertView;
	    	view = convertView;
		}
		return view;
	}
	
	private View getViewGallery(View convertView) {
		ViewHolder holder;
	    if (convertView==null) {
	    	convertView = View.inflate(context, R.layout.expired_bet_details_data, null);
	    	
	    	holder = new ViewHolder();
	    	holder.header	= (TextView)convertView.findViewById(R.id.Header);
	    	holder.pair		= (TextView)convertView.findViewById(R.id.pair);
	    	holder.condition= (TextView)convertView.findViewById(R.id.condition);
	    	holder.premium	= (TextView)convertView.findViewById(R.id.premium);
	    	holder.winPayout= (TextView)convertView.findViewById(R.id.winpayout);
	    	holder.account	= (TextView)convertView.findViewById(R.id.account);
	    	holder.type		= (TextView)convertView.findViewById(R.id.type);
	    	holder.openDate	= (TextView)convertView.findViewById(R.id.openD);
	    	holder.openTime	= (TextView)convertView.findViewById(R.id.openT);
	    	holder.expDate	= (TextView)convertView.findViewById(R.id.expD);
	    	holder.expTime	= (TextView)convertView.findViewById(R.id.expT);
	    	holder.side		= (ImageView)convertView.findViewById(R.id.side);
	    	holder.expRate	= (TextView)convertView.findViewById(R.id.exprate);
			convertView.setTag(holder);
	    } else {
	    	holder =(ViewHolder) convertView.getTag();
	    }
	    holder.id = getID();
	    // Gallery fields are formatted from the option on every bind rather than cached. The
	    // payout color is the exception: it comes from the constructor or the last update.
	    holder.header.setText(context.getResources().getString(R.string.BetNumber) + bo.getID());
    	holder.pair.setText(bo.getPair().getShortName());
    	holder.condition.setText(bo.getStrikeString());
    	holder.account.setText(bo.getAccountID());
		holder.openDate.setText(new SimpleDateFormat("MMM dd, yyyy").format(bo.getOpenDT()));
		holder.openTime.setText(new SimpleDateFormat("hh:mm a").format(bo.getOpenDT()));
		holder.expDate.setText(new SimpleDateFormat("MMM dd, yyyy").format(bo.getExpirationDT()));
		holder.expTime.setText(new SimpleDateFormat("hh:mm a").format(bo.getExpirationDT()));
    	holder.premium.setText(String.valueOf(bo.getAmount()));
    	// A callPut of 0 shows the sell image, and any other value shows the buy image.
    	holder.side.setImageResource((bo.getCallPut() == 0) ? R.drawable.sell : R.drawable.buy);
    	holder.type.setText(context.getResources().getString(bo.getExpPeriod().GetStringResource()));
    	holder.winPayout.setText(GuiUtils.numberToMoney(bo.getCost(), 2));
    	holder.winPayout.setTextColor(winPayoutColor);
    	holder.expRate.setText(Double.toString(bo.getExpRate()));
    	_view = convertView;
	    return convertView;
	}
}

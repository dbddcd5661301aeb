/*
 * Wraps one currency pair as a list row with buy and sell prices and Buy, Sell and Details
 * buttons. update() turns the pair's current and previous rates into display strings, text
 * colours, trend arrows and a tradability icon. updateView() then copies them into the row, but
 * only while the row still belongs to this object. getView() inflates a row or reuses a recycled
 * one through a ViewHolder stored in the view tag. The tag's id is what isShown() checks, so
 * values are never written into a row now showing another pair. Clicks record the pair on the
 * activity's service and then open either the order dialog or the detail screen.
 */
package cytalor.trader.viewers.pairs;

import cytalor.api.interfaces.Pair;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityWithCreateOrder;
import cytalor.trader.viewers.cmn.AbstractData;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

class PairData extends AbstractData implements View.OnClickListener{
	protected AbstractActivityWithCreateOrder _context;
	protected int _layout;
	protected Pair _pair;
	protected String _buy1;
	protected String _buy2;
	protected String _buy3;
	protected String _buy4;
	protected String _sell1;
	protected String _sell2;
	protected String _sell3;
	protected String _sell4;
	/**
	 * True only when both the buy and sell rates are positive. It enables or disables the Buy and
	 * Sell buttons.
	 */
	protected boolean can_trade;
	protected String _rate;
	protected int rateDrawable;
	protected String _pairName;
	/**
	 * Remembers whether the last real change in the buy rate was a fall, so an unchanged tick
	 * keeps showing the earlier direction. last_sell_gt does the same for the sell rate.
	 */
	protected boolean last_buy_gt;
	protected boolean last_sell_gt;
	protected int buyDrawable;
	protected int sellDrawable;
	protected int sellColor;
	protected int buyColor;
	protected int defaultColor;
	
	@Override
	public void update() {
		// Cleared first so that a pair without valid rates shows blank price parts.
		_buy2 = "";                         
		_buy3 = "";                         
		_buy4 = "";                               
		_sell2 = "";                                
		_sell3 = ""; 
		_sell4 = "";
		if ((_pair.getBuyRate() > 0) && (_pair.getSellRate() > 0) ){
			can_trade = true;
			// A previous rate equal to Double.MIN_VALUE skips the comparison, so the colour and
			// arrow keep their earlier values. Example: previous 1.2050, current 1.2040 gives red,
			// arrow_0 and last_buy_gt true. If the next tick is also 1.2040, the text turns back
			// to the default colour and arrow_2 is shown.
			if(_pair.getPrevBuyRate() != Double.MIN_VALUE ){
				if (_pair.getPrevBuyRate() > _pair.getBuyRate() ){
					last_buy_gt = true;
					buyColor = _context.getResources().getColor(R.color.RatesRed);
					buyDrawable = R.drawable.arrow_0;
				}else if (_pair.getPrevBuyRate() < _pair.getBuyRate() ){
					last_buy_gt = false;
					buyColor = _context.getResources().getColor(R.color.RatesGreen);
					buyDrawable = R.drawable.arrow_0;
				}else{
					buyColor = defaultColor;;
					if (last_buy_gt){
						buyDrawable = R.drawable.arrow_2;
					}else{
						buyDrawable = R.drawable.arrow_1;
					}
				}
			}
			if(_pair.getPrevSellRate() != Double.MIN_VALUE ){
				if(_pair.getPrevSellRate() > _pair.getSellRate()){
					last_sell_gt = true;
					sellColor = _context.getResources().getColor(R.color.RatesRed);
					sellDrawable = R.drawable.arrow_0;
				}else if(_pair.getPrevSellRate() < _pair.getSellRate() ){
					last_sell_gt = false;
					sellColor = _context.getResources().getColor(R.color.RatesGreen);
					sellDrawable = R.drawable.arrow_0;
				}else {
					sellColor = defaultColor;
					if(last_sell_gt){
						sellDrawable = R.drawable.arrow_2;
					}else{
						sellDrawable = R.drawable.arrow_1;
					}
				}
			}
			// The rate string is split into head, big and tail parts, shown in three views. Only
			// the big part gets the trend colour, and the arrow is drawn above the tail.
			Pair.PriceParts buyParts = _pair.highLightCharsInRate(_pair.getBuyRateString());
			_buy2 = buyParts.head;
			_buy3 = buyParts.big;
			_buy4 = buyParts.tail;
			Pair.PriceParts sellParts = _pair.highLightCharsInRate(_pair.getSellRateString());
			_sell2 = sellParts.head;
			_sell3 = sellParts.big;
			_sell4 = sellParts.tail;
		}else {
			can_trade = false;
		}

		// The icon left of the pair name shows rate_5 only when the service reports the pair valid
		// for its interval and the pair is tradable.
		if (isValidByInterval() && _pair.isTradable())
			rateDrawable = R.drawable.rate_5;
		else 
			rateDrawable = R.drawable.nontrading;
		updateView();
	}

	public void updateView(){
		if(isShown()){
			ViewHolder viewHolder = (ViewHolder) _view.getTag();
			viewHolder._pairName.setText(_pairName);
			viewHolder._pairName.setCompoundDrawablesWithIntrinsicBounds(rateDrawable, 0, 0, 0);
			viewHolder._buy2.setText(_buy2);
			viewHolder._buy3.setText(_buy3);
			viewHolder._buy4.setText(_buy4);
			viewHolder._sell2.setText(_sell2);
			viewHolder._sell3.setText(_sell3);
			viewHolder._sell4.setText(_sell4);
			viewHolder._buyButton.setEnabled(can_trade);
			viewHolder._sellButton.setEnabled(can_trade);
			viewHolder._buy3.setTextColor(buyColor);
			viewHolder._sell3.setTextColor(sellColor);
			viewHolder._buy4.setCompoundDrawablesWithIntrinsicBounds(0, buyDrawable, 0, 0);
			viewHolder._sell4.setCompoundDrawablesWithIntrinsicBounds(0, sellDrawable, 0, 0);
		}
	}

	/**
	 * These fields must be set before update() runs because it reads them. A subclass's overridden
	 * update() also runs here, before that subclass's own field initializers.
	 */
	PairData(AbstractActivityWithCreateOrder context, Pair pair, int layout){
		_context = context;
		_layout = layout;
		_pair = pair;
		defaultColor = Color.WHITE;
		sellColor = Color.WHITE;
		buyColor = Color.WHITE;
		_pairName = _pair.getName();
		_buy1 = _context.getResources().getString(R.string.Ask);
		_sell1 = _context.getResources().getString(R.string.Bid);
		update();
	}

	@Override
	public View getView(View convertView) {
		ViewHolder viewHolder;

		// A new row gets its views looked up once and cached in a tag. A recycled row reuses the
		// holder that is already there, and its Ask and Bid labels are already set.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(_context, _layout, null);

			// Instantiate view holder
			viewHolder._pairName = (TextView)convertView.findViewById(R.id.PairName);
			viewHolder._details = (Button)convertView.findViewById(R.id.Details);
			viewHolder._buy1 = (TextView)convertView.findViewById(R.id.Ask1);
			viewHolder._buy2 = (TextView)convertView.findViewById(R.id.Ask2);
			viewHolder._buy3 = (TextView)convertView.findViewById(R.id.Ask3);
			viewHolder._buy4 = (TextView)convertView.findViewById(R.id.Ask4);
			viewHolder._sell1 = (TextView)convertView.findViewById(R.id.Bid1);
			viewHolder._sell2 = (TextView)convertView.findViewById(R.id.Bid2);
			viewHolder._sell3 = (TextView)convertView.findViewById(R.id.Bid3);
			viewHolder._sell4 = (TextView)convertView.findViewById(R.id.Bid4);
			viewHolder._buyButton = (Button)convertView.findViewById(R.id.ButtonAsk);
			viewHolder._sellButton = (Button)convertView.findViewById(R.id.ButtonBid);
			viewHolder._buy1.setText(_buy1);
			viewHolder._sell1.setText(_sell1);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Claims the row for this pair, which lets isShown() tell when the row is later recycled
		// for another pair.
		viewHolder.id = getID();

		// Set up click listeners for buy/sell/details buttons
		viewHolder._buyButton.setOnClickListener(this);
		viewHolder._sellButton.setOnClickListener(this);
		viewHolder._details.setOnClickListener(this);
		_view = convertView;
		updateView();
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The current pair is set before any branch, so it is already in place when the dialog or
		// activity starts. Buy sends 0 and sell sends 1.
		_context.getService().setCurrentPair(_pair);
		if (v.getId() == R.id.ButtonAsk){
			_context.getService().setCurrentBuySell(0);
			_context.showMakeOrderDialog();
		}else if (v.getId() == R.id.ButtonBid){
			_context.getService().setCurrentBuySell(1);
			_context.showMakeOrderDialog();
		}else if (v.getId() == R.id.Details){
			Intent intent = new Intent();
			intent.setClass(_context, DetailDealingRatesView.class);
			_context.startActivityForResult(intent, 0);
		}
	}

	@Override
	public int compareTo(Object another) {
		// Sorts in ascending order of the pair's sort order. The argument must be a PairData, or
		// the cast throws.
		return _pair.getSortOrder() - ((PairData) another)._pair.getSortOrder();
	}
	@Override
	public String getID() {
		return _pair.getID();
	}
	@Override
	public boolean updateOnPair(Pair newPair) {
		// Replaces the wrapped pair only when the IDs match. It does not refresh the display
		// itself.
		if (newPair.getID().equals(_pair.getID())){
			_pair = newPair;
			return true;
		}
		return false;
	}

	@Override
	public boolean isShown(){
		// False when no row has been bound, or when the bound row's holder id now names a
		// different pair.
		return _view != null && getID().equals(((ViewHolder) _view.getTag()).id);
	}

	private boolean isValidByInterval() {
		return _context.getService().isPairValidByInterval(getID());
	}

	protected static class ViewHolder{
		protected TextView _pairName;
		protected Button _details;
		protected TextView _buy1;
		protected TextView _buy2;
		protected TextView _buy3;
		protected TextView _buy4;
		protected TextView _sell1;
		protected TextView _sell2;
		protected TextView _sell3;
		protected TextView _sell4;
		protected Button  _back;
		protected Button _buyButton;
		protected Button _sellButton;
		/**
		 * The ID of the pair currently bound to this row, set in getView().
		 */
		protected String id;
	}
}

/*
 * Shows one currency pair on the detail screen: besides the buy and sell parts kept by PairData,
 * it adds pip value, trade step, daily high and low, net change and percent change. Each update()
 * first runs the parent's rate update and then works out these extra values. updateFields() then
 * writes everything into views that the constructor looked up directly in the activity, not in a
 * recycled list row. Green and red text colours mark gains and losses, and white is used when
 * there is no change.
 */
package cytalor.trader.viewers.pairs;

import cytalor.api.exceptions.ApiException;
import cytalor.api.interfaces.Pair;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityWithCreateOrder;

import android.graphics.Color;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class DetailPairData extends PairData{
	//rate variables
	private String _netChange;
	private String _pChange;
	private String _high;
	private String _low;
	private String _pip;
	private String _tradestep;
	private int _pChangeColor;
	private int _netChangeColor;
	/**
	 * Adds the views that exist only on the detail layout to the parent's holder.
	 */
	private static class ViewHolder extends PairData.ViewHolder{
		private TextView _pip;
		private TextView _tradestep;
		private TextView _high;
		private TextView _low;
		private TextView _netChange;
		private TextView _pChange;
	
	}

	/**
	 * The initializer runs only after the PairData constructor returns, and that constructor
	 * already calls the overridden update(). So this field is still null during that first update,
	 * which is why updateFields checks for null.
	 */
	private DetailPairData.ViewHolder viewHolder = new DetailPairData.ViewHolder();
	public void update(){
		super.update();
		
		Double pip=null;
		// If getPipValue throws an ApiException, the exception is swallowed and pip stays null, so
		// the field shows an empty string.
		try{pip=_context.getService().getApi().getPipValue(_pair);}catch (ApiException e1) {}
		int scale=_context.getService().getApi().getRules().getCurrencyDecimalDigits();
		if((pip==null)||(Double.isInfinite(pip))||(Double.isNaN(pip)))
			_pip ="";
		else{
			BigDecimal pipDec =BigDecimal.valueOf(pip);
			// Rounds away from zero to the currency's number of decimal digits. For example,
			// 0.12341 with a scale of 4 becomes 0.1235.
			pipDec=pipDec.setScale(scale, RoundingMode.UP);
			_pip =pipDec.toString();
		}

		// In a lot-based system the step is shown in lots, so a trade step of 1000 with a lot size
		// of 100 is shown as 10. Otherwise the raw step is shown.
		_tradestep = GuiUtils.amountToString(_context.getService().getApi().getRules().isSytemInLots()? _pair.getTradeStep()/_pair.getLotSize() : _pair.getTradeStep());
		_high = Double.toString(_pair.getHighRate());
		_low = Double.toString(_pair.getLowRate());
		int netChange = (_pair.getNetChange());
		_netChange = Integer.toString(netChange);
		if ( netChange > 0){
			_netChangeColor = _context.getResources().getColor(R.color.RatesGreen);
		}else if ( netChange < 0){
			_netChangeColor = _context.getResources().getColor(R.color.RatesRed);
		}else{
			_netChangeColor = defaultColor;
		}
		// This is the change from the previous day's closing sell rate, as a percent. For example,
		// a sell rate of 1.2100 against a close of 1.2000 gives 0.8333..., which is formatted as
		// "+0.8333". A NaN result fails both comparisons below and is shown as "0".
		Double percentChange = (_pair.getSellRate()-_pair.getCloseDaySellRate())*100.0/_pair.getCloseDaySellRate();
		String format = "0.####";
		String format1 = new DecimalFormat(format).format(percentChange);
		if ( percentChange > 0){
			_pChange = "+" + format1;
			_pChangeColor = _context.getResources().getColor(R.color.RatesGreen);
		}else if ( percentChange < 0){
			// No sign is added here because DecimalFormat already prints the minus sign for
			// negative values.
			_pChange = format1;
			_pChangeColor = _context.getResources().getColor(R.color.RatesRed);
		}else{
			_pChange = "0";
			_pChangeColor = defaultColor;
		}
		updateFields();
	}

	/**
	 * Repeats the parent's updateView writes against this holder and also fills the detail-only
	 * fields. It does not depend on isShown(), because these views belong to the activity itself.
	 */
	private void updateFields(){
		if(viewHolder != null){
			viewHolder._buy2.setText(_buy2);
			viewHolder._buy3.setText(_buy3);
			viewHolder._buy4.setText(_buy4);
			viewHolder._sell2.setText(_sell2);
			viewHolder._sell3.setText(_sell3);
			viewHolder._sell4.setText(_sell4);
			viewHolder._buy3.setTextColor(buyColor);
			viewHolder._sell3.setTextColor(sellColor);
			viewHolder._buy4.setCompoundDrawablesWithIntrinsicBounds(0, buyDrawable, 0, 0);
			viewHolder._sell4.setCompoundDrawablesWithIntrinsicBounds(0, sellDrawable, 0, 0);
			viewHolder._high.setText(_high);
			viewHolder._low.setText(_low);
			viewHolder._netChange.setText(_netChange);
			viewHolder._pChange.setText(_pChange);
			viewHolder._pip.setText(_pip);
			viewHolder._tradestep.setText(_tradestep);
			viewHolder._netChange.setTextColor(_netChangeColor);
			viewHolder._pChange.setTextColor(_pChangeColor);
			viewHolder._buyButton.setEnabled(can_trade);
			viewHolder._sellButton.setEnabled(can_trade);

		}
	}


	/**
	 * Views are found through the activity, since the detail layout is the activity's own content.
	 * The Ask and Bid labels are set only once because update() never changes them. Clicks on
	 * either button go to PairData.onClick. The colours are reset to white and update() is called
	 * again now that viewHolder exists.
	 */
	DetailPairData(AbstractActivityWithCreateOrder detailRatesView, Pair pair){
		super(detailRatesView, pair, R.layout.rate_detail);
		// Instantiate view holder
		viewHolder._pairName = (TextView)_context.findViewById(R.id.PairName);
		viewHolder._buy1 = (TextView)_context.findViewById(R.id.Ask1);
		viewHolder._buy2 = (TextView)_context.findViewById(R.id.Ask2);
		viewHolder._buy3 = (TextView)_context.findViewById(R.id.Ask3);
		viewHolder._buy4 = (TextView)_context.findViewById(R.id.Ask4);
		viewHolder._sell1 = (TextView)_context.findViewById(R.id.Bid1);
		viewHolder._sell2 = (TextView)_context.findViewById(R.id.Bid2);
		viewHolder._sell3 = (TextView)_context.findViewById(R.id.Bid3);
		viewHolder._sell4 = (TextView)_context.findViewById(R.id.Bid4);
		viewHolder._buyButton = (Button)_context.findViewById(R.id.ButtonAsk);
		viewHolder._sellButton = (Button)_context.findViewById(R.id.ButtonBid);
		viewHolder._high = (TextView)_context.findViewById(R.id.High);
		viewHolder._low = (TextView)_context.findViewById(R.id.Low);
		viewHolder._netChange= (TextView)_context.findViewById(R.id.NetChange);
		viewHolder._pChange = (TextView)_context.findViewById(R.id.PercentChange);
		viewHolder._pip = (TextView)_context.findViewById(R.id.Pip);
		viewHolder._tradestep = (TextView)_context.findViewById(R.id.tradestep);
		viewHolder._buy1.setText(_buy1);
		viewHolder._sell1.setText(_sell1);
		viewHolder._buyButton.setOnClickListener(this);
		viewHolder._sellButton.setOnClickListener(this);
		viewHolder._pairName.setText(_pair.getName());
		defaultColor = Color.WHITE;
		_pChangeColor = Color.WHITE;
		_netChangeColor = Color.WHITE;
		update();
	}

	/**
	 * Returns the pair's ID converted with toString().
	 */
	public String getId() {
		return _pair.getID().toString();
	}
}

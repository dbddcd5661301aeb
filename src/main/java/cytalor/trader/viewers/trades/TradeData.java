/*
 * Holds the display data for one trade row in a list and binds it to a recycled list-item view.
 * The constructor formats the pair name, open rate and open date and time once. `update`
 * recomputes the amount-and-side text and the coloured net profit/loss. `getView` copies these
 * strings into the row through a `ViewHolder` kept in the view's tag. The context passed in must
 * be a `TradesView`, because the constructor casts it and `update` reads the API rules through it.
 */
package cytalor.trader.viewers.trades;

import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.Trade;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.cmn.AbstractData;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;

@SuppressWarnings("unchecked")
class TradeData extends AbstractData
{
   /**
    * Caches the child views, found once per inflated row, and the ID of the trade last bound to
    * the row, so that a recycled row skips `findViewById` and `isShown` can tell whose data it
    * holds.
    */
   private static class ViewHolder
   {
      private String id;
      private TextView pairName;
      private TextView date;
      private TextView time;
      private TextView buysellCount;
      private TextView netPL;
      private TextView rate;
      private View details;
   }

   private final TradesView _context;
   private final Trade      _trade;
   private String           pairName;
   private String           buysellCount;
   private String           netPL;
   private String           rate;
   private String           date;
   private String           time;
   private int              netPLColor;

   public TradeData(Context context, Trade trade)
   {
      _context = (TradesView)context;
      _trade = trade;
      pairName = _trade.getPair().getShortName();
      rate = _trade.getOpenRateString();
      // Date and time are formatted only here, so later `update` calls never refresh them.
      date = new SimpleDateFormat("MMM dd, yyyy").format(_trade.getOpenTime());
      time = new SimpleDateFormat("hh:mm a").format(_trade.getOpenTime());
      update();
   }

   @Override
   public void update()
   {
      String amount = _trade.getStringAmount();
      // A `getBuySell()` of 0 gives the Buy string and any other value gives Sell, so an amount
      // string of "1000" on side 0 becomes "1000 " followed by the Buy text.
      buysellCount = amount + " " + (_trade.getBuySell() == 0 ? _context.getResources().getString(R.string.Buy) : _context.getResources().getString(R.string.Sell));
      netPL = GuiUtils.numberToMoney(_trade.getNetProfitLoss(), _context.getService().getApi().getRules().getVisibleCurrencyDecimalDigits());
      // The colour stays white when net profit/loss is exactly zero; for example -12.5 selects
      // RatesRed and 3.0 selects RatesGreen.
      int color = Color.WHITE;
      if (_trade.getNetProfitLoss() > 0)
      {
         color = _context.getResources().getColor(R.color.RatesGreen);
      }
      else if (_trade.getNetProfitLoss() < 0)
      {
         color = _context.getResources().getColor(R.color.RatesRed);
      }
      netPLColor = color;
   }

   public Trade getTrade()
   {
      return _trade;
   }

   @Override
   public String getID()
   {
      return _trade.getID();
   }

   @Override
   public boolean updateOnPair(Pair pair)
   {
      return _trade.getPair().getID().equals(pair.getID());
   }

   @Override
   public int compareTo(Object another)
   {
      // Sorts by the natural order of the original trade IDs; `another` must be a `TradeData`,
      // otherwise the cast throws `ClassCastException`.
      return _trade.getOriginalTradeID().compareTo(((TradeData)another)._trade.getOriginalTradeID());
   }

   @Override
   public boolean isShown()
   {
      // A recycled row may since have been rebound to another trade, so a view counts as showing
      // this trade only if its holder still carries this trade's ID.
      return _view != null && getID().equals(((ViewHolder)_view.getTag()).id);
   }

   @Override
   public View getView(View convertView)
   {
      final ViewHolder viewHolder;
      // A new row is inflated only when there is no view to recycle; otherwise the holder stored
      // in the tag is reused.
      if (convertView == null)
      {
         viewHolder = new ViewHolder();
         convertView = View.inflate(_context, R.layout.trades_list_item, null);
         viewHolder.pairName = (TextView)convertView.findViewById(R.id.PairName);
         viewHolder.date = (TextView)convertView.findViewById(R.id.Date);
         viewHolder.time = (TextView)convertView.findViewById(R.id.Time);
         viewHolder.buysellCount = (TextView)convertView.findViewById(R.id.BuySell_Count);
         viewHolder.rate = (TextView)convertView.findViewById(R.id.Rate);
         viewHolder.netPL = (TextView)convertView.findViewById(R.id.NetPL);
         viewHolder.details = convertView.findViewById(R.id.Details);
         convertView.setTag(viewHolder);
      }
      else
      {
         viewHolder = (ViewHolder)convertView.getTag();
      }
      // update layout data
      viewHolder.id = getID();
      viewHolder.pairName.setText(pairName);
      viewHolder.rate.setText(rate);
      viewHolder.date.setText(date);
      viewHolder.time.setText(time);
      viewHolder.buysellCount.setText(buysellCount);
      viewHolder.netPL.setText(netPL);
      viewHolder.netPL.setTextColor(netPLColor);
      // Remembers the row last bound, which `isShown` checks against.
      _view = convertView;
      return convertView;
   }
}

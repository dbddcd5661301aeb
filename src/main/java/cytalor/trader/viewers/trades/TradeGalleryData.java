/*
 * Backs one page of the trades gallery: it prepares the text shown for a single trade and decides
 * which actions (close, stop, limit, hedge) that page offers. The constructor derives the
 * permission flags from the hedge settings and account rules and formats the fixed strings. It
 * then calls `update` for the live values: net and pip profit/loss and the current rate.
 * `processOrder` is fed each existing order and records the IDs of stop, trailing-stop and limit
 * orders attached to this trade, lowering permissions for orders that can't be edited.
 * `updateView` pushes all cached strings into the views that `getView` inflates once. The owning
 * activity must be a `TradesGalleryView`, because `update` casts it to find the selected page.
 */
package cytalor.trader.viewers.trades;

import cytalor.api.interfaces.Order;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.Trade;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.cmn.AbstractData;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;

public class TradeGalleryData extends AbstractData
{
   private AbstractActivityTrading context;
   private Trade                   trade;
   
   private TextView                pairName;
   private String                  pairNameValue;
   private TextView                buysellCount;
   private String                  buysellCountValue;
   private TextView                PL;
   private String                  PLValue;
   private TextView                netPL;
   private String                  netPLValue;
   private int                     netPLColor;
   private TextView                openRate;
   private String                  openRateValue;
   private TextView                curRate;
   private String                  curRateValue;
   private TextView                stopOrder;
   /**
    * Order IDs default to empty strings rather than null, so `setText` shows nothing and callers
    * can call `equals` on the getters' results.
    */
   private String                  stopOrderValue     = "";
   private TextView                trStopOrder;
   private String                  trStopOrderValue   = "";
   private TextView                limitOrder;
   private String                  limitOrderValue    = "";
   private TextView                date;
   private String                  dateValue;
   private TextView                time;
   private String                  timeValue;
   private TextView                header;
   private String                  headerValue;
   private TextView                pairType;
   private String                  pairTypeValue;

   /**
    * These flags start true and are only ever lowered, by the constructor's rule checks and by the
    * `&=` in `processOrder`.
    */
   private boolean                 canStop            = true, canLimit = true, canClose = true, canHedge = true;
   private boolean                 btnPanelVisible;
   private boolean                 instrumentTypesLineVisible;
   private View                    instrumentTypesLine;
   private boolean                 stopOrderViewVisible = true;
   private View                    stopOrderView;
   private boolean                 limitOrderViewVisible = true;
   private View                    limitOrderView;

   public TradeGalleryData(AbstractActivityTrading activity, Trade trade)
   {
      context = activity;
      this.trade = trade;
      // When hedging is not allowed at all the per-trade check is skipped; otherwise the activity
      // decides for this trade.
      if (!context.isHedgeAllowed())
      {
         canHedge = false;
      }
      else
      {
         canHedge = context.isHedgeEnabled(this.trade);
      }
      // Under this rule the stop and limit rows are hidden and closing is not offered.
      if (context.getService().getApi().getRules().isNFAProhibitClose())
      {
         stopOrderViewVisible = false;
         limitOrderViewVisible = false;
         canClose = false;
      }
      // The instrument-type line is shown only when the account lacks access to all pair types, so
      // `pairTypeValue` is set only then and stays null otherwise.
      if (!context.getService().getApi().getRules().isAllPairTypesAccess())
      {
         instrumentTypesLineVisible = true;
         pairTypeValue = context.getPairTypeString(this.trade.getPair().getType());
      }
      else
      {
         instrumentTypesLineVisible = false;
      }
      // Stop and limit actions are disallowed if either the prohibit-close rule or the
      // hide-conditional-orders rule holds.
      boolean allow = true;
      if (context.getService().getApi().getRules().isNFAProhibitClose() || context.getService().getApi().getRules().isHideCondOrders())
         allow = false;
      canLimit = allow;
      canStop = allow;
      // With more than one account the header gains a suffix: a group trade in group 5 gives
      // "(m5)", any other trade its account ID in parentheses; with a single account the header is
      // just the PositionN text and the trade ID.
      headerValue = context.getResources().getString(R.string.PositionN) + " " + this.trade.getID() 
            + (context.getService().getApi().getAccounts().getCount() > 1 ?  " ("+(this.trade.isGroupTrade() ? "m" + this.trade.getGroupID() :  this.trade.getAccountID()) + ")" : "");
      pairNameValue = this.trade.getPairName();
      dateValue = new SimpleDateFormat("MMM dd, yyyy").format(this.trade.getOpenTime());
      timeValue = new SimpleDateFormat("hh:mm a").format(this.trade.getOpenTime());
      openRateValue = this.trade.getOpenRateString();
      buysellCountValue = this.trade.getStringAmount() + " " + (this.trade.getBuySell() == 0 ? context.getResources().getString(R.string.Buy) : context.getResources().getString(R.string.Sell));
      // Because `_view` is still null here, `update` only fills the cached strings and does not
      // touch any view.
      update();
      // Computed after every permission flag is settled; `processOrder` recomputes it as orders
      // lower the flags.
      btnPanelVisible = canClose || canHedge || canLimit || canStop;
   }

   @SuppressWarnings({ "unchecked", "rawtypes" })
   @Override
   public int compareTo(Object o)
   {
      // Orders pages by the natural order of the original trade IDs; `o` must be a
      // `TradeGalleryData`.
      return trade.getOriginalTradeID().compareTo(((TradeGalleryData)o).trade.getOriginalTradeID());
   }

   @Override
   public View getView(View convertView)
   {
      // `convertView` is ignored: each page inflates its own layout once, keeps the child views in
      // fields and returns the same view on later calls.
      if (_view == null)
      {
         _view = View.inflate(context, R.layout.trades_gallery_item, null);
         header = (TextView)_view.findViewById(R.id.Header);
         pairName = (TextView)_view.findViewById(R.id.PairName);
         buysellCount = (TextView)_view.findViewById(R.id.BuySell_Count);
         PL = (TextView)_view.findViewById(R.id.PL);
         netPL = (TextView)_view.findViewById(R.id.NetPL);
         openRate = (TextView)_view.findViewById(R.id.OpenRate);
         curRate = (TextView)_view.findViewById(R.id.CurrentRate);
         stopOrder = (TextView)_view.findViewById(R.id.StopOrder);
         trStopOrder = (TextView)_view.findViewById(R.id.TrStopOrder);
         limitOrder = (TextView)_view.findViewById(R.id.LimitOrder);
         date = (TextView)_view.findViewById(R.id.Date);
         time = (TextView)_view.findViewById(R.id.Time);
         pairType = (TextView)_view.findViewById(R.id.InstrumentTypes);
         instrumentTypesLine = _view.findViewById(R.id.InstrumentTypesLine);
         stopOrderView = _view.findViewById(R.id.StopOrderView);
         limitOrderView = _view.findViewById(R.id.LimitOrderView);
      }
      // Refills the views on every call, so values cached while the page was off screen appear
      // when it is shown.
      updateView();
      return _view;
   }

   @Override
   public void update()
   {
      netPLValue = GuiUtils.numberToMoney(trade.getNetProfitLoss(), context.getService().getApi().getRules().getVisibleCurrencyDecimalDigits());
      // Same rule as the list row: white at zero, green above, red below.
      netPLColor = Color.WHITE;
      if (trade.getNetProfitLoss() > 0)
      {
         netPLColor = context.getResources().getColor(R.color.RatesGreen);
      }
      else if (trade.getNetProfitLoss() < 0)
      {
         netPLColor = context.getResources().getColor(R.color.RatesRed);
      }
      // Pip profit/loss is formatted with the pair's pips precision, and the current rate is the
      // pair's close rate for this trade's side.
      PLValue = GuiUtils.pipsPLtoString(trade.getProfitLoss(), trade.getPair().getPipsPrecision());
      curRateValue = trade.getPair().rateToString(trade.getPair().getCloseRate(trade.getBuySell()));
      // Only the selected page is repainted; other pages keep the new values cached until
      // `getView` or `updateView` runs for them.
      if( ( (TradesGalleryView)context ).getSelectedItemId().equals(trade.getID()) )
         updateView();
   }
   
   void updateView()
   {
      // Before the first `getView` there are no child views, so only the cached strings can
      // change.
      if(_view != null)
      {
         header.setText(headerValue);
         pairName.setText(pairNameValue);
         buysellCount.setText(buysellCountValue);
         PL.setText(PLValue);
         netPL.setText(netPLValue);
         netPL.setTextColor(netPLColor);
         openRate.setText(openRateValue);
         curRate.setText(curRateValue);
         stopOrder.setText(stopOrderValue);
         trStopOrder.setText(trStopOrderValue);
         limitOrder.setText(limitOrderValue);
         date.setText(dateValue);
         time.setText(timeValue);
         pairType.setText(pairTypeValue);
         instrumentTypesLine.setVisibility(instrumentTypesLineVisible ? View.VISIBLE : View.GONE);
         stopOrderView.setVisibility(stopOrderViewVisible ? View.VISIBLE : View.GONE);
         limitOrderView.setVisibility(limitOrderViewVisible ? View.VISIBLE : View.GONE);
      }
   }

   /**
    * `btnPanelVisible` is recomputed even for orders of other trades. For a stop order, a positive
    * trail distance puts the ID in the trailing field and clears the plain one, so at most one of
    * the two stop fields holds an ID. The `&=` keeps a permission false once any attached order of
    * that type is not editable.
    */
   public void processOrder(Order o)
   {
      if (o.getTradeID().equals(trade.getID()))
      {
         // 8: limit order, 7: stop order
         if (o.getOrderType() == 8)
         {
            limitOrderValue = o.getID();
            canLimit &= context.isOrderEditable(o);
         }
         else if (o.getOrderType() == 7)
         {
            canStop &= context.isOrderEditable(o);
            if (o.getTrailDistance() > 0)
            {
               trStopOrderValue = o.getID();
               stopOrderValue = "";
            }
            else
            {
               trStopOrderValue = "";
               stopOrderValue = o.getID();
            }
         }
      }
      btnPanelVisible = canClose || canHedge || canLimit || canStop;
   }

   @Override
   public String getID()
   {
      // A null trade yields an empty ID instead of throwing.
      return trade == null ? "" : trade.getID();
   }

   @Override
   public boolean updateOnPair(Pair pair)
   {
      // With no trade there is no pair to match, so pair updates are never forwarded to this item.
      return trade == null ? false : trade.getPairID().equals(pair.getID());
   }
   
   public boolean isBtnPanelVisible()
   {
      return btnPanelVisible;
   }
   
   public boolean isCanStop()
   {
      return canStop;
   }

   public boolean isCanLimit()
   {
      return canLimit;
   }

   public boolean isCanClose()
   {
      return canClose;
   }

   public boolean isCanHedge()
   {
      return canHedge;
   }

   public Trade getTrade()
   {
      return trade;
   }
   
   /**
    * These setters change only the cached string; the caller must call `updateView` to show it.
    */
   public void setStopOrderValue(String stopOrderValue)
   {
      this.stopOrderValue = stopOrderValue;
   }
   
   public void setTrStopOrderValue(String trStopOrderValue)
   {
      this.trStopOrderValue = trStopOrderValue;
   }
   
   public void setLimitOrderValue(String limitOrderValue)
   {
      this.limitOrderValue = limitOrderValue;
   }

   public String getStopOrderValue()
   {
      return stopOrderValue;
   }
   
   public String getTrStopOrderValue()
   {
      return trStopOrderValue;
   }
   
   public String getLimitOrderValue()
   {
      return limitOrderValue;
   }
   
}

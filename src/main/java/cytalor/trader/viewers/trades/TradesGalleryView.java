/*
 * Activity that shows the open trades as a horizontally scrolling gallery, with a button panel to
 * close, hedge, or edit the stop and limit of the selected trade. `init` runs when the API service
 * connects and on each resume while connected. It rebuilds the adapter from the API's trade list,
 * skipping managed trades and those with a forward time, feeds every order to every page through
 * `processOrder`, and selects the service's current trade. While the activity is visible, the API
 * listener keeps the pages in step: pair and trade updates refresh pages, new trades are added,
 * and deletions remove pages or close the activity. Order events rewrite a page's stop or limit
 * IDs and repaint it on the UI thread. Selecting a page sets the buttons from that page's flags,
 * and a click stores the selected trade on the service before starting the matching activity.
 */
package cytalor.trader.viewers.trades;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.Order;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.Trade;
import cytalor.api.interfaces.TradeList;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.ScrollGalleryView;
import cytalor.trader.viewers.cmn.AbstractDataListAdapter;
import cytalor.trader.viewers.order.EditSLOrderView;
import cytalor.trader.viewers.trade.CloseTradeView;
import cytalor.trader.viewers.trade.HedgeTradeView;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.Enumeration;

/**
 * Trades View, shows details of the trades of the application in a gallery.
 * The selected trade can be closed or hedged, and its stop and limit orders edited.
 *
 * Shows data: identifier, amount and side, open and current rates, issued orders (if any), and profits and losses.
 */
public class TradesGalleryView extends AbstractActivityTrading implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
   private ScrollGalleryView   gallery;
   private TradesAdapter       _adapter;
   private View                btnPanel;
   private TextView            close, stop, limit, hedge;
   /**
    * ID of the selected page, empty until the first selection; `deleteTrade` compares against it.
    */
   private String              currentTradeId      = "";

   private final ApiListener  _apiListener        = new DefaultApiListener()
   {

      @Override
      public void updatePair(final Pair newPair, Pair oldPair)
      {
         // Nothing is done unless some page's trade is on this pair; adapter work goes through
         // `runOnUiThread` so it runs on the UI thread whichever thread delivers the event.
         if( isActivityVisiable() && _adapter.hasItemWithPair(newPair) )
            runOnUiThread(new Runnable()
            {
               public void run()
               {
                  _adapter.update(newPair);
               }
            });
      }

      @Override
      public void newTrade(final Trade newTrade)
      {
         if( isActivityVisiable() )
            runOnUiThread(new Runnable()
            {
               public void run()
               {
                  // Same filter as `init`, so managed trades and trades with a forward time never
                  // get a page.
                  if( !newTrade.isManagedTrade() && newTrade.getForwardTime() == null )
                  {
                     _adapter.add(TradesGalleryView.this, newTrade);
                     _adapter.notifyDataSetChanged();
                  }
               }
            });
      }

      @Override
      public void updateTrade(final Trade newTrade, Trade oldTrade)
      {
         if( isActivityVisiable() )
            runOnUiThread(new Runnable()
            {
               public void run()
               {
                  _adapter.update(newTrade.getID());
               }
            });
      }

      @Override
      public void deleteTrade(final Trade trade)
      {
         if( isActivityVisiable() )
         {
            // Deleting the selected trade closes the whole activity; deleting any other trade
            // removes its page and closes the activity only once no pages remain.
            if( trade.getID().equals(currentTradeId) )
            {
               finish(); // close current trade view
            }
            else
            {
               runOnUiThread(new Runnable()
               {
                  public void run()
                  {
                     _adapter.remove(trade.getID());
                     _adapter.notifyDataSetChanged();
                     if( _adapter.getCount() == 0 )
                     {
                        finish();
                     }
                  }
               });
            }
         }
      }
      
      @Override
      public void newOrder(final Order order)
      {
         if( isActivityVisiable() )
         {
            //find trade, if any
            String tradeId = order.getTradeID();
            // Orders without a trade ID are ignored, and `getItemIndex` is negative when the trade
            // has no page, for example because it was filtered out.
            if( !TextUtils.isEmpty(tradeId) )
            {
               int index = _adapter.getItemIndex(tradeId);
               if( index >= 0 )
               {
                  final TradeGalleryData item = _adapter.getItem(index);
                  // 8: limit order, 7: stop order
                  if( order.getOrderType() == 8 )
                     item.setLimitOrderValue( order.getID() );
                  else if( order.getOrderType() == 7 )
                  {
                     if( order.getTrailDistance() > 0 )
                     {
                        item.setStopOrderValue( "" );
                        item.setTrStopOrderValue( order.getID() );
                     }
                     else
                     {
                        item.setStopOrderValue( order.getID() );
                        item.setTrStopOrderValue( "" );
                     }
                  }
                  // The setters only change cached strings; `updateView` writes them to the views
                  // and does nothing if the page was never inflated.
                  runOnUiThread( new Runnable()
                  {
                     public void run()
                     {
                        item.updateView();
                     }
                  });
               }
            }
         }
      }
      
      @Override
      public void deleteOrder(final Order order)
      {
         if( isActivityVisiable() )
         {
          //find trade, if any
            String tradeId = order.getTradeID();
            if( !TextUtils.isEmpty(tradeId) )
            {
               int index = _adapter.getItemIndex(tradeId);
               if( index >= 0 )
               {
                  final TradeGalleryData item = _adapter.getItem(index);
                  // The order ID is checked against the stop, limit and trailing-stop fields in
                  // that order, and only the first match is cleared.
                  if( item.getStopOrderValue().equals( order.getID() ) )
                     item.setStopOrderValue( "" );
                  else if( item.getLimitOrderValue().equals( order.getID() ) )
                     item.setLimitOrderValue( "" );
                  else if( item.getTrStopOrderValue().equals( order.getID() ))
                     item.setTrStopOrderValue( "" );
                  runOnUiThread( new Runnable()
                  {
                     public void run()
                     {
                        item.updateView();
                     }
                  });
               }
            }
         }
      }
   };

   @Override
   protected ApiListener getApiListener()
   {
      return _apiListener;
   }

   @Override
   protected void onApiServiceConnected()
   {
      super.onApiServiceConnected();
      // `init` needs the service's API, so it runs only after the base class has handled the
      // connection.
      init();
   }
   
   @Override
   protected void onResume()
   {
      super.onResume();
      // If the service is not yet connected, `onApiServiceConnected` runs `init` later; otherwise
      // the gallery is rebuilt from the API's current state.
      if (isApiServiceConnected)
      {
         init();
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      onCreate(savedInstanceState, R.layout.trades_gallery_layout, R.layout.custom_title, R.string.Position_Details);
      setHelpId(R.string.PositionInfoHelp);
      gallery = (ScrollGalleryView)findViewById(R.id.Gallery);
      gallery.setHorizontalFadingEdgeEnabled(false);
      // With this off, the gallery reports a selection only when a fling stops, not for every page
      // passed.
      gallery.setCallbackDuringFling(false);
      gallery.setSpacing(10);
      btnPanel = findViewById(R.id.BtnPanel);
      close = (TextView)findViewById(R.id.Close);
      stop = (TextView)findViewById(R.id.Stop);
      limit = (TextView)findViewById(R.id.Limit);
      hedge = (TextView)findViewById(R.id.Hedge);
      close.setOnClickListener(this);
      stop.setOnClickListener(this);
      limit.setOnClickListener(this);
      hedge.setOnClickListener(this);
      gallery.setOnItemSelectedListener(this);
   }

   private void init()
   {
      TradeList trades = getService().getApi().getTrades();
      Enumeration<?> enumeration = trades.getEnumeration();
      _adapter = new TradesAdapter();
      Trade trade = null;
      while( enumeration.hasMoreElements() )
      {
         trade = (Trade)enumeration.nextElement();
         if( !trade.isManagedTrade() && (trade.getForwardTime() == null) )
            _adapter.add(this, trade);
      }
      gallery.setAdapter(_adapter);
      // Must run after all pages exist: each order is offered to every page, and `processOrder`
      // skips those for other trades.
      Enumeration<Order> en = getService().getApi().getOrders().getEnumeration();
      while (en.hasMoreElements())
      {
         Order o = en.nextElement();
         for( TradeGalleryData trade2 : _adapter.getItems())
            trade2.processOrder(o);
      }
      _adapter.setInited();
      _adapter.notifyDataSetChanged();
      // Falls back to the first page when there is no current trade or it has no page.
      int selectedPos = 0; 
      Trade current = getService().getCurrentTrade();
      // select the current trade, if any
      if (current != null)
      {
         int index = _adapter.getItemIndex(current.getID());
         if( index >= 0 )
            selectedPos = index;
      }
      gallery.setSelection(selectedPos);
   }
   
   public String getSelectedItemId()
   {
      String itemId = "";
      // Returns an empty ID when nothing is selected, so the `equals` check in
      // `TradeGalleryData.update` then matches no trade.
      TradeGalleryData item = (TradeGalleryData)gallery.getSelectedItem();
      if( item != null )
         itemId = item.getID();
      return itemId;
   }

   @Override
   public void onClick(View v)
   {
      Trade current = ((TradeGalleryData)gallery.getSelectedItem()).getTrade();
      // The started activities get no intent extras; the trade, and for stop and limit the order
      // type, are handed over through the service.
      getService().setCurrentTrade(current);
      if( v.equals(close) )
      {
         Intent intent = new Intent();
         intent.setClass(this, CloseTradeView.class);
         startActivityForResult(intent, 0);
      }
      if( v.equals(stop) )
      {
         getService().setCurOrderType(7);
         Intent intent = new Intent();
         intent.setClass(this, EditSLOrderView.class);
         startActivityForResult(intent, 0);
      }
      if( v.equals(limit) )
      {
         getService().setCurOrderType(8);
         Intent intent = new Intent();
         intent.setClass(this, EditSLOrderView.class);
         startActivityForResult(intent, 0);
      }
      if( v.equals(hedge) )
      {
         // If hedging is no longer enabled for this trade, the button is disabled instead of
         // opening the hedge screen; the next `onItemSelected` enables it again.
         if( !isHedgeEnabled( current ) )
            hedge.setEnabled(false);
         else
         {
            getService().setCurOrderType(8);
            Intent intent = new Intent();
            intent.setClass(this, HedgeTradeView.class);
            startActivityForResult(intent, 0);
         }
      }
      
   }

   @Override
   public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
   {
      TradeGalleryData item = _adapter.getItem(position);
      currentTradeId = item.getID();
      // The panel is hidden when the page offers no action; otherwise each disallowed button
      // becomes INVISIBLE, keeping its space so the row layout does not shift.
      if( !item.isBtnPanelVisible() )
         btnPanel.setVisibility(View.GONE);
      else
      {
         btnPanel.setVisibility(View.VISIBLE);
         close.setVisibility(item.isCanClose() ? View.VISIBLE : View.INVISIBLE);
         stop.setVisibility(item.isCanStop() ? View.VISIBLE : View.INVISIBLE);
         limit.setVisibility(item.isCanLimit() ? View.VISIBLE : View.INVISIBLE);
         hedge.setVisibility(item.isCanHedge() ? View.VISIBLE : View.INVISIBLE);
         hedge.setEnabled(true);
      }
   }

   @Override
   public void onNothingSelected(AdapterView<?> parent)
   {
   }

   public String getCurrentTradeId()
   {
      return currentTradeId;
   }
   
   /**
    * Wraps each trade in a `TradeGalleryData` with the activity as context, which
    * `TradeGalleryData.update` requires to be a `TradesGalleryView`.
    */
   class TradesAdapter extends AbstractDataListAdapter<TradeGalleryData>
   {
      void add(AbstractActivityTrading context, Trade trade)
      {
         _items.add(new TradeGalleryData(context, trade));
      }
   }

}

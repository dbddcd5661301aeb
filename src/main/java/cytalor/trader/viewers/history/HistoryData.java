/*
 * Builds one row of the closed-trade history list for a single trade. The constructor inflates the
 * row layout and fills every field at once, reading rules and pair names through the HistoryView's
 * service; afterwards update rewrites only the net profit or loss text. getID, updateOnPair and
 * compareTo give the row its identity, its pair match and an ordering by close time with later
 * trades first.
 */
package cytalor.trader.viewers.history;

import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.Trade;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.cmn.AbstractData;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;

class HistoryData extends AbstractData {

    /**
     * The constructor casts its context to HistoryView, so a row can only be built with that
     * activity, which supplies the service.
     */
    private final HistoryView _context;
    private final TextView pairName;
    private final TextView date;
    private final TextView time;
    private final TextView buysellCount;
    private final TextView rate;
    private final TextView buysellString;
    private final TextView netPL;
    private final Trade _trade;

    public HistoryData(final Context context, final Trade trade) {
        this._context = (HistoryView) context;
        this._trade = trade;

        this._view = View.inflate(context, R.layout.close_trades_list_item, null);
        this.pairName = (TextView) _view.findViewById(R.id.PairName);
        this.date = (TextView) _view.findViewById(R.id.Date);
        this.time = (TextView) _view.findViewById(R.id.Time);
        this.buysellCount = (TextView) _view.findViewById(R.id.BuySell_Count);
        this.rate = (TextView) _view.findViewById(R.id.Rate);
        this.buysellString = (TextView) _view.findViewById(R.id.BuySellString);
        this.netPL = (TextView) _view.findViewById(R.id.NetPL);

        // Falls back to the API's pair list only when the trade's pair name is null; an empty name
        // is shown as it is.
        String pairNameValue = _trade.getPairName() == null ? _context.getService()
                .getApi()
                .getPairs()
                .getPair(_trade.getPairID())
                .getName() : _trade.getPairName();

        // Long names are cut to 17 characters plus a space and three dots: a 25-character name
        // becomes 21 characters, while names of 20 or fewer are kept whole.
        if (pairNameValue.length() > 20) {
            pairNameValue = pairNameValue.substring(0, 17) + " ...";
        }

        pairName.setText(pairNameValue);
        date.setText(new SimpleDateFormat("MMM dd, yyyy").format(_trade.getCloseTime()));
        time.setText(new SimpleDateFormat("hh:mm a").format(_trade.getCloseTime()));
        // In money mode the amount is lot count times lot size with no decimals, e.g. 3 lots of
        // 1000 show as 3000.
        final String amount = _context.getService()
                .getApi()
                .getRules()
                .isSytemInLots() ? GuiUtils.lotsToString(_trade.getLotCount(), 10)
                : GuiUtils.numberToMoney(_trade.getLotCount() * _trade.getLotSize(), 0);
        buysellCount.setText(amount);
        if (_trade.getBuySell() == 0) {
            buysellCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.buy, 0, 0, 0);
        } else {
            buysellCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sell, 0, 0, 0);
        }
        rate.setText(_trade.getOpenRateString());
        buysellString.setText(_trade.getBuySell() == 0 ? R.string.Buy : R.string.Sell);
        netPL.setText(GuiUtils.numberToMoney(_trade.getNetProfitLoss(),
                _context.getService()
                        .getApi()
                        .getRules()
                        .getVisibleCurrencyDecimalDigits()));
        // -1 is opaque white as an ARGB color and is kept when net profit or loss is exactly zero.
        int color = -1;
        if (_trade.getNetProfitLoss() > 0) {
            color = _context.getResources()
                    .getColor(R.color.RatesGreen);
        } else if (_trade.getNetProfitLoss() < 0) {
            color = _context.getResources()
                    .getColor(R.color.RatesRed);
        }
        netPL.setTextColor(color);
    }

    public Trade getTrade() {
        return this._trade;
    }

    @Override
    public String getID() {
        return _trade.getID();
    }

    @Override
    public boolean updateOnPair(final Pair pair) {
        // Matches by pair id, telling whether a change to that pair concerns this row.
        return _trade.getPair()
                .getID()
                .equals(pair.getID());
    }

    @Override
    public int compareTo(final Object another) {
        // Compares the other row's close time to this one's, so ordering by it puts later close
        // times first.
        return ((HistoryData) another)._trade.getCloseTime()
                .compareTo(_trade.getCloseTime());
    }

    @Override
    public void update() {
        // Only the text is refreshed; the color set in the constructor stays as it was.
        netPL.setText(GuiUtils.numberToMoney(_trade.getNetProfitLoss(),
                _context.getService()
                        .getApi()
                        .getRules()
                        .getVisibleCurrencyDecimalDigits()));
    }

    @Override
    public View getView(View convertView) {
        return _view;
    }
}

/*
 * Builds one gallery page with the full details of a closed trade for HistoryGallery. The
 * constructor inflates the page and fills every field from the trade and from the API reached
 * through the gallery's service. These are the pair group, a header with the trade and account id,
 * the amount with a buy or sell icon, gross and net profit or loss colored by sign, the open and
 * close rate, date and time, and the close reason. The page never changes afterwards, since update
 * does nothing and updateOnPair always answers false; getID and compareTo identify pages and order
 * them by close time.
 */
package cytalor.trader.viewers.history;

import cytalor.api.interfaces.GroupsPair;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.PairsGroup;
import cytalor.api.interfaces.Trade;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.cmn.AbstractData;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Enumeration;

public class HistoryGalleryData extends AbstractData {


    private TextView intrument;
    private TextView amount;
    private TextView pl;
    private TextView netPL;
    private TextView openRate;
    private TextView openDate;
    private TextView openTime;
    private TextView closeRate;
    private TextView closeDate;
    private TextView closeTime;
    private TextView reason;
    private TextView pairType;
    private View instrumentTypesLine;
    private final Trade _trade;
    /**
     * The gallery activity supplies the service, the resources and the pair-type naming used while
     * the page is built.
     */
    private final HistoryGallery _context;

    public HistoryGalleryData(HistoryGallery context, Trade trade) {
        this._trade = trade;
        this._context = context;

        // All views are taken from this page's own inflated layout, not from the activity.
        this._view = View.inflate(_context, R.layout.closed_position_gallery_item, null);
        intrument = (TextView) _view.findViewById(R.id.Instrument);
        amount = (TextView) _view.findViewById(R.id.Amount);
        pl = (TextView) _view.findViewById(R.id.PL);
        netPL = (TextView) _view.findViewById(R.id.NetPL);
        openRate = (TextView) _view.findViewById(R.id.OpenRate);
        openDate = (TextView) _view.findViewById(R.id.OpenDate);
        openTime = (TextView) _view.findViewById(R.id.OpenTime);
        closeRate = (TextView) _view.findViewById(R.id.CloseRate);
        closeDate = (TextView) _view.findViewById(R.id.CloseDate);
        closeTime = (TextView) _view.findViewById(R.id.CloseTime);
        reason = (TextView) _view.findViewById(R.id.Reason);
        pairType = (TextView) _view.findViewById(R.id.InstrumentTypes);
        instrumentTypesLine = _view.findViewById(R.id.InstrumentTypesLine);

        // With access to all pair types the pair-type row is hidden; otherwise the row shows the
        // name of the group listing the trade's pair.
        if (_context.getService().getApi().getRules().isAllPairTypesAccess()) {
            instrumentTypesLine.setVisibility(View.GONE);
        } else {
            // Remains empty when no group lists the pair.
            String _pairType = "";

            Enumeration<PairsGroup> en = _context.getService().getApi().
                    getPairsGroups().getEnumeration();
            PairsGroup pairsGroup = null;
            while (en.hasMoreElements()) {
                pairsGroup = en.nextElement();
                Enumeration<GroupsPair> en2 = pairsGroup.getPairsList()
                        .getEnumeration();
                while (en2.hasMoreElements()) {
                    if (_trade.getPairID()
                            .equals(en2.nextElement()
                                    .getID())) {
                        _pairType = pairsGroup.getName();
                        // Only the inner scan stops here; the outer loop continues, so if several
                        // groups list the pair the last group's name wins.
                        break;
                    }
                }
            }

            pairType.setText(_context.getPairTypeString(_pairType));
        }

        final int _curDecDig = _context.getService().getApi()
                .getRules()
                .getVisibleCurrencyDecimalDigits();

        TextView header = (TextView) _view.findViewById(R.id.Header);
        // The account id is added in brackets only when the API reports more than one account;
        // with one account the header ends with the id and a space.
        header.setText(_context.getResources().getString(R.string.PositionN) + " " + _trade.getID() + " "
                + (_context.getService().getApi()
                .getAccounts()
                .getCount() > 1 ? "(" + _context.getResources().getString(R.string.Account) + " " + _trade.getAccountID() + ")" : ""));

        // Uses the trade's pair name unless it is null or empty, and otherwise looks the name up
        // by pair id.
        intrument.setText(!TextUtils.isEmpty(_trade.getPairName()) ? _trade.getPairName() : _context.getService().getApi()
                .getPairs()
                .getPair(_trade.getPairID())
                .getName());

        // 0 stands for buy; every other value gets the sell icon and label.
        if (_trade.getBuySell() == 0) {
            amount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.buy,
                    0,
                    0,
                    0);
        } else {
            amount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sell,
                    0,
                    0,
                    0);
        }
        // A positive closed amount wins over the trade amount, e.g. a closed amount of 0 and an
        // amount of 2500 give 2500.
        double closedAmount = _trade.getClosedAmount() > 0 ? _trade.getClosedAmount() : _trade.getAmount();
        // Lot mode formats the lot count with the pairs' max trade step format; money mode shows
        // the amount without decimals and, if both amounts are 0, shows lot count times lot size,
        // e.g. 4 lots of 100 give 400.
        final String amountVal = _context.getService().getApi()
                .getRules()
                .isSytemInLots() ? GuiUtils.lotsToString(_trade.getLotCount(), _context.getService().getApi()
                .getPairs()
                .getMaxTradeStepFormat())
                : GuiUtils.numberToMoney(closedAmount > 0 ? closedAmount : _trade.getLotCount() * _trade.getLotSize(),
                0);
        amount.setText(amountVal + " "
                + (_trade.getBuySell() == 0 ? _context.getResources().getString(R.string.Buy) : _context.getResources().getString(R.string.Sell)));
        pl.setText(GuiUtils.numberToMoney(_trade.getGrossProfitLoss(), _curDecDig));
        netPL.setText(GuiUtils.numberToMoney(_trade.getNetProfitLoss(), _curDecDig));
        openRate.setText(_trade.getOpenRateString());
        // Formatters use the default locale and time zone: abbreviated month, day and year for the
        // date, and a 12-hour clock with AM/PM for the time.
        openDate.setText(new SimpleDateFormat("MMM dd, yyyy").format(_trade.getOpenTime()));
        openTime.setText(new SimpleDateFormat("hh:mm a").format(_trade.getOpenTime()));
        closeRate.setText(_trade.getCloseRateString());
        closeDate.setText(new SimpleDateFormat("MMM dd, yyyy").format(_trade.getCloseTime()));
        closeTime.setText(new SimpleDateFormat("hh:mm a").format(_trade.getCloseTime()));
        // Known close reason codes each map to their own string; an unknown code leaves reasonStr
        // null.
        String reasonStr = null;
        if (_trade.getReason().equals("C")) {
            reasonStr = _context.getResources().getString(R.string.Close_Reason_C);
        } else if (_trade.getReason()
                .equals("D")) {
            reasonStr = _context.getResources().getString(R.string.Close_Reason_D);
        } else if (_trade.getReason()
                .equals("S")) {
            reasonStr = _context.getResources().getString(R.string.Close_Reason_S);
        } else if (_trade.getReason()
                .equals("L")) {
            reasonStr = _context.getResources().getString(R.string.Close_Reason_L);
        } else if (_trade.getReason()
                .equals("M")) {
            reasonStr = _context.getResources().getString(R.string.Close_Reason_M);
        } else if (_trade.getReason()
                .equals("ME")) {
            reasonStr = _context.getResources().getString(R.string.Close_Reason_ME);
        } else if (_trade.getReason()
                .equals("I")) {
            reasonStr = _context.getResources().getString(R.string.Close_Reason_I);
        } else if (_trade.getReason()
                .equals("E")) {
            reasonStr = _context.getResources().getString(R.string.Close_Reason_E);
        }
        reason.setText(reasonStr);
        // Red below zero, green above, white at exactly zero, first for gross and then for net
        // profit or loss.
        if (_trade.getGrossProfitLoss() < 0) {
            pl.setTextColor(_context.getResources().getColor(R.color.RatesRed));
        } else if (_trade.getGrossProfitLoss() > 0) {
            pl.setTextColor(_context.getResources().getColor(R.color.RatesGreen));
        } else {
            pl.setTextColor(_context.getResources().getColor(R.color.White));
        }

        if (_trade.getNetProfitLoss() < 0) {
            netPL.setTextColor(_context.getResources().getColor(R.color.RatesRed));
        } else if (_trade.getNetProfitLoss() > 0) {
            netPL.setTextColor(_context.getResources().getColor(R.color.RatesGreen));
        } else {
            netPL.setTextColor(_context.getResources().getColor(R.color.White));
        }
    }

    /**
     * Left empty, because the page's contents are fixed once built.
     */
    @Override
    public void update() {

    }

    @Override
    public View getView(View convertView) {
        return _view;
    }

    @Override
    public String getID() {
        return _trade == null ? null : _trade.getID();
    }

    @Override
    public boolean updateOnPair(Pair pair) {
        return false;
    }

    @Override
    public int compareTo(final Object another) {
        // Compares the other page's close time to this one's, so ordering by it puts later close
        // times first.
        return ((HistoryGalleryData) another)._trade.getCloseTime()
                .compareTo(_trade.getCloseTime());
    }
}

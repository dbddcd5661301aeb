/*
 * Shows the details of the closed trade that the service reports as current. onCreate inflates the
 * layout and looks up every field view, and onApiServiceConnected then reads the trade and the API
 * rules to fill them, so nothing appears until the service is connected. Shown are the pair group,
 * a header with the trade id (and the account id when there are several accounts), the amount with
 * a buy or sell icon, gross and net profit or loss colored by sign, the open and close rate, date
 * and time, and the close reason.
 */
package cytalor.trader.viewers.history;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.GroupsPair;
import cytalor.api.interfaces.PairsGroup;
import cytalor.api.interfaces.Trade;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Enumeration;

public class ClosedTradeView extends AbstractActivityTrading {


    /**
     * Nothing is overridden, so this screen reacts to API events only as DefaultApiListener does;
     * getApiListener returns it.
     */
    private final ApiListener apiListener = new DefaultApiListener() {
    };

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
    private Trade _trade;

    @Override
    protected ApiListener getApiListener() {
        return this.apiListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class overload takes the content layout, the title layout and the title string;
        // the views looked up below exist only after it has run.
        onCreate(savedInstanceState, R.layout.closed_position, R.layout.custom_title, R.string.Closed_Position);
        setHelpId(R.string.ClosedPositionDetailsHelp);
        intrument = (TextView) findViewById(R.id.Instrument);
        amount = (TextView) findViewById(R.id.Amount);
        pl = (TextView) findViewById(R.id.PL);
        netPL = (TextView) findViewById(R.id.NetPL);
        openRate = (TextView) findViewById(R.id.OpenRate);
        openDate = (TextView) findViewById(R.id.OpenDate);
        openTime = (TextView) findViewById(R.id.OpenTime);
        closeRate = (TextView) findViewById(R.id.CloseRate);
        closeDate = (TextView) findViewById(R.id.CloseDate);
        closeTime = (TextView) findViewById(R.id.CloseTime);
        reason = (TextView) findViewById(R.id.Reason);
        pairType = (TextView) findViewById(R.id.InstrumentTypes);
        instrumentTypesLine = findViewById(R.id.InstrumentTypesLine);
    }

    @Override
    protected void onApiServiceConnected() {
        super.onApiServiceConnected();

        this._trade = getService()
                .getCurrentTrade();

        // With access to all pair types the pair-type row is hidden; otherwise it shows the name
        // of the group listing the trade's pair, passed through getPairTypeString.
        if (getService().getApi().getRules()
                .isAllPairTypesAccess()) {
            instrumentTypesLine.setVisibility(View.GONE);
        } else {
            // Stays empty when no group lists the trade's pair.
            String _pairType = "";

            Enumeration<PairsGroup> en = getService().getApi()
                    .getPairsGroups()
                    .getEnumeration();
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
                        // The break leaves only the inner scan; the outer loop keeps going, so
                        // when several groups list the pair the last one's name is kept.
                        break;
                    }
                }
            }

            pairType.setText(getPairTypeString(_pairType));
        }

        final int _curDecDig = getService().getApi()
                .getRules()
                .getVisibleCurrencyDecimalDigits();

        TextView header = (TextView) findViewById(R.id.Header);
        // With more than one account, trade id 123 on account 7 gives the PositionN text, 123,
        // then the Account text and 7 in brackets; with one account the id is followed only by a
        // space.
        header.setText(getResources().getString(R.string.PositionN) + " " + _trade.getID() + " "
                + (getService().getApi()
                .getAccounts()
                .getCount() > 1 ? "(" + getResources().getString(R.string.Account) + " " + _trade.getAccountID() + ")" : ""));

        // The trade's own pair name is used unless it is null or empty; otherwise the name is
        // looked up in the API's pair list by pair id.
        intrument.setText(!TextUtils.isEmpty(_trade.getPairName()) ? _trade.getPairName() : getService().getApi()
                .getPairs()
                .getPair(_trade.getPairID())
                .getName());

        // A buySell of 0 means buy; any other value is treated as sell, for both this icon and the
        // label below.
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
        // A positive closed amount wins over the trade amount; a closed amount of 0 and an amount
        // of 5000 give 5000.
        double closedAmount = _trade.getClosedAmount() > 0 ? _trade.getClosedAmount() : _trade.getAmount();
        // Lot mode formats the lot count with the pairs' max trade step format; otherwise the
        // amount is shown without decimals, falling back to lot count times lot size when both
        // amounts are 0, e.g. 2 lots of 1000 give 2000.
        final String amountVal = getService().getApi()
                .getRules()
                .isSytemInLots() ? GuiUtils.lotsToString(_trade.getLotCount(), getService().getApi()
                .getPairs()
                .getMaxTradeStepFormat())
                : GuiUtils.numberToMoney(closedAmount > 0 ? closedAmount : _trade.getLotCount() * _trade.getLotSize(),
                0);
        amount.setText(amountVal + " "
                + (_trade.getBuySell() == 0 ? getResources().getString(R.string.Buy) : getResources().getString(R.string.Sell)));
        pl.setText(GuiUtils.numberToMoney(_trade.getGrossProfitLoss(), _curDecDig));
        netPL.setText(GuiUtils.numberToMoney(_trade.getNetProfitLoss(), _curDecDig));
        openRate.setText(_trade.getOpenRateString());
        // Both formatters use the default locale and time zone: abbreviated month, day and year
        // for dates, and a 12-hour clock with an AM/PM marker for times.
        openDate.setText(new SimpleDateFormat("MMM dd, yyyy").format(_trade.getOpenTime()));
        openTime.setText(new SimpleDateFormat("hh:mm a").format(_trade.getOpenTime()));
        closeRate.setText(_trade.getCloseRateString());
        closeDate.setText(new SimpleDateFormat("MMM dd, yyyy").format(_trade.getCloseTime()));
        closeTime.setText(new SimpleDateFormat("hh:mm a").format(_trade.getCloseTime()));
        // Each known close reason code maps to its own string; any other code leaves reasonStr
        // null.
        String reasonStr = null;
        if (_trade.getReason()
                .equals("C")) {
            reasonStr = getResources().getString(R.string.Close_Reason_C);
        } else if (_trade.getReason()
                .equals("D")) {
            reasonStr = getResources().getString(R.string.Close_Reason_D);
        } else if (_trade.getReason()
                .equals("S")) {
            reasonStr = getResources().getString(R.string.Close_Reason_S);
        } else if (_trade.getReason()
                .equals("L")) {
            reasonStr = getResources().getString(R.string.Close_Reason_L);
        } else if (_trade.getReason()
                .equals("M")) {
            reasonStr = getResources().getString(R.string.Close_Reason_M);
        } else if (_trade.getReason()
                .equals("ME")) {
            reasonStr = getResources().getString(R.string.Close_Reason_ME);
        } else if (_trade.getReason()
                .equals("I")) {
            reasonStr = getResources().getString(R.string.Close_Reason_I);
        } else if (_trade.getReason()
                .equals("E")) {
            reasonStr = getResources().getString(R.string.Close_Reason_E);
        }
        reason.setText(reasonStr);
        // Gross and net profit or loss are colored by sign: red below zero, green above, white at
        // exactly zero.
        if (_trade.getGrossProfitLoss() < 0) {
            pl.setTextColor(getResources().getColor(R.color.RatesRed));
        } else if (_trade.getGrossProfitLoss() > 0) {
            pl.setTextColor(getResources().getColor(R.color.RatesGreen));
        } else {
            pl.setTextColor(getResources().getColor(R.color.White));
        }

        if (_trade.getNetProfitLoss() < 0) {
            netPL.setTextColor(getResources().getColor(R.color.RatesRed));
        } else if (_trade.getNetProfitLoss() > 0) {
            netPL.setTextColor(getResources().getColor(R.color.RatesGreen));
        } else {
            netPL.setTextColor(getResources().getColor(R.color.White));
        }
    }

}

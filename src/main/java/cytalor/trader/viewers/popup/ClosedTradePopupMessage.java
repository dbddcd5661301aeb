/*
 * Popup for a closed trade: its text gives a header, the pair's short name, the buy/sell label and
 * the size. Clicking it asks the activity to open that trade.
 */
package cytalor.trader.viewers.popup;

import cytalor.api.interfaces.Trade;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;

public class ClosedTradePopupMessage extends AbstractPopupMessage {
    private Trade trade;

    public ClosedTradePopupMessage(AbstractActivityTrading ctx, Trade trade) {
        super(ctx);
        this.trade = trade;
    }

    @Override
    public String getPopupMessage() {
        String amount;
        // The size form follows the API rules. In lot mode it is the lot count plus a lots label;
        // otherwise it is lots times the pair's lot size, so 2 lots of 100000 pass 200000 to
        // numberToMoney.
        if (ctx.getService().getApi().getRules().isSytemInLots()) {
            amount = " " + GuiUtils.lotsToString(trade.getLotCount(), 10) + " " + ctx.getString(R.string.lots);
        } else {
            amount = GuiUtils.numberToMoney(trade.getLotCount()
                    * trade.getPair().getLotSize(), 0);
        }
        // In lot mode the amount already begins with a space, so two spaces follow the side label
        // there.
        return ctx.getResources().getString(R.string.PopupTradeClose)
                + "\n" + trade.getPair().getShortName()
                + " " + ctx.getResources().getString(GuiUtils.buySellToString(trade.getBuySell()))
                + " " + amount;
    }

    @Override
    public String getType() {
        return null;
    }

    @Override
    public void execute() {
        ctx.gotoClosedTrade(trade);
    }

    @Override
    public boolean isExecutable() {
        return true;
    }
}

/*
 * Popup for a newly opened trade: its text gives a header, the pair, the side and the size.
 * Clicking it asks the activity to open that trade.
 */
package cytalor.trader.viewers.popup;

import cytalor.api.interfaces.Trade;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;

public class NewTradePopupMessage extends AbstractPopupMessage {
    private Trade trade;

    public NewTradePopupMessage(AbstractActivityTrading ctx, Trade trade) {
        super(ctx);
        this.trade = trade;
    }

    @Override
    public String getPopupMessage() {
        String amount;
        // With lots enabled the count is shown with a lots label; otherwise lots times lot size is
        // shown, e.g. 1 × 10000 = 10000.
        if (ctx.getService().getApi().getRules().isSytemInLots()) {
            amount = " " + GuiUtils.lotsToString(trade.getLotCount(), 10) + " " + ctx.getString(R.string.lots);
        } else {
            amount = GuiUtils.numberToMoney(trade.getLotCount()
                    * trade.getPair().getLotSize(), 0);
        }
        // The amount's leading space in lot mode adds to the space before it.
        return ctx.getResources().getString(R.string.PopupTradeOpen)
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
        ctx.gotoNewTrade(trade);
    }

    @Override
    public boolean isExecutable() {
        return true;
    }
}

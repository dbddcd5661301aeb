/*
 * Popup for a modified entry order: its text gives a header, the pair's short name, the side and
 * the size. A click opens the order in the activity.
 */
package cytalor.trader.viewers.popup;

import cytalor.api.interfaces.Order;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;

public class ModifiedOrderPopupMessage extends AbstractPopupMessage {
    private Order order;

    public ModifiedOrderPopupMessage(AbstractActivityTrading ctx, Order order) {
        super(ctx);
        this.order = order;
    }

    @Override
    public String getPopupMessage() {
        String amount;
        // Lot mode shows the lot count with a lots label; otherwise the size is lots times the
        // pair's lot size, e.g. 3 × 1000 = 3000.
        if (ctx.getService().getApi().getRules().isSytemInLots()) {
            amount = " " + GuiUtils.lotsToString(order.getLotCount(), 10) + " " + ctx.getString(R.string.lots);
        } else {
            amount = GuiUtils.numberToMoney(order.getLotCount()
                    * order.getPair().getLotSize(), 0);
        }
        return ctx.getResources().getString(R.string.PopupOrderModified)
                + "\n" + order.getPair().getShortName()
                + " " + ctx.getResources().getString(GuiUtils.buySellToString(order.getBuySell()))
                + " " + amount;
    }

    @Override
    public String getType() {
        // The other popup classes in this package return null here; this one reports a fixed type
        // string.
        return "order_modified";
    }

    @Override
    public void execute() {
        ctx.gotoEntryOrder(order);
    }

    @Override
    public boolean isExecutable() {
        return true;
    }
}

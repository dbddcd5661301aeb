/*
 * Popup for a removed entry order: its text gives a header, the pair, the side and the size. It
 * has no click action.
 */
package cytalor.trader.viewers.popup;

import cytalor.api.interfaces.Order;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;

public class RemoveOrderPopupMessage extends AbstractPopupMessage {
    private Order order;

    public RemoveOrderPopupMessage(AbstractActivityTrading ctx, Order order) {
        super(ctx);
        this.order = order;
    }

    @Override
    public String getPopupMessage() {
        String amount;
        // The size is either the lot count with a lots label, or lots times lot size, e.g. 4 ×
        // 1000 = 4000, depending on the API rule.
        if (ctx.getService().getApi().getRules().isSytemInLots()) {
            amount = " " + GuiUtils.lotsToString(order.getLotCount(), 10) + " " + ctx.getString(R.string.lots);
        } else {
            amount = GuiUtils.numberToMoney(order.getLotCount()
                    * order.getPair().getLotSize(), 0);
        }
        return ctx.getResources().getString(R.string.PopupOrderRemove)
                + "\n" + order.getPair().getShortName()
                + " " + ctx.getResources().getString(GuiUtils.buySellToString(order.getBuySell()))
                + " " + amount;
    }

    @Override
    public String getType() {
        return null;
    }

    /**
     * Left empty because a removed order has nothing to open; a tap just closes the dialog.
     */
    @Override
    public void execute() {
    }

    /**
     * Returning false hides the redirect image in PopupDialog, so the popup gives no sign that it
     * can be clicked.
     */
    @Override
    public boolean isExecutable() {
        return false;
    }
}

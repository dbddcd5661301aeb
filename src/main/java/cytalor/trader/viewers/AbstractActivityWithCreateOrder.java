/*
 * Trading screens get buy/sell helpers here: the side is read once from the service and cached,
 * then used to label order-type choices and to build a title saying which currency of the current
 * pair is bought and which is sold.
 */
package cytalor.trader.viewers;

import cytalor.api.interfaces.Pair;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;

public abstract class AbstractActivityWithCreateOrder extends AbstractActivityTrading {

    /**
     * -1 means not read yet; getCurrentBuySell fills it on first use, so later changes in the
     * service are not seen by this screen.
     */
    private int _buySell = -1;
    private static final int M_ORDER = 0;
    private static final int EL_ORDER = 1;
    private static final int ES_ORDER = 2;

    protected String buySellToString() {
        return getResources().getString(GuiUtils.buySellToString(getCurrentBuySell()));
    }

    private static CharSequence[] getOrderTypesList(String buySell) {
        return new CharSequence[]{"Market Order - " + buySell,
                    "Entry Limit Order - " + buySell,
                    "Entry Stop Order - " + buySell};
    }

    protected int getCurrentBuySell() {

        if (this._buySell == -1) {
            this._buySell = getService().getCurrentBuySell();
        }
        return this._buySell;
    }

    protected String getTitleForSelectOrderType() {

        Pair pair = getService().getCurrentPair();
        // Side 0 gives "Buy: cur1 Sell: cur2"; any other value swaps the words, giving for example
        // "Sell: cur1 Buy: cur2".
        return getCurrentBuySell() == 0
                ? getResources().getString(R.string.Buy) + ": " + pair.getCur1() + " "
                + getResources().getString(R.string.Sell) + ": " + pair.getCur2()
                : getResources().getString(R.string.Sell) + ": " + pair.getCur1() + " "
                + getResources().getString(R.string.Buy) + ": " + pair.getCur2();

    }
}

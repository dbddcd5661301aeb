/*
 * Popup for an expired binary option: it shows the pair, the expiry rate and the option's cost,
 * and a click asks the activity to open the expired option.
 */
package cytalor.trader.viewers.popup;

import cytalor.api.data.BinaryOptionRec;
import cytalor.api.interfaces.BinaryOption;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;

public class ExpBinOptPopupMessage extends AbstractPopupMessage{
    BinaryOption opt;

    public ExpBinOptPopupMessage(AbstractActivityTrading ctx, BinaryOption opt) {
        super(ctx);
        this.opt = opt;
        // Trace: expiry 1.10 and strike 1.20 with call/put 1 give true ^ false, so the cost
        // becomes the lose payout. With call/put 0 they give true ^ true, so the cost is left
        // unchanged. The cast throws unless the option is a BinaryOptionRec, and it changes the
        // caller's object before getPopupMessage reads the cost.
        if ((opt.getExpRate() < opt.getStrike()) ^ (opt.getCallPut() == 0)){
            ((BinaryOptionRec)opt).setCost(opt.getLosePayout());
        }
    }

    @Override
    public String getType() {
        return null;
    }

    @Override
    public String getPopupMessage(){
        String msg = String.format(ctx.getResources().getString(R.string.expBinOptMsg),
        		opt.getPairName(),
                opt.getExpRate(),
                GuiUtils.moneyToString(opt.getCost(), 2));
        return msg;
    }

    @Override
    public void execute() {
        ctx.gotoExpBinOpt(opt);
    }

    @Override
    public boolean isExecutable() {
        return true;
    }
}

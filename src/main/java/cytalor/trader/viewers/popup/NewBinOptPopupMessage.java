/*
 * Popup for a new binary option: it shows the pair, the strike text and the expiry time, and a
 * click asks the activity to open the option.
 */
package cytalor.trader.viewers.popup;

import cytalor.api.enums.BOExpirationType;
import cytalor.api.interfaces.BinaryOption;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;

import java.text.SimpleDateFormat;

public class NewBinOptPopupMessage extends AbstractPopupMessage{
	BinaryOption opt;

	public NewBinOptPopupMessage(AbstractActivityTrading ctx, BinaryOption opt) {
        super(ctx);
        this.opt = opt;
    }

	@Override
    public String getType() {
        return null;
    }

    @Override
    public String getPopupMessage(){
    	int dateFormatRes;
    	// Intraday options use a separate date pattern resource from all other expiration types.
    	if( opt.getExpPeriod().equals(BOExpirationType.INTRADAY)){
    		dateFormatRes = R.string.newBinOptMsgIntradayDateFormat;
    	} else {
    		dateFormatRes = R.string.newBinOptMsgDateFormat;
    	}

        String msg = String.format(ctx.getResources().getString(R.string.newBinOptMsg),
        		opt.getPairName(),
        		opt.getStrikeString(),
                new SimpleDateFormat(ctx.getResources().getString(dateFormatRes)).format(opt.getExpirationDT()));
        return msg;
    }

	@Override
    public void execute() {
        ctx.gotoNewBinOpt(opt);
    }

    @Override
    public boolean isExecutable() {
        return true;
    }
}

/*
 * Close command with type 9 that requires close_trade_id; with_hedge and lots are optional, and
 * lots are sent under amount.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.ICloseOrderCommand;

class CloseOrderCommand extends BaseOrderCommand implements ICloseOrderCommand {

	public CloseOrderCommand() {
		super();
		setCommandType(9);
		required("close_trade_id");
	}

	public void setTrade(String tradeID) {
		add("close_trade_id", tradeID);
		// trade_id goes only into data, so only extra processors can read it.
		addData("trade_id", tradeID);
	}

	public void setWithHedge(Boolean withHedge) {
		add("with_hedge", withHedge);

	}

	public void setLots(Double lots) {
		add("amount", lots);
	}

}

/*
 * Group close command with type 9 that requires close_trade_id, which setTrade fills.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.ICloseGroupOrderCommand;

class CloseGroupOrderCommand extends GroupOrderCommand implements
		ICloseGroupOrderCommand {

	public CloseGroupOrderCommand() {
		super();
		setCommandType(9);
		required("close_trade_id");
	}

	public void setTrade(String tradeID) {
		add("close_trade_id", tradeID);
		// Data-only copy with no flag, so the builder's per-field loop and toString skip it while
		// extra processors still see it.
		addData("trade_id", tradeID);
	}

	public void setWithHedge(Boolean withHedge) {
		add("with_hedge", withHedge);

	}

}

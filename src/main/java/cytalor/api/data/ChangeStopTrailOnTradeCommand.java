/*
 * Trail change with type 7 that also requires trade_for_change, supplied by setTrade, before
 * checkRequired will pass.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IChangeStopTrailOnTradeCommand;

class ChangeStopTrailOnTradeCommand extends ChangeTrailCommand implements
		IChangeStopTrailOnTradeCommand {

	public ChangeStopTrailOnTradeCommand() {
		super();
		setCommandType(7);
		required("trade_for_change");
	}

	public void setTrade(String tradeID) {
		add("trade_for_change", tradeID);

	}

}

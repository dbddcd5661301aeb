/*
 * Builds a change_order command with type 8 that fails checkRequired until both rate and
 * trade_for_change, which setTrade supplies, have been set.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IChangeLimitRateOnTradeCommand;

class ChangeLimitRateOnTradeCommand extends ChangeOrderRateCommand implements
		IChangeLimitRateOnTradeCommand {

	public ChangeLimitRateOnTradeCommand() {
		super();
		setCommandType(8);
		required("trade_for_change");
	}

	public void setTrade(String tradeID) {
		add("trade_for_change", tradeID);
	}

}

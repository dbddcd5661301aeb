/*
 * Conditional-on-trade command of type 7 that requires a "rate" entry, supplied through
 * setStoptRate.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IStopOnTradeCommand;

class StopOnTradeCommand extends ConditionalOnTradeCommand implements IStopOnTradeCommand {
	public StopOnTradeCommand() {
		super();
		setCommandType(7);
		required("rate");
	}
	public void setStoptRate(Double stopRate) {
		add("rate", stopRate);
	}
}

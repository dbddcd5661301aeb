package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.ILimitOnTradeCommand;

/**
 * 
 * Limit order
 * 
 */
class LimitOnTradeCommand extends ConditionalOnTradeCommand implements
		ILimitOnTradeCommand {

	/**
	 * Type 8 with a required rate, as in the FIFO limit commands.
	 */
	public LimitOnTradeCommand() {
		setCommandType(8);
		required("rate");
	}

	/**
	 * The rate, when the order will be executed.
	 */
	@Override
	public void setLimitRate(Double limitRate) {
		add("rate", limitRate);
	}

}

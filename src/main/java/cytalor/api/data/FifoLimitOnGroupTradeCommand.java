package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IFifoLimitOnGroupTradeCommand;

/**
 * Limit order by rate related to group trade
 * 
 * 
 */
class FifoLimitOnGroupTradeCommand extends FifoGroupOrderCommand implements
		IFifoLimitOnGroupTradeCommand {

	/**
	 * Uses command type 8, the same as the other limit commands. Stop and trail commands use 7.
	 */
	public FifoLimitOnGroupTradeCommand() {
		setCommandType(8);
		define("fifo_close_trade");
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

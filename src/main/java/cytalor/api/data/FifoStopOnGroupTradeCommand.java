package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IFifoStopOnGroupTradeCommand;

/**
 * 
 * Stop order related to group trade
 *
 */
class FifoStopOnGroupTradeCommand extends FifoGroupOrderCommand implements
		IFifoStopOnGroupTradeCommand {

	/**
	 * Type 7, shared with the trail commands. Apart from the setter, only the type separates it
	 * from the group limit command.
	 */
	public FifoStopOnGroupTradeCommand() {
		setCommandType(7);
		define("fifo_close_trade");
		required("rate");
	}

	/**
	 * The rate, when the order will be executed
	 */
	@Override
	public void setStoptRate(Double stopRate) {
		add("rate", stopRate);
	}

}

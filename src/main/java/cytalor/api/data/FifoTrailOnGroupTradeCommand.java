package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IFifoTrailOnGroupTradeCommand;

/**
 * 
 * Trail order related to group trade
 * 
 */
class FifoTrailOnGroupTradeCommand extends FifoGroupOrderCommand implements
		IFifoTrailOnGroupTradeCommand {

	/**
	 * Type 7, the same as the stop orders, but it requires trail instead of rate.
	 */
	public FifoTrailOnGroupTradeCommand() {
		setCommandType(7);
		define("fifo_close_trade");
		required("trail");
	}

	/**
	 * The trail, when the order will be executed.
	 */
	@Override
	public void setTrail(Double trail) {
		add("trail", trail);
	}

}

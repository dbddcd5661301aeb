package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IFifoTrailOnTradeCommand;

/**
 * 
 * Fifo order
 * 
 *
 */
class FifoTrailOnTradeCommand extends FifoConditionalOnTradeCommand implements
		IFifoTrailOnTradeCommand {

	/**
	 * Shares type 7 with the stop command. The trail value replaces rate as the required key.
	 */
	public FifoTrailOnTradeCommand() {
		setCommandType(7);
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

package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IFifoLimitOnTradeCommand;

/**
 * 
 * Fifo order
 * 
 */
class FifoLimitOnTradeCommand extends FifoConditionalOnTradeCommand implements
		IFifoLimitOnTradeCommand {

	/**
	 * Same type 8 as the group limit command. setLimitRate is the only setter for the required
	 * rate.
	 */
	public FifoLimitOnTradeCommand() {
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

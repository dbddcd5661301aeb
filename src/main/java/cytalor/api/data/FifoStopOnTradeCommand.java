/*
 * Stop order on a single trade under FIFO: it sets command type 7 and requires the rate that
 * setStoptRate stores.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IFifoStopOnTradeCommand;

/**
 * 
 * Fifo order
 * 
 */
class FifoStopOnTradeCommand extends FifoConditionalOnTradeCommand implements
		IFifoStopOnTradeCommand {

	public FifoStopOnTradeCommand() {
		setCommandType(7);
		required("rate");
	}

	/**
	 * Stop rate by value
	 */
	@Override
	public void setStoptRate(Double stopRate) {
		add("rate", stopRate);
	}

}

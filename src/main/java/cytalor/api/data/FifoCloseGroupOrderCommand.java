/*
 * Group close command with type 9 that defines fifo_close_trade and open with null values, so
 * neither blocks checkRequired.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IFifoCloseGroupOrderCommand;

class FifoCloseGroupOrderCommand extends FifoGroupOrderCommand implements
		IFifoCloseGroupOrderCommand {

	public FifoCloseGroupOrderCommand() {
		super();
		setCommandType(9);
		define("fifo_close_trade");
		define("open");
	}

}

/*
 * Entry command with type 2 whose setStoptRate fills the required rate; side is defined as null
 * and never blocks checkRequired.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IEntryStopOrderCommand;

class EntryStopOrderCommand extends EntryOrderCommand implements
		IEntryStopOrderCommand {

	public EntryStopOrderCommand() {
		super();
		setCommandType(2);
		define("side");
	}

	public void setStoptRate(Double rate) {
		add("rate", rate);
	}

}

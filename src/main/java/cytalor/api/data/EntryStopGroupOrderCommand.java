/*
 * Group entry command with type 2 whose setStopRate fills the required rate; side is defined as
 * null, so it never blocks checkRequired.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IEntryStopGroupOrderCommand;

class EntryStopGroupOrderCommand extends EntryGroupOrderCommand implements
		IEntryStopGroupOrderCommand {

	public EntryStopGroupOrderCommand() {
		super();
		setCommandType(2);
		define("side");
	}

	public void setStopRate(Double rate) {
		add("rate", rate);
	}

}

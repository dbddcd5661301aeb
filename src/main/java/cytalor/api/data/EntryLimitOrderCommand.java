/*
 * Entry command with type 3 whose setLimitRate fills the required rate; side is defined as null
 * and never blocks checkRequired.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IEntryLimitOrderCommand;

class EntryLimitOrderCommand extends EntryOrderCommand implements
		IEntryLimitOrderCommand {

	public EntryLimitOrderCommand() {
		super();
		setCommandType(3);
		define("side");
	}

	public void setLimitRate(Double rate) {
		add("rate", rate);

	}

}

/*
 * Group entry command with type 3 whose setLimitRate fills the required rate; side is defined as
 * null, so it never blocks checkRequired.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IEntryLimitGroupOrderCommand;

class EntryLimitGroupOrderCommand extends EntryGroupOrderCommand implements
		IEntryLimitGroupOrderCommand {

	public EntryLimitGroupOrderCommand() {
		super();
		setCommandType(3);
		define("side");
	}

	public void setLimitRate(Double rate) {
		add("rate", rate);

	}

}

/*
 * Builds a change_order command with type 8 that fails checkRequired until both rate and
 * entry_for_change, which setOrder supplies, have been set.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IChangeLimitRateOnEntryCommand;

class ChangeLimitRateOnEntryCommand extends ChangeOrderRateCommand implements
		IChangeLimitRateOnEntryCommand {

	public ChangeLimitRateOnEntryCommand() {
		super();
		setCommandType(8);
		required("entry_for_change");
	}

	public void setOrder(String orderID) {
		add("entry_for_change", orderID);
	}

}

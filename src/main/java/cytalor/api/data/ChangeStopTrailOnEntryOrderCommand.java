/*
 * Trail change with type 7 that also requires entry_for_change, supplied by setOrder, before
 * checkRequired will pass.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IChangeStopTrailOnEntryOrderCommand;

class ChangeStopTrailOnEntryOrderCommand extends ChangeTrailCommand implements
		IChangeStopTrailOnEntryOrderCommand {

	public ChangeStopTrailOnEntryOrderCommand() {
		super();
		setCommandType(7);
		required("entry_for_change");
	}

	public void setOrder(String orderID) {
		add("entry_for_change", orderID);

	}

}

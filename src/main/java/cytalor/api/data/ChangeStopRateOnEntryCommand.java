/*
 * Rate change with type 7 that also requires entry_for_change, supplied by setOrder, before
 * checkRequired will pass.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IChangeStopRateOnEntryCommand;

class ChangeStopRateOnEntryCommand extends ChangeOrderRateCommand implements
		IChangeStopRateOnEntryCommand {

	public ChangeStopRateOnEntryCommand() {
		super();
		setCommandType(7);
		required("entry_for_change");
	}

	public void setOrder(String orderID) {
		add("entry_for_change", orderID);
	}

}

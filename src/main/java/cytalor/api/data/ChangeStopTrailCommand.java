/*
 * Trail change with type 7 that also requires order_for_change, supplied by setOrder, before
 * checkRequired passes.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IChangeStopTrailCommand;

class ChangeStopTrailCommand extends ChangeTrailCommand implements
		IChangeStopTrailCommand {

	public ChangeStopTrailCommand() {
		super();
		setCommandType(7);
		required("order_for_change");
	}

	public void setOrder(String orderID) {
		add("order_for_change", orderID);

	}
}

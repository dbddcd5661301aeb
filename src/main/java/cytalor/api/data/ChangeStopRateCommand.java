/*
 * Rate change with type 7 that also requires order_for_change, supplied by setOrder, before
 * checkRequired passes.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IChangeStopRateCommand;

class ChangeStopRateCommand extends ChangeOrderRateCommand implements
		IChangeStopRateCommand {

	public ChangeStopRateCommand() {
		super();
		setCommandType(7);
		required("order_for_change");
	}

	public void setOrder(String orderID) {
		add("order_for_change", orderID);
	}

}

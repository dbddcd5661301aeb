/*
 * Builds a delete_order command that fails checkRequired until setOrder supplies the order; no
 * command type is set, so the builder gets null.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IDeleteOrderCommand;

class DeleteOrderCommand extends CommandParameters implements IDeleteOrderCommand {

	public DeleteOrderCommand() {
		super();
		required("order");
	}

	@Override
	protected String getName() {
		return "delete_order";
	}

	public void setOrder(String orderID) {
		add("order", orderID);
	}

}

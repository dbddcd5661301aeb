/*
 * Base for group entry orders: checkRequired fails until rate, sb and pair_id are set, while
 * subclasses add the rate setter and command type.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IEntryGroupOrderCommand;

abstract class EntryGroupOrderCommand extends GroupOrderCommand implements
		IEntryGroupOrderCommand {

	public EntryGroupOrderCommand() {
		super(true);
		required("rate");
		required("sb");
		required("pair_id");
	}

	public void setPair(String pairID) {
		add("pair_id", pairID);
	}

	public void setBuySell(Integer bs) {
		add("sb", bs);
	}	
	
}

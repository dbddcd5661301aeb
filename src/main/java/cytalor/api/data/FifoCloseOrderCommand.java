/*
 * Close command with type 9 that defines fifo_close_trade and open with null values and fails
 * checkRequired until acct_id, amount, sb and pair_id are set; with_hedge stays optional.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IFifoCloseOrderCommand;

class FifoCloseOrderCommand extends BaseOrderCommand implements
		IFifoCloseOrderCommand {

	public FifoCloseOrderCommand() {
		super();
		setCommandType(9);
		define("fifo_close_trade");
		define("open");
		required("acct_id");
		required("amount");
		required("sb");
		required("pair_id");
	}

	public void setWithHedge(Boolean withHedge) {
		add("with_hedge", withHedge);
	}

	public void setAccount(String accountID) {
		add("acct_id", accountID);

	}

	/**
	 * Lots are sent under the amount field, which satisfies that requirement.
	 */
	public void setLots(Double lots) {
		add("amount", lots);
	}

	public void setPair(String pairID) {
		add("pair_id", pairID);
	}

	public void setBuySell(Integer bs) {
		add("sb", bs);
	}

}

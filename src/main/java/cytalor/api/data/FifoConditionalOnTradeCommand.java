/*
 * Builds a create_order command that fails checkRequired until acct_id, amount, pair_id and sb are
 * set, with fifo_close_trade defined as null and tag and allow_modify optional.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IFifoConditionalOnTradeCommand;

class FifoConditionalOnTradeCommand extends CommandParameters implements
		IFifoConditionalOnTradeCommand {

	/**
	 * Protected, so only this package or subclasses can create it, and it sets no command type,
	 * leaving the type null unless a subclass sets one.
	 */
	protected FifoConditionalOnTradeCommand() {
		super();
		define("fifo_close_trade");
		required("acct_id");
		required("amount");
		required("pair_id");
		required("sb");
	}

	public void setClientTag(String clientTag) {
		add("tag", clientTag);
	}

	protected String getName() {
		return "create_order";
	}

	public void setAllowModify(boolean allowModify) {
		add("allow_modify", allowModify);
	}

	public void setLots(Double lots) {
		add("amount", lots);
	}

	public void setPair(String pairID) {
		add("pair_id", pairID);
	}

	public void setAccount(String accountID) {
		add("acct_id", accountID);
	}

	public void setBuySell(Integer bs) {
		add("sb", bs);
	}

}

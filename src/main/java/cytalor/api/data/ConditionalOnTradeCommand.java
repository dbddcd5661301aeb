package cytalor.api.data;

/**
 * No command type is set, so the builder receives a null type.
 */
class ConditionalOnTradeCommand extends CommandParameters {

	public ConditionalOnTradeCommand() {
		super();
		required("entry_on_trade_id");
	}

	public void setClientTag(String clientTag) {
		add("tag", clientTag);
	}

	protected String getName() {
		return "create_order";
	}

	public void setTrade(String tradeID) {
		add("entry_on_trade_id", tradeID);
	}

	public void setAllowModify(boolean allowModify) {
		add("allow_modify", allowModify);

	}

}

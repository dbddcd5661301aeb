package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IHedgeGroupTradeCommand;

/**
 * 
 * It is used to reveal the propotionnal trades of the chosen one.
 *
 */
class HedgeGroupTradeCommand extends GroupOrderCommand implements
		IHedgeGroupTradeCommand {

	public HedgeGroupTradeCommand() {
		required("hedge_trade_id");
	}

	/**
	 * The trade id, whose proportion trades are opened
	 */
	@Override
	public void setTrade(String tradeID) {
		// The ID is also passed to addData as trade_id, the key GroupLotProccessor.checkAttributes
		// reads.
		add("hedge_trade_id", tradeID);
		addData("trade_id", tradeID);
	}

}

package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IHedgeTradeCommand;

/**
 * 
 * It is used to reveal the propotionnal trades of the chosen one.
 *
 */
class HedgeTradeCommand extends BaseOrderCommand implements IHedgeTradeCommand {

	public HedgeTradeCommand() {
		required("hedge_trade_id");
	}

	/**
	 * The trade id, whose proportion trades are opened
	 */
	@Override
	public void setTrade(String tradeID) {
		// The same ID also goes to addData under trade_id.
		add("hedge_trade_id", tradeID);
		addData("trade_id", tradeID);
	}

	/**
	 * Amount of the order
	 */
	@Override
	public void setLots(Double lots) {
		// Lots are sent under amount as a single number, not as a LotList.
		add("amount", lots);
	}

}

package cytalor.api.dispatch.commands.interfaces;

import cytalor.api.interfaces.LotList;

/**
 * Declares setters for a client tag, a LotList of lots, a range and the trade identifier being
 * targeted.
 */
public interface IHedgeGroupTradeCommand extends ICommandParameters {
	void setClientTag(String clientTag);

	void setLots(LotList lots);

	void setRange(Double range);

	void setTrade(String trade);
}

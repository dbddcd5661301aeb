package cytalor.api.dispatch.commands.interfaces;

import cytalor.api.interfaces.LotList;

/**
 * Declares setters for an Integer buySell, a client tag, a group id, a LotList of lots, a pair and
 * a range. It is extended by the close, limit, stop and trail group variants.
 */
public interface IFifoGroupOrderCommand extends ICommandParameters {
	void setBuySell(Integer buySell);

	void setClientTag(String clientTag);

	void setGroupId(String groupId);

	public void setLots(LotList lots);

	void setPair(String pair);

	void setRange(Double range);
}

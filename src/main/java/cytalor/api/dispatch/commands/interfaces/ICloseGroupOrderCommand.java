/*
 * Declares setters for a client tag, a LotList of lots, a range, a trade identifier and a hedge
 * flag. The wrapper types let each value be passed as null.
 */
package cytalor.api.dispatch.commands.interfaces;

import cytalor.api.interfaces.LotList;

public interface ICloseGroupOrderCommand extends ICommandParameters {
	void setClientTag(String clientTag);

	void setLots(LotList lots);

	void setRange(Double range);

	void setTrade(String trade);

	void setWithHedge(Boolean withHedge);
}

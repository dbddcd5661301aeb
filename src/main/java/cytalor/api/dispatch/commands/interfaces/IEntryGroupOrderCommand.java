/*
 * Declares setters for an Integer buySell, a client tag, a group, a LotList of lots, a pair and a
 * range. The limit and stop group entry commands extend it with their rate setter.
 */
package cytalor.api.dispatch.commands.interfaces;

import cytalor.api.interfaces.LotList;

public interface IEntryGroupOrderCommand extends ICommandParameters {
	void setBuySell(Integer buySell);

	void setClientTag(String clientTag);

	void setGroup(String group);

	void setLots(LotList lots);

	void setPair(String pair);

	void setRange(Double range);
}

/*
 * Declares setters for a client tag, single Double lots, a range, a trade identifier and a hedge
 * flag, all nullable wrapper or String types.
 */
package cytalor.api.dispatch.commands.interfaces;

public interface ICloseOrderCommand extends ICommandParameters {
	void setClientTag(String clientTag);

	void setLots(Double lots);

	void setRange(Double range);

	void setTrade(String trade);

	void setWithHedge(Boolean withHedge);
}

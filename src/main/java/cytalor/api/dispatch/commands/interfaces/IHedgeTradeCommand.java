package cytalor.api.dispatch.commands.interfaces;

/**
 * Declares setters for a client tag, single Double lots, a range and a trade identifier.
 */
public interface IHedgeTradeCommand extends ICommandParameters {
	void setClientTag(String clientTag);

	void setLots(Double lots);

	void setRange(Double range);

	void setTrade(String trade);
}

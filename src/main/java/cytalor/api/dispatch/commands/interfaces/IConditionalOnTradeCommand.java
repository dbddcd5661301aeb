/*
 * Declares setters for a primitive modify flag, a client tag and a trade identifier. The limit,
 * stop and trail on-trade commands extend it.
 */
package cytalor.api.dispatch.commands.interfaces;

public interface IConditionalOnTradeCommand extends ICommandParameters {
	void setAllowModify(boolean allowModify);

	void setClientTag(String clientTag);

	void setTrade(String trade);
}

package cytalor.api.dispatch.commands.interfaces;

/**
 * Declares setters for an account, a primitive modify flag, an Integer buySell, a client tag,
 * Double lots and a pair. The limit, stop and trail variants extend it.
 */
public interface IFifoConditionalOnTradeCommand extends ICommandParameters {
	void setAccount(String account);

	void setAllowModify(boolean allowModify);

	void setBuySell(Integer buySell);

	void setClientTag(String clientTag);

	void setLots(Double lots);

	void setPair(String pair);
}

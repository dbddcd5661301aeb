package cytalor.api.dispatch.commands.interfaces;

/**
 * Declares setters for an account, an Integer buySell, a client tag, Double lots, a pair and a
 * range.
 */
public interface IFifoCloseOrderCommand extends ICommandParameters {
	void setAccount(String account);

	void setBuySell(Integer buySell);

	void setClientTag(String clientTag);

	void setLots(Double lots);

	void setPair(String pair);

	void setRange(Double range);
}

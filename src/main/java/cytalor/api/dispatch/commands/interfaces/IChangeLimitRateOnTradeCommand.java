/*
 * Declares setters for a rate and a trade identifier rather than an order identifier.
 */
package cytalor.api.dispatch.commands.interfaces;

public interface IChangeLimitRateOnTradeCommand extends ICommandParameters {
	void setRate(Double rate);

	void setTrade(String trade);
}

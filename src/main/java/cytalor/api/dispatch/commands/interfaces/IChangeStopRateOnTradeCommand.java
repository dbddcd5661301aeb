/*
 * Declares setters for a Double rate and the trade identifier a command targets.
 */
package cytalor.api.dispatch.commands.interfaces;

public interface IChangeStopRateOnTradeCommand extends ICommandParameters {
	void setRate(Double rate);

	void setTrade(String trade);
}

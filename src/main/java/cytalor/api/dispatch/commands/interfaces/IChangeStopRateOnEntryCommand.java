/*
 * Declares setters for an order identifier and a Double rate on a command.
 */
package cytalor.api.dispatch.commands.interfaces;

public interface IChangeStopRateOnEntryCommand extends ICommandParameters {
	void setOrder(String order);

	void setRate(Double rate);
}

/*
 * Declares setters for an order identifier and a Double rate for a command.
 */
package cytalor.api.dispatch.commands.interfaces;

public interface IChangeLimitRateOnEntryCommand extends ICommandParameters {
	void setOrder(String order);

	void setRate(Double rate);
}

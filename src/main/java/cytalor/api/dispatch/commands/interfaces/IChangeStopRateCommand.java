/*
 * Declares setters for the order identifier and the Double rate of a command.
 */
package cytalor.api.dispatch.commands.interfaces;

public interface IChangeStopRateCommand extends ICommandParameters {
	void setOrder(String order);

	void setRate(Double rate);
}

/*
 * Declares setters for the order identifier and the rate that a command carries.
 */
package cytalor.api.dispatch.commands.interfaces;

public interface IChangeLimitRateCommand extends ICommandParameters {
	void setOrder(String order);

	void setRate(Double rate);
}

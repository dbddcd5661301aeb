/*
 * Declares setters for the order identifier and the new rate on a command.
 */
package cytalor.api.dispatch.commands.interfaces;

public interface IChangeEntryLimitOrderRateCommand extends ICommandParameters {
	void setOrder(String order);

	void setRate(Double rate);
}

/*
 * Declares setters for the order identifier and the range that a command carries.
 */
package cytalor.api.dispatch.commands.interfaces;

public interface IAcceptOrderCommand extends ICommandParameters {
	void setOrder(String order);

	void setRange(Double range);
}

/*
 * Declares one setter, which supplies the order identifier for a command.
 */
package cytalor.api.dispatch.commands.interfaces;

public interface IDeleteOrderCommand extends ICommandParameters {
	void setOrder(String order);
}

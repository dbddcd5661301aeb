/*
 * Declares setters for an order identifier and an int trail value on a command.
 */
package cytalor.api.dispatch.commands.interfaces;

public interface IChangeStopTrailOnEntryOrderCommand extends ICommandParameters {
	void setOrder(String order);
	void setTrail(int trail);
}

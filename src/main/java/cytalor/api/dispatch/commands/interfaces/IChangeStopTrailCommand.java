/*
 * Declares setters for an order identifier and a primitive int trail, which cannot be null.
 */
package cytalor.api.dispatch.commands.interfaces;

public interface IChangeStopTrailCommand extends ICommandParameters {
	void setOrder(String order);
	void setTrail(int trail);
}

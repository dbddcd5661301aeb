/*
 * Declares setters for a trade identifier and an int trail that cannot be null.
 */
package cytalor.api.dispatch.commands.interfaces;

public interface IChangeStopTrailOnTradeCommand extends ICommandParameters {
	void setTrade(String order);
	void setTrail(int trail);
}

package cytalor.api.dispatch.commands.interfaces;

/**
 * Adds a Double trail setter, unlike the int trail of the change-trail commands.
 */
public interface IFifoTrailOnGroupTradeCommand extends IFifoGroupOrderCommand {
	void setTrail(Double trail);
}

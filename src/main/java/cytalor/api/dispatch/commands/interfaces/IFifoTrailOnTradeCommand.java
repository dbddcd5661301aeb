package cytalor.api.dispatch.commands.interfaces;

/**
 * Adds a nullable Double trail setter to the FIFO conditional trade setters.
 */
public interface IFifoTrailOnTradeCommand extends IFifoConditionalOnTradeCommand {
	void setTrail(Double trail);
}

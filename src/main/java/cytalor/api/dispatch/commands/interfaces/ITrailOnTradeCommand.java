package cytalor.api.dispatch.commands.interfaces;

/**
 * Adds a nullable Double trail setter to the conditional on-trade command setters.
 */
public interface ITrailOnTradeCommand extends IConditionalOnTradeCommand {
	void setTrail(Double trail);
}

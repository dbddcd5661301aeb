package cytalor.api.dispatch.commands.interfaces;

/**
 * Adds a setStoptRate setter, named as it stands, to the conditional on-trade setters.
 */
public interface IStopOnTradeCommand extends IConditionalOnTradeCommand {
	void setStoptRate(Double stoptRate);
}

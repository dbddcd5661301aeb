package cytalor.api.dispatch.commands.interfaces;

/**
 * Adds a Double limit rate setter to the conditional on-trade command setters.
 */
public interface ILimitOnTradeCommand extends IConditionalOnTradeCommand {
	void setLimitRate(Double limitRate);
}

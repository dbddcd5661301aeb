package cytalor.api.dispatch.commands.interfaces;

/**
 * Adds a Double limit rate setter to the FIFO conditional trade setters.
 */
public interface IFifoLimitOnTradeCommand extends IFifoConditionalOnTradeCommand {
	void setLimitRate(Double limitRate);
}

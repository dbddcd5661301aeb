package cytalor.api.dispatch.commands.interfaces;

/**
 * Adds a Double limit rate setter to the FIFO group order setters.
 */
public interface IFifoLimitOnGroupTradeCommand extends IFifoGroupOrderCommand {
	void setLimitRate(Double limitRate);
}

package cytalor.api.dispatch.commands.interfaces;

/**
 * Adds a setStoptRate setter to the FIFO conditional trade command setters.
 */
public interface IFifoStopOnTradeCommand extends IFifoConditionalOnTradeCommand {
	void setStoptRate(Double stoptRate);
}

package cytalor.api.dispatch.commands.interfaces;

/**
 * Adds a setStoptRate setter, named as it stands, to the FIFO group setters.
 */
public interface IFifoStopOnGroupTradeCommand extends IFifoGroupOrderCommand {
	void setStoptRate(Double stoptRate);
}

package cytalor.api.dispatch.commands.interfaces;

/**
 * Adds a setStoptRate setter, named as it stands, to the entry command setters.
 */
public interface IEntryStopOrderCommand extends IEntryOrderCommand {
	void setStoptRate(Double stoptRate);
}

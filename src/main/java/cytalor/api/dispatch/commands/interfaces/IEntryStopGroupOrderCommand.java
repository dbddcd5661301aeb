package cytalor.api.dispatch.commands.interfaces;

/**
 * Adds a Double stop rate setter to the group entry command setters.
 */
public interface IEntryStopGroupOrderCommand extends IEntryGroupOrderCommand {
	void setStopRate(Double stopRate);
}

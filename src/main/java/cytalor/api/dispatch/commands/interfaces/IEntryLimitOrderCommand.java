package cytalor.api.dispatch.commands.interfaces;

/**
 * Adds a Double limit rate setter to the single entry command setters.
 */
public interface IEntryLimitOrderCommand extends IEntryOrderCommand {
	void setLimitRate(Double limitRate);
}

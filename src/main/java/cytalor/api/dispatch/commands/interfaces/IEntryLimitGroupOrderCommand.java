/*
 * Adds a Double limit rate setter to the group entry command setters.
 */
package cytalor.api.dispatch.commands.interfaces;

public interface IEntryLimitGroupOrderCommand extends IEntryGroupOrderCommand {
	void setLimitRate(Double limitRate);
}

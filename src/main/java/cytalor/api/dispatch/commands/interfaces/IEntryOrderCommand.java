package cytalor.api.dispatch.commands.interfaces;

import cytalor.api.dispatch.interfaces.IOrderCommand;

/**
 * Combines ICommandParameters with IOrderCommand and adds account and Double lots setters. The
 * limit and stop entry commands build on it.
 */
public interface IEntryOrderCommand extends ICommandParameters, IOrderCommand {
	void setAccount(String account);

	void setLots(Double lots);
}

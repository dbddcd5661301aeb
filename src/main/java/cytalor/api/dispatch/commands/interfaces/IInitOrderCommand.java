package cytalor.api.dispatch.commands.interfaces;

import cytalor.api.dispatch.interfaces.IOrderWithEntryCommand;

/**
 * Combines ICommandParameters with IOrderWithEntryCommand and adds setters for an account and
 * Double lots.
 */
public interface IInitOrderCommand extends ICommandParameters,	IOrderWithEntryCommand {
	void setAccount(String account);
	void setLots(Double lots);
}

package cytalor.api.dispatch.commands.interfaces;

import cytalor.api.dispatch.interfaces.IOrderWithEntryCommand;
import cytalor.api.interfaces.LotList;

/**
 * Combines ICommandParameters with IOrderWithEntryCommand and adds setters for a group and a
 * LotList of lots instead of a single lot amount.
 */
public interface IInitGroupOrderCommand extends ICommandParameters, IOrderWithEntryCommand {
	void setGroup(String group);

	void setLots(LotList lots);
}

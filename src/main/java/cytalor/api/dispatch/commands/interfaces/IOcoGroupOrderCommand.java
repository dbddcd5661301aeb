package cytalor.api.dispatch.commands.interfaces;

import cytalor.api.dispatch.interfaces.IOrderCommand;
import cytalor.api.interfaces.LotList;

/**
 * Combines ICommandParameters with IOrderCommand and adds setters for a group, a LotList of lots,
 * and both a limit rate and a stop rate in one command.
 */
public interface IOcoGroupOrderCommand extends ICommandParameters, IOrderCommand {
	void setGroup(String group);

	void setLimitRate(Double limitRate);

	void setLots(LotList lots);

	void setStopRate(Double stopRate);
}

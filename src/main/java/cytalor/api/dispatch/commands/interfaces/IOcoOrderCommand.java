package cytalor.api.dispatch.commands.interfaces;

import cytalor.api.dispatch.interfaces.IOrderCommand;

/**
 * Combines ICommandParameters with IOrderCommand and adds setters for an account, Double lots, and
 * both a limit rate and a stop rate.
 */
public interface IOcoOrderCommand extends ICommandParameters, IOrderCommand {
	void setAccount(String account);

	void setLimitRate(Double limitRate);

	void setLots(Double lots);

	void setStopRate(Double stopRate);
}

/*
 * Opening order with command type 4 and an optional predefined limit and stop. stop_trail and
 * stop_rate exclude each other, so the later setter removes the earlier value.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IInitOrderCommand;

class InitOrderCommand extends AbstractOrderCommand implements
		IInitOrderCommand {

	public InitOrderCommand() {
		define("open");
		define("side");
		setCommandType(4);
	}

	@Override
	public void setPredefinedLimitRate(Double rate) {
		add("limit_rate", rate);
	}

	@Override
	public void setStopTrail(Double stop) {
		add("stop_trail", stop);
		remove("stop_rate");
	}

	@Override
	public void setPredefinedStopRate(Double rate) {
		add("stop_rate", rate);
		remove("stop_trail");
	}

}

/*
 * Opening order on a group trade with command type 4; it requires group_id through super(true),
 * plus sb and pair_id.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IInitGroupOrderCommand;

/**
 * 
 * Opening order related to group trade
 * 
 *
 */
class InitGroupOrderCommand extends GroupOrderCommand implements
		IInitGroupOrderCommand {

	public InitGroupOrderCommand() {
		super(true);
		setCommandType(4);
		define("side");
		define("open");
		required("sb");
		required("pair_id");
	}

	@Override
	public void setPredefinedLimitRate(Double rate) {
		add("limit_rate", rate);
	}

	/**
	 * A stop is either a trail or a fixed rate. Setting one removes the other, so the last setter
	 * called wins.
	 */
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

	@Override
	public void setPair(String pairID) {
		add("pair_id", pairID);
	}

	@Override
	public void setBuySell(Integer bs) {
		add("sb", bs);
	}

}

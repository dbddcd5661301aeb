/*
 * OCO order on a group trade, sent under the name create_oco_order. It requires group_id through
 * super(true), plus the side, the pair, and both a stop and a limit rate.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IOcoGroupOrderCommand;

/**
 * 
 * Create OCO Group Order
 * 
 *
 */
class OcoGroupOrderCommand extends GroupOrderCommand implements
		IOcoGroupOrderCommand {

	public OcoGroupOrderCommand() {
		super(true);
		required("sb");
		required("pair_id");
		required("stop_rate");
		required("limit_rate");
	}

	@Override
	public void setStopRate(Double stopRate) {
		add("stop_rate", stopRate);
	}

	@Override
	public void setLimitRate(Double limitRate) {
		add("limit_rate", limitRate);
	}

	@Override
	public void setPair(String pairID) {
		add("pair_id", pairID);
	}

	@Override
	public void setBuySell(Integer bs) {
		add("sb", bs);
	}

	@Override
	protected String getName() {
		return "create_oco_order";
	}

}

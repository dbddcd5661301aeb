/*
 * OCO order on a single trade, sent as create_oco_order, that requires both stop_rate and
 * limit_rate. Unlike the group variant, it does not itself require sb or pair_id.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IOcoOrderCommand;

/**
 * 
 * OCO Order
 *
 */
class OcoOrderCommand extends AbstractOrderCommand implements IOcoOrderCommand {

	public OcoOrderCommand() {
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
	protected String getName() {
		return "create_oco_order";
	}

}

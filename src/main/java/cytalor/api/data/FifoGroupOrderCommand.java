/*
 * Base for FIFO commands that act on a group trade. The setters put the pair, side, group and
 * hedge values into the command's parameters, and lots go to a CommonGroupLotProccessor kept in
 * this class's own map. getProccessors returns only that map's entries, so the GroupLotProccessor
 * registered by the superclass is not returned from here.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IFifoGroupOrderCommand;
import cytalor.api.dispatch.interfaces.IExtraParametersProccessor;
import cytalor.api.interfaces.LotList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Base class for fifo orders
 *
 */
class FifoGroupOrderCommand extends GroupOrderCommand implements
		IFifoGroupOrderCommand {

	/**
	 * Key for lots proccessing functionality
	 */
	static final String LOT_PROCCESSOR = "LOT_PROCCESSOR";

	/**
	 * Pool of proccessors
	 */
	Map<String, IExtraParametersProccessor> proccessorsFifo = new HashMap<String, IExtraParametersProccessor>();

	/**
	 * The superclass constructor runs first and does not mark group_id as required, so this
	 * constructor requires it along with sb and pair_id.
	 */
	public FifoGroupOrderCommand() {
		proccessorsFifo.put(LOT_PROCCESSOR, new CommonGroupLotProccessor());
		required("sb");
		required("pair_id");
		required("group_id");
	}

	/**
	 * Sets the with_hedge flag
	 */
	public void setWithHedge(Boolean withHedge) {
		add("with_hedge", withHedge);
	}

	/**
	 * The currency pair
	 */
	@Override
	public void setPair(String pairID) {
		add("pair_id", pairID);
	}

	/**
	 * Buy/sell
	 */
	@Override
	public void setBuySell(Integer bs) {
		add("sb", bs);
	}

	/**
	 * An array of trade IDs included in the group.
	 */
	@Override
	public void setLots(LotList lots) {
		CommonGroupLotProccessor proccessor = (CommonGroupLotProccessor) proccessorsFifo
				.get(LOT_PROCCESSOR);
		proccessor.setLots(lots);
	}

	@Override
	protected List<IExtraParametersProccessor> getProccessors() {
		return new ArrayList<IExtraParametersProccessor>(proccessorsFifo
				.values());
	}

	@Override
	public void setGroupId(String groupId) {
		add("group_id", groupId);
	}

}

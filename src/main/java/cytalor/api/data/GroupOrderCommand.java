package cytalor.api.data;

import cytalor.api.dispatch.interfaces.IExtraParametersProccessor;
import cytalor.api.interfaces.LotList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Base class related to group trade
 * 
 * 
 */
abstract class GroupOrderCommand extends BaseOrderCommand {

	/**
	 * Key for lots proccessing functionality
	 */
	static final String LOT_PROCCESSOR = "LOT_PROCCESSOR";

	/**
	 * Pool of proccessors
	 */
	Map<String, IExtraParametersProccessor> proccessors = new HashMap<String, IExtraParametersProccessor>();

	protected GroupOrderCommand() {
		this(false);
	}

	/**
	 * Every group command gets a GroupLotProccessor under LOT_PROCCESSOR. The no-arg form leaves
	 * group_id optional.
	 */
	protected GroupOrderCommand(boolean isGroupRequired) {
		proccessors.put(LOT_PROCCESSOR, new GroupLotProccessor());
		if (isGroupRequired)
			required("group_id");
	}

	public void setGroup(String groupID) {
		add("group_id", groupID);
	}

	/**
	 * An array with the trade IDs included in the order and their amounts
	 */
	public void setLots(LotList lots) {
		// The cast holds because the constructor stores a GroupLotProccessor under this key, so
		// the entry must keep that type.
		GroupLotProccessor proccessor = (GroupLotProccessor) proccessors
				.get(LOT_PROCCESSOR);
		proccessor.setLots(lots);
	}

	@Override
	protected List<IExtraParametersProccessor> getProccessors() {
		// Returns a fresh list, so callers can change it without touching the map.
		return new ArrayList<IExtraParametersProccessor>(proccessors.values());
	}

}

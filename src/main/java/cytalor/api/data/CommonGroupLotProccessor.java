/*
 * Adds a group order's lot list to its XML element during the extra-processor pass, sizing the
 * lots by the lot size of the pair named in the pair_id value.
 */
package cytalor.api.data;

import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.dispatch.interfaces.IExtraParametersProccessor;
import cytalor.api.exceptions.ApiException;
import cytalor.api.exceptions.ApiRestrictedException;
import cytalor.api.interfaces.LotList;
import cytalor.api.interfaces.PairList;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class CommonGroupLotProccessor implements IExtraParametersProccessor {

	private LotList lots;

	protected LotList getLots() {
		return lots;
	}

	public void setLots(LotList lots) {
		this.lots = lots;
	}

	public void doProccess(Document doc, Element el,
			Map<String, Object> attributes, ApiDataContainer apiData)
			throws ApiRestrictedException {

		// A null or empty lot list is rejected before any pair lookup.
		if (lots == null || lots.getCount() == 0)
			throw new ApiRestrictedException(
					"Lots should be defined",
					ApiException.WRONG_PARAMETER);
		checkAttributes(attributes,apiData);
		String pairID = (String) attributes.get("pair_id");
		PairList pairs = apiData.getPairs();
		PairRec pair = (PairRec) pairs.getPair(pairID);
		DataProvider.lotListToXML(doc, el, lots, pair.getLotSize());
	}

	/**
	 * Empty hook run before the pair lookup; subclasses can override it to reject attributes by
	 * throwing.
	 */
	protected void checkAttributes(Map<String, Object> attributes,ApiDataContainer apiData) throws ApiRestrictedException{
		
	}
}

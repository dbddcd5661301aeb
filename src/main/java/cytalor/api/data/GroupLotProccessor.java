/*
 * Checks a close request against a group trade before it is sent. When the data carries a
 * trade_id, the trade is looked up in the container's trade list and must be a group trade. Each
 * managed trade's lot count then caps the lot requested for its account.
 */
package cytalor.api.data;

import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.exceptions.ApiException;
import cytalor.api.exceptions.ApiNotFoundException;
import cytalor.api.exceptions.ApiRestrictedException;
import cytalor.api.interfaces.Lot;
import cytalor.api.interfaces.Trade;
import cytalor.api.interfaces.TradeList;

import java.util.Enumeration;
import java.util.Map;

/**
 * 
 * Default lot proccessor
 * 
 *
 */
class GroupLotProccessor extends CommonGroupLotProccessor {

	@Override
	protected void checkAttributes(Map<String, Object> data,
			ApiDataContainer api) throws ApiRestrictedException {
		// get trades from cache
		TradeRecList trades = api.getTrades();
		// get trade by id
		String tradeId = (String) data.get("trade_id");
		// Without a trade_id no check is made, and the method returns normally.
		if (tradeId != null) {
			TradeRec trade = null;
			try {
				trade = trades.tryGetTradeRec((String) data
						.get("trade_id"));
			} catch (ApiNotFoundException ex) {
				// A missing trade is reported as a wrong parameter rather than as a not-found
				// error.
				throw new ApiRestrictedException(ex.getMessage(),
						ApiException.WRONG_PARAMETER);
			}
			// check trade attributes
			if (!trade.isGroupTrade())
				throw new ApiRestrictedException(
						"Only group trade can be closed",
						ApiException.WRONG_PARAMETER);
			// validate lot list
			validateLots(trade);
		}
	}

	/**
	 * Validate lots
	 * 
	 * @param trade
	 * @throws ApiRestrictedException
	 */
	private void validateLots(TradeRec trade) throws ApiRestrictedException {
		TradeList trades = trade.getManagedTrades();
		Enumeration<Trade> eTrades = trades.getEnumeration();
		while (eTrades.hasMoreElements()) {
			Trade mTrade = eTrades.nextElement();
			final String accountID = mTrade.getAccountID();
			final double lotCount = mTrade.getLotCount();
			Lot lot = getLots().getLot(accountID);
			// check: it should not exceed the trade amount
			if (lot != null) {
				// Example: a managed trade with 2 lots and a requested lot of 3 for the same
				// account throws. A request of 2 or less passes, and so does an account with no
				// requested lot.
				if (lotCount < lot.getLotCount()) {
					throw new ApiRestrictedException("Lot for account "
							+ accountID + " with count (" + lot.getLotCount()
							+ ") is out of range. Max = " + lotCount,
							ApiException.WRONG_PARAMETER);
				}
			}
		}
	}

}

/*
 * Registers a fixed set of lowercase setting names with the ServerEvent base. When the base calls
 * process, all accounts are refreshed.
 */
package cytalor.api.cmn.data;

import cytalor.api.data.containers.ApiDataContainer;

import java.util.Arrays;

public class MarginEvent extends ServerEvent {

	/**
	 * Gives process access to the account list.
	 */
	private final ApiDataContainer apiData;
	
	public MarginEvent(ApiDataContainer apiData) {
		this.apiData = apiData;
		// Each name is lowercased as it is stored in the inherited names collection.
		names.addAll(Arrays.asList(new String[]{
				"base_mr_percent".toLowerCase(),
				"day_mrgn_coeff".toLowerCase(),
				"margin_coeff_limit_2".toLowerCase(),
				"margin_coeff_limit_1".toLowerCase(),
				"exch_mrgn_lmt_2".toLowerCase(),
				"exch_mrgn_lmt_1".toLowerCase(),
				"opnday_time".toLowerCase(),
				"pair_margin_req".toLowerCase(),
				"margin_coeff_night".toLowerCase(),
				"use_day_mrgn_coeff".toLowerCase(),
				"clsday_time".toLowerCase()		
		}));
	}

	@Override
	protected void process(String value) {
		// The value is not used; any of the registered names causes the same full account update.
		apiData.getAccounts().update();
	}

}

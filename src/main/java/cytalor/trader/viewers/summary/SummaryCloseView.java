/*
 * Lets the user close the position of the summary record chosen in SummaryView, listed as one row
 * per account. When the service connects, init splits the record by account into
 * AccountSummaryData rows, and the header shows the total amount and side; rows call
 * updateCloseAmount to recount the total from the checked rows. OK runs the close on a worker
 * through callMethodInThread. Under the prohibit-close rule, each checked account gets an order on
 * the opposite side for its chosen lots; otherwise every open trade of the current pair and side
 * is closed whole. Each returned order number is stored in the service as the just created order.
 */
package cytalor.trader.viewers.summary;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.exceptions.ApiException;
import cytalor.api.interfaces.Account;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.SummaryByPairSide;
import cytalor.api.interfaces.Trade;
import cytalor.api.interfaces.TradeList;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivity;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.cmn.AbstractDataListAdapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SummaryCloseView extends AbstractActivityTrading {

	private ListView                           list;
	private TextView                           rightHeader;
	private Button                             ok;
	private Button                             cancel;
	private SummaryCloseAdapter                _adapter;
	private final ApiListener                  _apiListener = new DefaultApiListener() {

		                                                        @Override
		                                                        public void newTrade(Trade newTrade) {
			                                                        runOnUiThread(new Runnable() {

				                                                        @Override
				                                                        public void run() {
				                                                        }
			                                                        });
		                                                        }


		                                                        @Override
		                                                        public void updateTrade(Trade newTrade, Trade oldTrade) {
			                                                        if (isActivityVisiable()) {
				                                                        runOnUiThread(new Runnable() {

					                                                        @Override
					                                                        public void run() {
					                                                        }
				                                                        });
			                                                        }
		                                                        }


		                                                        @Override
		                                                        public void deleteTrade(Trade trade) {
			                                                        runOnUiThread(new Runnable() {

				                                                        @Override
				                                                        public void run() {
				                                                        }
			                                                        });
		                                                        }
	                                                        };


	@Override
	protected ApiListener getApiListener() {
		return _apiListener;
	}


	/**
	 * The rows are built before the header is written; the header comes from the service's current
	 * record, not the rows, so it first shows all of the record's lots.
	 */
	@Override
	protected void onApiServiceConnected() {
		super.onApiServiceConnected();
		init();

		String amount;
		if (getService().getApi().getRules().isSytemInLots()) {
			amount = " " + GuiUtils.lotsToString(getService().getCurrentSummaryRec().getLots(), 10) + " " + getString(R.string.lots);
		} else {
			// Example: 1.5 lots with a lot size of 100000 gives 150000; the lot size is cut to an
			// int before multiplying.
			amount = GuiUtils.numberToMoney(getService().getCurrentSummaryRec().getLots() * (int) getService().getCurrentSummaryRec().getPair().getLotSize(), 0);
		}
		((TextView) findViewById(R.id.HeaderLeft)).setText(getService().getCurrentSummaryRec().getPair().getShortName());
		// Side 1 is named sell and any other value buy.
		final String msg = String.format(getString(R.string.SummaryCloseHeaderR), amount, getService().getCurrentSummaryRec().getSide() == 1 ? getString(R.string.Sell)
				: getString(R.string.Buy));
		rightHeader.setText(msg);
		rightHeader.setCompoundDrawablesWithIntrinsicBounds(getService().getCurrentSummaryRec().getSide() == 1 ? R.drawable.sell : R.drawable.buy, 0, 0, 0);
	}


	/**
	 * A new adapter is attached before rows are added, so each connect replaces the earlier list
	 * instead of adding to it.
	 */
	private void init() {
		final SummaryByPairSide summary = getService().getCurrentSummaryRec();

		final Map<String, Double> summaryByAccounts = summary.splitByAccount();

		_adapter = new SummaryCloseAdapter();
		list.setAdapter(_adapter);

		final Iterator<Map.Entry<String, Double>> it = summaryByAccounts.entrySet().iterator();
		while (it.hasNext()) {
			final Map.Entry<String, Double> e = it.next();
			// Each row gets the result of cloneObj on the account found by the map key, with the
			// key's value as its share.
			_adapter.add(this, getService().getApi().getAccounts().getAccount(e.getKey()).cloneObj(), e.getValue());
		}
		_adapter.notifyDataSetChanged();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, R.layout.summary_close_view, R.layout.custom_title, R.string.Close);
		setHelpId(R.string.SummaryCloseHelp);
		closableOnBranchClose = true;
		list = (ListView) findViewById(R.id.SimpleListView);
		rightHeader = (TextView) findViewById(R.id.HeaderRight);
		ok = (Button) findViewById(R.id.OK);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// runOnUiThread runs the action at once when called on the UI thread, as in this
				// click handler, so finish is requested before the close work starts.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				});
				if (getService().getApi().getRules().isNFAProhibitClose()) {
					callMethodInThread(getResources().getString(R.string.Closing), new AbstractActivity.Methods() {

						@Override
						public String method() throws ApiException {
							// Only checked rows are sent; each row's ID is its account ID, and its
							// lots come from its amount box while the row is still bound.
							for (int i = 0; i < _adapter.getCount(); i++) {
								final AccountSummaryData item = (AccountSummaryData) _adapter.getItem(i);
								if (item.isChecked()) {
									final String account = item.getID();
									final double lots = item.getLotsToClose();
									// close by opening an order on the opposite side
									final String ordNumber = getService().getApi().createInitOrder(account, getService().getCurrentPair().getID(), lots,
											getService().getCurrentSummaryRec().getSide() == 0 ? 1 : 0, getSharedPreferences(getSharedPrefKey(),
													MODE_PRIVATE).getFloat("_tradersRange", 5f), "android");
									getService().setJustCreatedOrderID(ordNumber);
								}
							}
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									finish();
								}
							});
							return "";
						}
					});
				} else {
					callMethodInThread(getResources().getString(R.string.Closing), new AbstractActivity.Methods() {

						@Override
						public String method() throws ApiException {
							// Trade IDs are collected first and closed in a second loop, so the
							// index loop only reads the list.
							final TradeList trades = getService().getApi().getTrades();
							final List<String> toClose = new ArrayList<String>();
							for (int i = 0; i < trades.getCount(); i++) {
								final Trade t = trades.getTrade(i);
								// A trade matches when its pair ID equals the current pair's and
								// its buy-sell value equals the record's side.
								if (t.getPair().getID().equals(getService().getCurrentPair().getID()) && t.getBuySell() == getService().getCurrentSummaryRec().getSide()) {
									toClose.add(t.getID());
								}
							}
							for (String id : toClose) {
								// Each trade closes with its full lot count; the range is read the
								// same way as in the order path.
								final String ordNumber = getService().getApi().closeTrade(id, trades.getTrade(id).getLotCount(), false,
										getSharedPreferences(getSharedPrefKey(), MODE_PRIVATE).getFloat("_tradersRange", 5f), "android");
								getService().setJustCreatedOrderID(ordNumber);
							}
							return "";
						}
					});
				}
			}
		});
		cancel = (Button) findViewById(R.id.Cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	/**
	 * Sums getLotsToClose over the checked rows and rewrites the header text; the side icon stays
	 * as set on connect. Example: checked rows of 0.3 and 0.2 lots give 0.5, shown as " 0.5 lots",
	 * or as 50000 with a lot size of 100000.
	 */
	public void updateCloseAmount() {
		double lots = 0;
		for (int i = 0; i < _adapter.getCount(); i++) {
			final AccountSummaryData item = (AccountSummaryData) _adapter.getItem(i);
			if (null != item) {
				if (item.isChecked()) {
					lots += item.getLotsToClose();
				}
			}
		}

		String amount;
		if (getService().getApi().getRules().isSytemInLots()) {
			amount = " " + String.valueOf(lots) + " " + getString(R.string.lots);
		} else {
			amount = GuiUtils.numberToMoney((int) getService().getCurrentSummaryRec().getPair().getLotSize() * lots, 0);
		}
		final String msg = String.format(getString(R.string.SummaryCloseHeaderR), amount, getService().getCurrentSummaryRec().getSide() == 1 ? getString(R.string.Sell)
				: getString(R.string.Buy));
		rightHeader.setText(msg);
	}
	

	/**
	 * Adapter over AccountSummaryData rows; add only appends, so callers must follow it with
	 * notifyDataSetChanged.
	 */
	private static class SummaryCloseAdapter extends AbstractDataListAdapter {

		void add(Context context, Account acct, double lots) {
			_items.add(new AccountSummaryData(context, acct, lots));
		}
	}
}

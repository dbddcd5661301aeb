/*
 * Lists every instrument, grouped, with a checkbox showing whether each is subscribed, and changes
 * subscriptions through the API. Once the service connects, each pair of each group is added to
 * the ListLayout, marked subscribed when the API's current pair list contains its id. API
 * callbacks for added or removed pairs are posted to the UI thread to update the matching rows.
 * Rows call subscribeManualTo, which runs the update in an AsyncTask and reverts the row on error.
 * subscribeTo also handles dependent pairs and, when they are unsubscribed together, reports it in
 * a dialog.
 */
package cytalor.trader.viewers.instruments;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.exceptions.ApiException;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.GroupsPair;
import cytalor.api.interfaces.GroupsPairList;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.PairsGroup;
import cytalor.api.interfaces.PairsGroupList;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivity;
import cytalor.trader.viewers.AbstractActivityTrading;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.LinearLayout;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

/**Instruments Activity- displays the list of all instruments and allows to subscribe. */
public class InstrumentsView extends AbstractActivityTrading {
	private SearchPanel sPanel;
	ListLayout list;

	private final ApiListener apiListener = new DefaultApiListener() {
		@Override
		public void deletePair(final Pair pair) {
			runOnUiThread(new Runnable() {
				public void run() {
					// Ignores null pairs or ids, and ids missing from the list.
					if (pair != null && pair.getID() != null) {
						if (list.getById(pair.getID()) != null) {
							list.getById(pair.getID()).setSubscribed(false);
							list.getById(pair.getID()).updateView();
						}
					}
				};
			});
		}

		@Override
		public void newPair(final Pair pair) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (pair != null && pair.getID() != null) {
						// Marks the row subscribed and repaints it if it is on screen.
						list.getById(pair.getID()).setSubscribed(true);
						list.getById(pair.getID()).updateView();
					}
				};
			});
		}
	};

	protected ApiListener getApiListener() {
		return apiListener;
	};

	@Override
	protected void onApiServiceConnected() {
		super.onApiServiceConnected();
		PairsGroupList fullList = getService().getApi().getPairsGroups();
		// Holds the list's lock for the whole walk over groups and pairs, so the nested
		// enumerations run under one lock.
		synchronized (fullList) {
			Enumeration<PairsGroup> en1 = fullList.getEnumeration();
			while (en1.hasMoreElements()) {
				PairsGroup pg = en1.nextElement();
				Enumeration<GroupsPair> en2 = pg.getPairsList().getEnumeration();
				while (en2.hasMoreElements()) {
					GroupsPair pair = en2.nextElement();
					// pair.getType() becomes the item's group id, and ListLayout.add puts items
					// with the same value under one group heading.
					list.add(new InstrumentItem(this, pair, pair.getType(), (getService().getApi().getPairs().getPair(pair.getID()) != null)));
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, R.layout.base_layout, R.layout.custom_title, R.string.instruments);
		closableOnBranchClose = false;
		setHelpId(R.string.InstrumentSubscriptionHelp);
		sPanel = new SearchPanel(this);
		list = new ListLayout(this);
		((LinearLayout)findViewById(R.id.MainLayout)).addView(sPanel, 1);
		((LinearLayout)findViewById(R.id.DataLayout)).addView(list);
	}

	/** Subscribe or Unsubscribe instrument by id. 
	 * @param pairId - pair Id.
	 * @param subscribe - subscribe or not.
	 */
	public void subscribeManualTo(String pairId, boolean subscribe) {
		// The arguments are boxed into an Object array, since AsyncTask.execute takes varargs.
		Object params[] = new Object[] {pairId, new Boolean(subscribe)};
		AsyncTask<Object, Void, String> task = new AsyncTask<Object, Void, String>() {
			// Holds the error text; an empty string means success.
			String res = "";
			String pairId;
			Boolean subscribe;

			@Override
			protected void onPreExecute() {
				ShowProgressDialog("progress");
			}

			@Override
			protected void onPostExecute(String res) {
				HideProgressDialog();
				// Any text means failure, so the row is set back to the opposite of the request,
				// e.g. a failed subscribe leaves it unsubscribed.
				if (res.length() > 0) {
					list.getById(pairId).setSubscribed(!subscribe);
					showMessageBox(getResources().getString(R.string.Error), res);
				} else
					list.getById(pairId).setSubscribed(subscribe);
				// Refreshing the adapter rebinds the rows, which draws the checkbox in its final
				// state.
				list.adapter.notifyDataSetChanged();
			}

			@Override
			protected String doInBackground(Object... params) {
				// Copied into fields here because onPostExecute only gets the result string;
				// AsyncTask makes these writes visible on the UI thread.
				pairId = (String)params[0];
				subscribe = (Boolean)params[1];
				try {
					GroupsPairList dependedPairs = getService().getApi().updatePairSubscribtion(pairId, subscribe);
					// A non-empty dependent list is reported as an error: the localized message
					// followed by each dependent name, e.g. "<message> GBPUSD EURGBP".
					if (dependedPairs.getCount() > 0) {// report the dependent pairs
						res += getResources().getString((subscribe) ? R.string.Subscribe_err_dependent_pair: R.string.Unsubscribe_err_dependent_pair);
						Enumeration<GroupsPair> en = dependedPairs.getEnumeration();
						while (en.hasMoreElements())
							res+=(" "+en.nextElement().getName());
					}
				} catch (ApiException ex) {
					// An API failure replaces any partial text with the exception's message.
					res = ex.getErrorMessage();
				}
				return res;
			}
		};
		task.execute(params);
	}

	/** Subscribe or Unsubscribe instrument by id. 
	 * @param pairId - pair Id.
	 * @param subscribe - subscribe or not.
	 */
	public void subscribeTo(final String pairId, final boolean subscribe) {
		ShowProgressDialog("");
		callMethodInThread("", new AbstractActivity.Methods() {
			public String method() throws ApiException {
				// Ids whose update went through, dependents first and the requested pair last.
				List<String> procPairs = new LinkedList<String>();
				try {
					GroupsPairList dependedPairs = getService().getApi().updatePairSubscribtion(pairId, subscribe);
					// When dependents are returned, each is updated first, then the requested pair
					// is tried again.
					if (dependedPairs.getCount() > 0) {// unsubscribe all pairs depending
						Enumeration<GroupsPair> en = dependedPairs.getEnumeration();
						while (en.hasMoreElements()) {
							String id = en.nextElement().getID();
							getService().getApi().updatePairSubscribtion(id, subscribe);
							procPairs.add(id);
						}
						getService().getApi().updatePairSubscribtion(pairId, subscribe);
					}
					procPairs.add(pairId);
				} catch (final ApiException ex) {
					// The error dialog is built on the UI thread. The finally block still runs and
					// applies any ids gathered before the failure.
					runOnUiThread(new Runnable() {
						public void run() {
							new AlertDialog.Builder(InstrumentsView.this).setTitle(R.string.Error).setMessage(ex.getErrorMessage()).setPositiveButton(R.string.OK, null).create().show();
						}
					});
					return null;
				} finally {
					runOnUiThread(new Runnable() {
						public void run() {
							// Only ids in procPairs are updated, so a failure halfway leaves later
							// dependents unchanged in the list.
							for (String id: procPairs)
								list.getById(id).setSubscribed(subscribe);
							list.adapter.notifyDataSetChanged();
							// Reported only when unsubscribing with dependents, e.g. procPairs
							// [GBPUSD, EURUSD] gives "EURUSD <and_dependent> GBPUSD
							// <have_been_unsubscribed>"; only the first dependent is named.
							if (procPairs.size() > 1 && !subscribe) {
								String s = list.getById(procPairs.get(procPairs.size() - 1)).getPairName() + " " 
										+ getResources().getString(R.string.and_dependent) +" " +
										list.getById(procPairs.get(0)).getPairName();
								s += " "	+ getResources().getString(R.string.have_been_unsubscribed);
								new AlertDialog.Builder(InstrumentsView.this).setMessage(s).setTitle(R.string.Info).setPositiveButton(R.string.OK, null).show();
							}
						}
					});
				}
				return null;
			}
		});
	}
}

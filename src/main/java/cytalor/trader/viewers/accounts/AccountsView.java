/*
 * Lists the user's accounts; tapping one makes it the current account and opens AccountsGallery.
 * When the service connects, the adapter is filled from the API's account list, and listener
 * callbacks then add, remove or refresh rows and work out again whether the deposit button is
 * shown. Pair updates refresh the rows at most once every two seconds. The deposit button, which
 * reuses the layout's back button, starts AccountDeposit.
 */
package cytalor.trader.viewers.accounts;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.interfaces.Account;
import cytalor.api.interfaces.AccountList;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.Pair;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.cmn.AbstractDataListAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Enumeration;

public class AccountsView extends AbstractActivityTrading implements
		AdapterView.OnItemClickListener {
	/**
	 * Static, so one throttle clock is shared by every instance of this activity; it starts at
	 * class load.
	 */
	private static long lastUpdateDT = System.currentTimeMillis();
	private AccountAdapter _adapter;
	private Button account_deposit;

	private final ApiListener apiListener = new DefaultApiListener() {
		public void updatePair(final Pair newPair, Pair oldPair) {

			if (isActivityVisiable()) {

				final long now = System.currentTimeMillis();
				// With the last refresh at time 0, an update at 1500 ms is dropped and one at 2100
				// ms refreshes and resets the clock; dropped updates are never replayed.
				if (now - lastUpdateDT >= 2000) {
					lastUpdateDT = now;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_adapter.update(newPair);
							_adapter.notifyDataSetChanged();
						}
					});
				}
			}
		}

		@Override
		public void newAccount(final Account acc) {
			// Unlike updatePair, the account callbacks do not check visibility, so the adapter and
			// the button stay current while the activity is hidden.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_adapter.add(AccountsView.this, acc);
					_adapter.notifyDataSetChanged();
					account_deposit
							.setVisibility(canDeposit() ? View.VISIBLE
									: View.GONE);
				}
			});
		}

		@Override
		public void deleteAccount(final Account acc) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_adapter.remove(acc.getID());
					_adapter.notifyDataSetChanged();
					account_deposit
							.setVisibility(canDeposit() ? View.VISIBLE
									: View.GONE);
				}
			});
		}

		@Override
		public void updateAccount(final Account newAccount,
				Account oldAccount) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_adapter.update(newAccount.getID());
					account_deposit
					.setVisibility(canDeposit() ? View.VISIBLE
							: View.GONE);
				}
			});
		}
	};

	@Override
	protected ApiListener getApiListener() {
		return apiListener;
	}

	@Override
	protected void onApiServiceConnected() {
		super.onApiServiceConnected();
		AccountList accounts = getService().getApi().getAccounts();
		if (accounts.getCount() == 0) {
			new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(
									R.string.No_Assigned_Accounts))
					.setCancelable(false)
					.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									finish();
								}
							}).create().show();
		} else {
			// The account list is walked while holding its monitor, and the adapter is marked as
			// initialised after the last add.
			synchronized (accounts) {
				Enumeration<Account> enumeration = accounts.getEnumeration();
				while (enumeration.hasMoreElements()) {
					Account a = enumeration.nextElement();
					_adapter.add(this, a);
				}
				_adapter.setInited();
			}

			_adapter.notifyDataSetChanged();
		}
	
		// Runs for an empty list too, so the button is always set from canDeposit after
		// connecting.
		account_deposit
				.setVisibility(canDeposit() ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * True only on a real system with deposits allowed that has at least one account of type 0;
	 * returning inside the loop also releases the list's monitor.
	 */
	private boolean canDeposit()
	{
		if (getService().getApi().getRules().isSystemReal()
				&& getService().getApi().getRules().isDeposit())
		{
			AccountList accounts = getService().getApi().getAccounts();
			synchronized (accounts) {
				Enumeration<Account> enumeration = accounts.getEnumeration();
				while (enumeration.hasMoreElements()) {
					Account a = enumeration.nextElement();
					if (a.getAccountType() == 0)
						return true;					
				}

			}
		}

		return false;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, R.layout.simple_list_view,
				R.layout.custom_title, R.string.accounts);
		closableOnBranchClose = false;
		setHelpId(R.string.AccountsHelp);
		TextView header = (TextView) findViewById(R.id.Header);
		header.setVisibility(View.GONE);
		// The layout's back button is reused as the deposit button, hidden until canDeposit allows
		// it.
		account_deposit = (Button) findViewById(R.id.BackBtn);
		account_deposit
				.setText(R.string.Deposit);
		account_deposit.setVisibility(View.GONE);
		account_deposit
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AccountsView.this, AccountDeposit.class);
				startActivityForResult(intent, 0);
			}
		});
		ListView list = (ListView) findViewById(R.id.SimpleListView);
		_adapter = new AccountAdapter();
		list.setAdapter(_adapter);
		list.setOnItemClickListener(this);
	}

	private static class AccountAdapter extends
			AbstractDataListAdapter<AccountData> {
		/**
		 * Uses the same filter as AccountsGallery's adapter, so both screens show the same set of
		 * accounts.
		 */
		public void add(Context context, Account account) {
			if (!account.isGroupAccount() && account.getActive())
				_items.add(new AccountData(context, account));
			else if (account.isGroupAccount() && !"".equals(account.getGroupID()))
				_items.add(new AccountData(context, account));
		}
	}

	@Override
	public void onItemClick(android.widget.AdapterView<?> list, View view,
			final int position, long id) {
		// Sets the current account before launching, so that AccountsGallery's init selects the
		// tapped account.
		getService().setCurrentAccount(_adapter.getItem(position).getAccount());
		Intent intent = new Intent();
		intent.setClass(AccountsView.this, AccountsGallery.class);
		startActivityForResult(intent, 0);
	}
}

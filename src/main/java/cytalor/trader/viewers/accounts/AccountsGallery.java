/*
 * Shows the trading accounts in a gallery that cannot be scrolled or clicked, and lets the user
 * change the selected account's default trade amount in a dialog, either as contracts or trade
 * steps or as a percentage. init fills the adapter from the API's account list when the service
 * connects or the activity resumes, then selects the current account. While the activity is
 * visible, listener callbacks add, remove or refresh entries on the UI thread. onClick fills the
 * dialog from the selected item, its OK button runs applyAmountFromDialog to check the input, and
 * setAmount sends the new value on a worker thread and then refreshes the item's view.
 */
package cytalor.trader.viewers.accounts;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.exceptions.ApiException;
import cytalor.api.interfaces.Account;
import cytalor.api.interfaces.AccountList;
import cytalor.api.interfaces.ApiListener;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivity;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.ScrollGalleryView;
import cytalor.trader.viewers.cmn.AbstractDataListAdapter;
import cytalor.trader.viewers.widgets.ActDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.Enumeration;

public class AccountsGallery extends AbstractActivityTrading implements View.OnClickListener {

	private ScrollGalleryView	gallery;
	private AccountsAdapter _adapter;
	ActDialog defAmountDialog;
	private DialogView dialogView;
	/**
	 * Set in init from the rules; when false, an amount typed in contract mode must be a whole
	 * multiple of the contract size.
	 */
	private boolean _amountInLots;
	@Override
	protected ApiListener getApiListener(){
		return new DefaultApiListener(){
			@Override
			public void updateAccount(final Account newAccount, final Account oldAccount){
				// Events that arrive while the activity is hidden are dropped; onResume calls
				// init, which rebuilds the list from the API.
				if( isActivityVisiable() ){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_adapter.update(newAccount.getID());
						}
					});
				}
			}
			@Override
			public void deleteAccount(final Account account){
				if(isActivityVisiable()){
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							_adapter.remove(account.getID());
							_adapter.notifyDataSetChanged();
						}
					});
				}
			}
			
			@Override
			public void newAccount(final Account account){
				if(isActivityVisiable()){
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							_adapter.add(AccountsGallery.this,account);
							_adapter.notifyDataSetChanged();
						}
					});
				}
			}
		};
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState,R.layout.base_gallery_layout,R.layout.custom_title,R.string.Account_Details);
		setHelpId(R.string.AccountDetailsHelp);
		gallery = (ScrollGalleryView)findViewById(R.id.Gallery);
		_adapter = new AccountsAdapter();
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setCallbackDuringFling(false);
		gallery.setSpacing(10);
		gallery.setAdapter(_adapter);
		// The gallery takes no user scrolling or clicks, so the shown item changes only through
		// setSelection in init.
		gallery.setScrollEnabled(false);
		gallery.setLongClickable(false);
		gallery.setClickable(false);
		gallery.setOnItemLongClickListener(null);
		
		dialogView = new DialogView(this);
		// The dialog is built once and reused; onClick refills its fields before each show.
		defAmountDialog = new ActDialog.Builder(this)
		.setTitle(R.string.Change_Default_Amount)
		.setCancelable(true)
		.setView(dialogView)
		.setPositiveButton(R.string.OK, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				applyAmountFromDialog();
			}
		})
		.setNegativeButton(R.string.Cancel, null)
		.create();
	}
	private void init() {
		_amountInLots = getService().getApi().getRules().isSytemInLots();
		// The first radio button's label names trade steps or contracts, depending on which unit
		// the system uses.
		dialogView.daLots.setText(String.format(getString(R.string.DA_title), getString(_amountInLots?R.string.Trade_Steps:R.string.contracts)));
		AccountList accounts = getService().getApi().getAccounts();
		// With no accounts there is nothing to show, so a non-cancelable alert finishes the
		// activity when OK is pressed.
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
			synchronized (accounts) {
				// Clearing first keeps repeated init calls, from onResume and
				// onApiServiceConnected, from adding every account twice.
				_adapter.clear();
				Enumeration<Account> enumeration = accounts.getEnumeration();
				while (enumeration.hasMoreElements()) {
					Account a = enumeration.nextElement();
					_adapter.add(this, a);
				}
				_adapter.setInited();
				_adapter.notifyDataSetChanged();
			}

			Account curAccount = getService().getCurrentAccount();
			// With no current account the first item, at position 0, is selected.
			int selectedPos = 0;
			if (curAccount != null)
				selectedPos = _adapter.getItemIndex(curAccount.getID());
			gallery.setSelection(selectedPos);
			_adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onApiServiceConnected() {
		super.onApiServiceConnected();
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isApiServiceConnected) {
			init();
		}
	}
	
	@Override
	public void onClick(View v) {
		final AccountGalleryData curAccItem = (AccountGalleryData) gallery
				.getSelectedItem();
		defAmountDialog.setMessage(getResources().getString(R.string.For_Account) + " " + curAccItem.getID());
		if(getService().getApi().getRules().isAllowDAModeSwitch()){

			// In percent mode the stored amount is shown as it is, as a whole percent; in contract
			// mode it is multiplied by the contract size, so a stored 2 with a contract size of
			// 1000 shows 2000.
			if (curAccItem.getAccount().isUsePercentDA()) {
				dialogView.daPercent.setChecked(true);
				dialogView.daPercentValue.setText(Integer.toString(curAccItem
						.get_defAmount().intValue()));
			} else {
				dialogView.daLots.setChecked(true);
				final Double contract_ = curAccItem.get_defAmount()
						* curAccItem.get_contractSize();
				dialogView.daLotsValue.setText(Integer.toString(contract_.intValue()));
				// Presets the percent field to 1 so that it holds a value if the user switches to
				// percent.
				dialogView.daPercentValue.setText("1");
			}
		}
		else
		{
			// When switching modes is not allowed, the percent controls are hidden and the
			// contract value is shown as a double, so 2 times 1000 shows 2000.0.
			dialogView.daLots.setChecked(true);
			dialogView.daLotsValue.setText(Double.toString(curAccItem
					.get_defAmount() * curAccItem.get_contractSize()));
			dialogView.daPercent.setVisibility(View.GONE);
			dialogView.daPercentValue.setVisibility(View.GONE);
		}
		
		defAmountDialog.show();
	}

	private void applyAmountFromDialog() {
		try{
			
			final AccountGalleryData curAccItem = (AccountGalleryData) gallery
					.getSelectedItem();

			Double newAmount;

			// The value is read from whichever field's radio is checked; the checks below run in
			// order: positive, below the upper limits, a whole multiple of the contract size.
			if (dialogView.daPercent.isChecked()) {
				newAmount = Double
						.parseDouble(dialogView.daPercentValue.getText()
								.toString());
			} else {
				newAmount = Double.parseDouble(dialogView.daLotsValue.getText()
						.toString());
			}

			if (newAmount <= 0){
				showMessageBox(getResources().getString(
						R.string.DA_must_be_positive));
			}
			else 
				if (newAmount >=  10000000 || (dialogView.daPercent.isChecked() && newAmount > 100)) {
				 
				 showMessageBox(getResources().getString(R.string.DA_must_be_smaller));
			}
			else 
			if (!_amountInLots && dialogView.daLots.isChecked()
							&& (newAmount % curAccItem.get_contractSize()) > 0) {

					showMessageBox(getResources().getString(
							R.string.Default_Amount_Error_Message));
				} 
			else {

					// Contract entries are turned back into the stored unit, so 3000 with a
					// contract size of 1000 becomes 3.
					if (dialogView.daLots.isChecked()) {
						newAmount = newAmount / curAccItem.get_contractSize();
					}
					
					// Skips the server call when neither the amount nor the percent mode has
					// changed; Double.equals compares the values.
					if ((!newAmount.equals(curAccItem.get_defAmount()))
							|| (curAccItem.getAccount().isUsePercentDA() != dialogView.daPercent
									.isChecked()))
					{
						

						setAmount(newAmount,dialogView.daPercent.isChecked());
					}

				}
			}
			catch	(NumberFormatException e) {
		showMessageBox(getResources().getString(R.string.DA_must_be_positive));		
		}				
	}
	
	/**
	 * Takes the selected item when called; the local amount and the item's view change only after
	 * setDefaultAmount returns without throwing.
	 */
	void setAmount(final Double newAmount, final boolean isInPercent) {
		final AccountGalleryData aData = (AccountGalleryData) gallery
		.getSelectedItem();
		ShowProgressDialog(getResources().getString(R.string.Updating_account_message));
		callMethodInThread(null, new AbstractActivity.Methods(){
			@Override
			public String method() throws ApiException {
				getService().getApi().setDefaultAmount(
						aData.getAccount(), newAmount, isInPercent);
				aData.set_defAmount(newAmount);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						aData.updateView();
					}
				});
				return null;
			}
		});
	}

	public String getSelectedItemId(){
		return ((AccountGalleryData) gallery.getSelectedItem()).getID();
	}
	class AccountsAdapter extends AbstractDataListAdapter<AccountGalleryData> {
		/**
		 * Admits active accounts that are not group accounts, and group accounts whose group ID is
		 * not empty; any other account is left out.
		 */
		void add(AbstractActivityTrading context, Account account) {
			if (!account.isGroupAccount() && account.getActive())
				_items.add(new AccountGalleryData(context, account));
			else if (account.isGroupAccount() && !"".equals(account.getGroupID()))
				_items.add(new AccountGalleryData(context, account));
		}
	}
	// END: Adapter
	class DialogView extends LinearLayout {

		private RadioButton daLots;
		private RadioButton daPercent;
		private EditText daLotsValue;
		private EditText daPercentValue;

		public DialogView(Context context) {
			super(context);

			setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));

			View.inflate(AccountsGallery.this, R.layout.da_dialog, this);

			daLots = (RadioButton) findViewById(R.id.Lots);
			daPercent = (RadioButton) findViewById(R.id.Percent);
			daLotsValue = (EditText) findViewById(R.id.ValueLots);
			daPercentValue = (EditText) findViewById(R.id.ValuePercent);
			
			// A 7-character limit stops the lots field at 9,999,999 for whole numbers, just under
			// the 10,000,000 cap; the 3-character percent field still allows up to 999, so the 100
			// cap is checked in applyAmountFromDialog.
			InputFilter [] lotsFilters = new InputFilter[1];
			lotsFilters[0] = new InputFilter.LengthFilter(7);
			
			InputFilter [] percentFilters = new InputFilter[1];
			percentFilters[0] = new InputFilter.LengthFilter(3);

			daLotsValue.setFilters(lotsFilters);
			daPercentValue.setFilters(percentFilters);
			
			// Both fields start disabled, and each is enabled only while its own radio button is
			// checked, through the listeners below.
			daLotsValue.setEnabled(false);
			daPercentValue.setEnabled(false);

			daLots.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

					daLotsValue.setEnabled(arg1);
				}
			});

			daPercent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					daPercentValue.setEnabled(arg1);
				}
			});
			daPercent.setText(String.format(getString(R.string.DA_title), getString(R.string.percent_of_usable_margin)));

		}
	}

}

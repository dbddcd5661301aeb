/*
 * Shows one trading account's margins, balance, profit/loss, equity, open positions, default trade
 * amount and allowed instrument types, and lets the user change the default amount through a
 * dialog. onCreate binds the views and builds the dialog's content. onApiServiceConnected needs
 * those views: it loads the current account, derives display values in setValues, wires the
 * button, builds the dialog and fills the screen through updateFields. The API listener re-derives
 * values when the shown account is updated and repaints at most once per two seconds on pair
 * updates. setAmount sends a new amount on a background thread and repaints on the UI thread.
 */
package cytalor.trader.viewers.account;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiException;
import cytalor.api.interfaces.Account;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.Pair;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivity;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.widgets.ActDialog;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Enumeration;

public class AccountView extends AbstractActivityTrading {

	/**
	 * The account on screen; null until the service connects, then replaced by each update that
	 * carries the same ID.
	 */
	private Account _account = null;

	private View marginCall;
	private TextView usedMargin;
	private TextView usableMargin;
	private TextView balance;
	private TextView header;

	private TextView pl;
	private TextView equity;
	private TextView equityLevel;
	private TextView openPositions;
	private TextView defaultAmount;
	private TextView DATitle;
	private Button DAButton;
	private ProgressBar marginBar;
	private TextView marginPercent;
	private int _marginPercent;
	/**
	 * Default amount as the account holds it: a percent in percent mode, otherwise in lots; the
	 * dialog shows lots times _contractSize.
	 */
	private Double _defAmount;
	private String _curAmount;
	private boolean _amountInLots;
	/**
	 * 1 when the system counts in lots, otherwise the lot size of pair 0 truncated to int.
	 */
	private int _contractSize;
	private TextView instrumentTypes;
	private String _instrumentTypes = "";
	private View instrumentTypesLine;

	@Override
	protected ApiListener getApiListener() {
		return apiListener;
	}

	/**
	 * Recomputes the derived fields from _account; it runs on connect and again on the listener's
	 * thread for each matching account update.
	 */
	void setValues() {
		_defAmount = _account.getDefaultAmount().getValue();
		_amountInLots = getService().getApi().getRules().isSytemInLots();
		// Pair 0's lot size is used for every conversion, e.g. lot size 1000 and a stored amount
		// of 5 gives 5000 contracts.
		_contractSize = _amountInLots ? 1 : (int) getService().getApi().getPairs().getPair(0).getLotSize(); 
		// Percent mode shows the raw double, e.g. "2.0 %".
		if (_account.isUsePercentDA())
			_curAmount = _defAmount + " %";
		else {
			if (_amountInLots)
                _curAmount = _defAmount + " " + getString(R.string.Trade_Steps_Short);
            else {
                _curAmount = GuiUtils
                        .numberToMoney((_defAmount * _contractSize), getService()
                                .getApi().getRules()
                                .getVisibleCurrencyDecimalDigits());
            }
		}
		// When every pair type is allowed the row is hidden and _instrumentTypes keeps its
		// previous value, initially empty.
		if (getService().getApi().getRules().isAllPairTypesAccess())
			instrumentTypesLine.setVisibility(View.GONE);
		else
		{
			// Built in a local and published once, because this method runs again on every
			// account update.
			String types = "";

			// account types 3, 4 and 2 have no instrument type list
			if (_account.getAccountType() != 3
					&& _account.getAccountType() != 4
					&& _account.getAccountType() != 2)
				for (Enumeration<String> en = _account.getPairTypes().getEnumeration(); en
						.hasMoreElements();)
				{
					// The separator is added only when another element follows, so the list has no
					// trailing comma.
					types += getPairTypeString(en.nextElement())
							+ (en.hasMoreElements() ? ", " : "");
				}
			else
				types = getService().getString(R.string.NA);
			_instrumentTypes = types;
		}
	}

	@Override
	protected void onApiServiceConnected() {
		super.onApiServiceConnected();

		// setValues must run before the dialog labels below, which depend on _amountInLots.
		_account = getService().getCurrentAccount();
		setValues();

		daLots.setText(String.format(getString(R.string.DA_title), getString(_amountInLots ? R.string.Trade_Steps : R.string.contracts)));
        daPercent.setText(String.format(getString(R.string.DA_title), getString(R.string.percent_of_usable_margin)));

        // Managed accounts append their parent group account ID in parentheses.
        header.setText(getResources().getString(R.string.Account) + " "
				+ _account.getID() + " "
                + (_account.isManagedAccount() ? "(" + _account.getParentGroupAccountId() + ")" : ""));

		DAButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
                // When switching is allowed the current mode is preselected; in lots mode the
                // percent field is reset to "1". Otherwise only the lots option stays visible.
                if (getService().getApi().getRules().isAllowDAModeSwitch()) {
                    if (_account.isUsePercentDA()) {
                        daPercent.setChecked(true);
                        daPercentValue.setText(Double.toString(_defAmount));
                    } else {
                        daLots.setChecked(true);
                        daLotsValue.setText(Double.toString(_defAmount * _contractSize));
                        daPercentValue.setText("1");
                    }
                } else {
                    daLots.setChecked(true);
                    daLotsValue.setText(Double.toString(_defAmount * _contractSize));
                    daPercent.setVisibility(View.GONE);
                    daPercentValue.setVisibility(View.GONE);
                }
				// defAmountDialog is assigned further down in this method, before any click can
				// reach this listener.
				defAmountDialog.show();
			}
		});

		// INVISIBLE rather than GONE, so the default amount row keeps its space for group
		// accounts.
		if (_account.isGroupAccount())
		{
			DAButton.setVisibility(View.INVISIBLE);
			defaultAmount.setVisibility(View.INVISIBLE);
			DATitle.setVisibility(View.INVISIBLE);
		}

		defAmountDialog = new ActDialog.Builder(this)
				.setTitle(R.string.Change_Default_Amount)
						.setMessage(getResources().getString(R.string.For_Account) + " " + _account.getID())
						.setCancelable(true)
				.setView(daView)
						.setPositiveButton(R.string.OK, new View.OnClickListener() {
					public void onClick(View v) {
						try {
							Double newAmount;
							if (daPercent.isChecked())
								newAmount = Double.parseDouble(daPercentValue
										.getText().toString());
							else
								newAmount = Double.parseDouble(daLotsValue
										.getText().toString());
							// Checks run in order: not positive, too large (10,000,000 or more, or
							// above 100 in percent mode), not a whole multiple of the contract
							// size, then a send only if something changed. With contract size
							// 1000, 2500 is rejected (remainder 500), while 3000 sends 3 lots
							// unless 3 is already stored in lots mode. An unchanged value does
							// nothing.
							if (newAmount <= 0) {
								showMessageBox(getResources().getString(
										R.string.DA_must_be_positive));
							} else if (newAmount >= 10000000
									|| (daPercent.isChecked() && newAmount > 100))
								showMessageBox(getResources().getString(
										R.string.DA_must_be_smaller));
							else if (!_amountInLots && daLots.isChecked() && newAmount % _contractSize > 0D)
								showMessageBox(getResources().getString(
										R.string.Default_Amount_Error_Message));
							else if (daLots.isChecked()
									&& (newAmount / _contractSize != _defAmount || _account.isUsePercentDA()))
								setAmount(newAmount / _contractSize);
							else if (daPercent.isChecked()
									&& (newAmount.doubleValue() != _defAmount.doubleValue() || !_account
											.isUsePercentDA()))
								setAmount(newAmount);
						} catch (NumberFormatException e) {
							// Empty or non-numeric input reaches here and gets the same message as
							// a non-positive amount.
							showMessageBox(getResources().getString(
									R.string.DA_must_be_positive));
						}
					}
				}).setNegativeButton(R.string.Cancel, null).create();

		updateFields();

	}

	/**
	 * Writes every field from _account; callers reach it on the UI thread.
	 */
	private void updateFields()
	{
        ViewGroup.LayoutParams layoutParams = marginCall.getLayoutParams();
        // The margin call row collapses to zero height for group accounts or when the flag is "N".
        layoutParams.height = _account.isGroupAccount() || _account.getMarginCall().equals("N") ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;

        try {
            usedMargin.setText(GuiUtils.numberToMoney(_account.getUsedMargin(), getService().getApi()
                    .getRules().getVisibleCurrencyDecimalDigits()));
            usableMargin.setText(GuiUtils.numberToMoney(_account.getUsableMargin(), getService().getApi()
                    .getRules().getVisibleCurrencyDecimalDigits()));
            balance.setText(GuiUtils.numberToMoney(_account.getBalance(), getService().getApi().getRules()
                    .getVisibleCurrencyDecimalDigits()));
            pl.setText(GuiUtils.numberToMoney(_account.getNetProfitLoss(), getService().getApi()
                    .getRules().getVisibleCurrencyDecimalDigits()));
            // Zero is white, a loss red and a gain green.
            if (_account.getNetProfitLoss() == 0)
                pl.setTextColor(getResources().getColor(R.color.White));
            else if (_account.getNetProfitLoss() < 0)
                pl.setTextColor(getResources().getColor(R.color.RatesRed));
            else
                pl.setTextColor(getResources().getColor(R.color.RatesGreen));
            equity.setText(GuiUtils.numberToMoney(_account.getEquity(), getService().getApi()
                    .getRules().getVisibleCurrencyDecimalDigits()));
            // Equity level is equity over used margin; e.g. 5000 / 2000 gives "250%". It is left
            // blank when no margin is used, which avoids dividing by zero.
            if (_account.getUsedMargin() <= 0)
                equityLevel.setText("");
            else
                equityLevel
                        .setText((Long.toString(Math.round((_account.getEquity() / _account.getUsedMargin()) * 100)) + "%"));
            openPositions.setText(Integer.toString(_account.getOpenPositions()));
            defaultAmount.setText(_curAmount);

            // Used margin as a share of equity, capped at 100 to match the bar's maximum; e.g.
            // 2000 / 5000 gives 40. With both at zero the division gives NaN, and Math.round turns
            // it into 0.
            _marginPercent = (_account.getUsedMargin() > _account.getEquity() ? 100 : (int) Math
                    .round((_account.getUsedMargin() / _account.getEquity()) * 100));
            marginBar.setProgress(_marginPercent);
            marginPercent.setText(_marginPercent + "%");
            instrumentTypes.setText(_instrumentTypes);
        }
        catch (ApiConvertException e)
        {

        }
	}

	/**
	 * Static, so one throttle timestamp is shared by every instance of this screen.
	 */
	private static long lastUpdateDT = System.currentTimeMillis();
	private LinearLayout daView;
	private RadioButton daLots, daPercent;
	private EditText daLotsValue, daPercentValue;
	ActDialog defAmountDialog;

	private final ApiListener apiListener = new DefaultApiListener() {
		@Override
		public void updateAccount(Account newAccount, Account oldAccount) {
			// Updates for other accounts are ignored; derived values are rebuilt on the calling
			// thread and only the repaint goes to the UI thread.
			if (newAccount.getID().equals(_account.getID()))
			{
				_account = newAccount;
				setValues();
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						updateFields();
					}
				});
			}
		}

		@Override
		public void updatePair(Pair newPair, Pair oldPair)
		{
			// Price ticks repaint nothing while the screen is hidden.
			if (!isActivityVisiable())
				return;

			long now = System.currentTimeMillis();
			// A tick arriving within 2000 ms of the last repaint is dropped, with no later
			// catch-up repaint.
			if (now - lastUpdateDT >= 2000) {
				lastUpdateDT = now;
				runOnUiThread(new Runnable() {
							public void run() {
                                updateFields();
							}
				});
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.account,
				R.layout.custom_title, R.string.Account_Details);
		setHelpId(R.string.AccountDetailsHelp);

		header = (TextView) findViewById(R.id.Header);
		marginCall = findViewById(R.id.Margin_Call);
		usedMargin = (TextView) findViewById(R.id.Used_Margin);
		usableMargin = (TextView) findViewById(R.id.Usable_Margin);
		balance = (TextView) findViewById(R.id.Ballance);
		pl = (TextView) findViewById(R.id.PL);
		equity = (TextView) findViewById(R.id.Equity);
		equityLevel = (TextView) findViewById(R.id.Equity_Percent);
		openPositions = (TextView) findViewById(R.id.Open_Positions);
		defaultAmount = (TextView) findViewById(R.id.DA);
		DATitle = (TextView) findViewById(R.id.DATitle);
		DAButton = (Button) findViewById(R.id.DAButton);
		marginBar = (ProgressBar) findViewById(R.id.Margin_Utilization);
		marginPercent = (TextView) findViewById(R.id.MarginPercent);
		// Matches the 100 cap on _marginPercent.
		marginBar.setMax(100);
		instrumentTypes = (TextView) findViewById(R.id.InstrumentTypes);
		instrumentTypesLine = findViewById(R.id.InstrumentTypesLine);

		// DA
		daView = new LinearLayout(this);
		daView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		View.inflate(this, R.layout.da_dialog, daView);
		daLots = (RadioButton) daView.findViewById(R.id.Lots);
		daPercent = (RadioButton) daView.findViewById(R.id.Percent);
		daLotsValue = (EditText) daView.findViewById(R.id.ValueLots);
		daPercentValue = (EditText) daView.findViewById(R.id.ValuePercent);
		// Lots input is limited to 7 characters and percent input to 3, so percent entries can't
		// reach past 999 before validation.
		InputFilter[] filters1 = new InputFilter[] { new InputFilter.LengthFilter(
				7) };
		InputFilter[] filters2 = new InputFilter[] { new InputFilter.LengthFilter(
				3) };
		daLotsValue.setFilters(filters1);
		daPercentValue.setFilters(filters2);
		// Each field starts disabled and is enabled only while its radio button is checked,
		// through the two listeners below.
		daLotsValue.setEnabled(false);
		daPercentValue.setEnabled(false);

		daLots.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				daLotsValue.setEnabled(arg1);
			}
		});
		daPercent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				daPercentValue.setEnabled(arg1);
				}
		});
	}

	/**
	 * Fetches the current account lazily; the other methods read _account directly.
	 */
	private Account getAccount() {
		if (_account == null)
			_account = getService().getCurrentAccount();
		return _account;
	}

	/**
	 * newAmount is already in lots, or a percent; percent mode is taken from the radio button when
	 * the background call runs.
	 */
	void setAmount(final Double newAmount) {

		ShowProgressDialog(getResources().getString(
				R.string.Updating_account_message));
		callMethodInThread(null, new AbstractActivity.Methods() {
			public String method() throws ApiException {
				// If this throws, _defAmount is not updated and no repaint is scheduled.
				getService().getApi().setDefaultAmount(_account, newAmount,
						daPercent.isChecked());
				// Cached only once the background call has completed.
				_defAmount = newAmount;
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						updateFields();
					}
				});
				return null;
			}
		});
	}
}

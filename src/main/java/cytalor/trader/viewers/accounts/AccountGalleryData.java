/*
 * Extends the account row into a full account detail card for a gallery. update() recomputes the
 * default-amount text and the permitted instrument types. getView() inflates the card once and
 * keeps its widgets in fields, and updateView() fills those widgets directly from the Account.
 * Refreshes started by update() reach the screen only while the gallery has this account selected,
 * and a deposit link on the card opens AccountDeposit when the rules allow deposits.
 */
package cytalor.trader.viewers.accounts;

import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.Account;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Enumeration;

public class AccountGalleryData extends AccountData {
	
	private Double _defAmount;
	private String _curAmount;
	private boolean _amountInLots;
	private int _contractSize;
	private int _marginPercent;
	private String _instrumentTypes = "";
	
	public Double get_defAmount() {
		return _defAmount;
	}

	public void set_defAmount(Double _defAmount) {
		this._defAmount = _defAmount;
	}

	public int get_contractSize() {
		return _contractSize;
	}

	public void set_contractSize(int _contractSize) {
		this._contractSize = _contractSize;
	}

	public AccountGalleryData(Context context, Account account) {
		super(context, account);
		// update runs again because the call made from AccountData's constructor happens before
		// this class's field initializers, which then reset _instrumentTypes to an empty string.
		update();
	}
	
	@Override
	public void update() {
		_defAmount = _account.getDefaultAmount().getValue();
		_amountInLots = _context.getService().getApi().getRules().isSytemInLots();
		// Contract size is 1 when amounts are in lots; otherwise it is the lot size of the pair at
		// index 0, truncated to int.
		_contractSize = _amountInLots ? 1 : (int)_context.getService().getApi().getPairs().getPair(0).getLotSize();
		// The default amount shows as a percentage, as a lot count with the short steps label, or
		// as money, e.g. default amount 2 with lot size 1000 gives 2000 at the visible decimal
		// digits.
		if (_account.isUsePercentDA())
			_curAmount = _defAmount.intValue() + " %";
		else if (_amountInLots)
			_curAmount = _defAmount.intValue() + " " + _context.getString(R.string.Trade_Steps_Short);
		else
			_curAmount = GuiUtils.numberToMoney(_defAmount * _contractSize, _context.getService().getApi().getRules().getVisibleCurrencyDecimalDigits());
		if (! _context.getService().getApi().getRules().isAllPairTypesAccess()) {
			// It is reset before appending because += would accumulate across repeated update
			// calls.
			_instrumentTypes = "";
			// Account types 2, 3 and 4 show the NA string; other types list their pair types
			// joined by ", " with no trailing separator.
			if (_account.getAccountType() == 3 || _account.getAccountType() == 4 || _account.getAccountType() == 2)
				_instrumentTypes = _context.getService().getString(R.string.NA);
			else {
				Enumeration<String> en = _account.getPairTypes().getEnumeration();
				while (en.hasMoreElements()) {
					_instrumentTypes += _context.getPairTypeString(en.nextElement()) + (en.hasMoreElements() ? ", " : "");
				}
			}
		}
		
		// Unlike the base class this skips isShown and redraws only if the card exists and the
		// gallery, which _context must be, has this account selected.
		if (_view != null && ((AccountsGallery)_context).getSelectedItemId().equals(_account.getID()))
			updateView();
	}
	
	public void updateView() {
		ViewGroup.LayoutParams layoutParams = marginCall.getLayoutParams();
		// Height 0 collapses the margin-call row for group accounts and when the margin-call flag
		// is "N".
		layoutParams.height = _account.isGroupAccount() || _account.getMarginCall().equals("N") ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
		try {
			usedMargin.setText(GuiUtils.numberToMoney(_account.getUsedMargin(), _context.getService().getApi().getRules().getVisibleCurrencyDecimalDigits()));
			usableMargin.setText(GuiUtils.numberToMoney(_account.getUsableMargin(), _context.getService().getApi().getRules().getVisibleCurrencyDecimalDigits()));
			balance.setText(GuiUtils.numberToMoney(_account.getBalance(), _context.getService().getApi().getRules().getVisibleCurrencyDecimalDigits()));
			pl.setText(GuiUtils.numberToMoney(_account.getNetProfitLoss(), _context.getService().getApi().getRules().getVisibleCurrencyDecimalDigits()));
			if (_account.getNetProfitLoss() == 0)
				pl.setTextColor(_context.getResources().getColor(R.color.White));
			else if (_account.getNetProfitLoss() < 0)
				pl.setTextColor(_context.getResources().getColor(R.color.RatesRed));
			else
				pl.setTextColor(_context.getResources().getColor(R.color.RatesGreen));
			equity.setText(GuiUtils.numberToMoney(_account.getEquity(), _context.getService().getApi().getRules().getVisibleCurrencyDecimalDigits()));
			// Equity level is equity over used margin as a percentage, e.g. equity 1500 with used
			// margin 1000 gives "150%"; it stays blank when used margin is zero or below, which
			// also avoids dividing by zero.
			if (_account.getUsedMargin() <= 0)
				equityLevel.setText("");
			else
				equityLevel.setText(Long.toString(Math.round(_account.getEquity()/_account.getUsedMargin() * 100)) + "%");
			openPositions.setText(Integer.toString(_account.getOpenPositions()));
			defaultAmount.setText(_curAmount);
			// Usage is capped at 100 when used margin exceeds equity, e.g. used 250 against equity
			// 1000 gives 25; with both at zero, 0/0 is NaN and Math.round turns it into 0.
			_marginPercent = _account.getUsedMargin() > _account.getEquity() ? 100 : (int)Math.round(_account.getUsedMargin()/_account.getEquity() * 100);
			marginBar.setProgress(_marginPercent);
			marginPercent.setText(_marginPercent + "%");
			instrumentTypes.setText(_instrumentTypes);
		} catch (ApiConvertException e) {
			Log.e("AccountGalleryData", "Failed to update account view", e);
		}
	}

	private boolean canDeposit() {
		// Deposits need a real system, the deposit rule switched on and account type 0.
		return _context.getService().getApi().getRules().isSystemReal() && _context.getService().getApi().getRules().isDeposit() && _account.getAccountType() == 0;
	}
	
	@Override
	public View getView(View convertView) {
		// convertView is ignored: the card is inflated once per data object and later calls reuse
		// the widget fields.
		if (_view == null) {
			_view = View.inflate(_context,  R.layout.account_gallery_item, null);
		    header = (TextView)_view.findViewById(R.id.Header);
		    account_deposit = (TextView)_view.findViewById(R.id.AccountDeposit);
		    account_deposit.setVisibility(canDeposit() ? View.VISIBLE : View.GONE);
		    account_deposit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent_ = new Intent();
					intent_.setClass(_context, AccountDeposit.class);
					intent_.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					_context.startActivity(intent_);
				}
		    });

		    marginCall = (View)_view.findViewById(R.id.Margin_Call);
		    usedMargin = (TextView)_view.findViewById(R.id.Used_Margin);
		    usableMargin = (TextView)_view.findViewById(R.id.Usable_Margin);
		    balance = (TextView)_view.findViewById(R.id.Ballance);
		    pl = (TextView)_view.findViewById(R.id.PL);
		    equity = (TextView)_view.findViewById(R.id.Equity);
		    equityLevel = (TextView)_view.findViewById(R.id.Equity_Percent);
		    openPositions = (TextView)_view.findViewById(R.id.Open_Positions);
		    defaultAmount = (TextView)_view.findViewById(R.id.DA);
		    DATitle = (TextView)_view.findViewById(R.id.DATitle);
		    DAButton = (Button)_view.findViewById(R.id.DAButton);
		    marginBar = (ProgressBar)_view.findViewById(R.id.Margin_Utilization);
		    marginPercent = (TextView)_view.findViewById(R.id.MarginPercent);
		    marginBar.setMax(100);
		    instrumentTypes = (TextView)_view.findViewById(R.id.InstrumentTypes);
		    instrumentTypesLine = (View) _view.findViewById(R.id.InstrumentTypesLine);
		}

		header.setText(_context.getResources().getString(R.string.Account) + " " + _account.getID() + " " + (_account.isManagedAccount() ? "(" + _account.getParentGroupAccountId() + ")" : ""));
		if (_account.isGroupAccount()) {
			// INVISIBLE rather than GONE hides the default-amount controls while keeping their
			// layout space.
			DAButton.setVisibility(View.INVISIBLE);
			defaultAmount.setVisibility(View.INVISIBLE);
			DATitle.setVisibility(View.INVISIBLE);
		}
		// The context must implement View.OnClickListener, since it handles the default-amount
		// button.
		DAButton.setOnClickListener((View.OnClickListener)_context);

		if (_context.getService().getApi().getRules().isAllPairTypesAccess())
			instrumentTypesLine.setVisibility(View.GONE);
		else
			instrumentTypesLine.setVisibility(View.VISIBLE);
	    
		updateView();

		return _view;
	}
	
	/**
	 * Widget references are filled by the first getView call and read by updateView.
	 */
	TextView defaultAmount;
	TextView DATitle;
	Button DAButton;
	TextView marginPercent;
	TextView instrumentTypes;
	View instrumentTypesLine;
	View marginCall;
	ProgressBar marginBar;
	TextView pl;
	TextView balance;
	TextView usedMargin;
	TextView usableMargin;
	TextView equity;
	TextView equityLevel;
	TextView openPositions;
	TextView header;
	TextView account_deposit;
	
}

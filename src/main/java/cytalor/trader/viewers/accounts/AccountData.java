/*
 * Turns one Account into display strings for a row of the accounts list and keeps them in step
 * with the account. The constructor and update() compute the id, balance, margin and P/L texts
 * plus a P/L colour. getView() inflates or recycles a row, caches its widgets in a ViewHolder and
 * stamps it with this account's id, and updateView() copies the cached texts into that row.
 * isShown() guards each refresh so that a recycled row now showing another account is left
 * untouched.
 */
package cytalor.trader.viewers.accounts;

import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.Account;
import cytalor.api.interfaces.Pair;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.cmn.AbstractData;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

class AccountData extends AbstractData {
	
	protected final Account _account;
	protected final AbstractActivityTrading _context;
	private String _accountId;
	private String _accountBalance;
	private String _accountMargin;
	private String _accountPL;
	private int _accountPLColor;
	
	public AccountData(Context context, Account account) {
		_account = account;
		_context = (AbstractActivityTrading)context;
		// Managed accounts show their parent group account, e.g. ID 1234 with parent 900 gives
		// "1234(900)"; other accounts show the bare ID.
		_accountId = _account.getID() + (_account.isManagedAccount() ? "(" + _account.getParentGroupAccountId() + ")" : "");
		_accountBalance = GuiUtils.numberToMoney(_account.getBalance(), _context.getService().getApi().getRules().getVisibleCurrencyDecimalDigits());
		try {
			// Margin text is used margin and usable margin joined by a slash; if conversion
			// throws, the error is logged and the margin text keeps its previous value, which is
			// still unset during construction.
			_accountMargin = GuiUtils.numberToMoney(_account.getUsedMargin(), _context.getService().getApi().getRules().getVisibleCurrencyDecimalDigits()) + "/" +  GuiUtils.numberToMoney(_account.getUsableMargin(), _context.getService().getApi().getRules().getVisibleCurrencyDecimalDigits()) ;
		} catch (ApiConvertException e) {
			Log.e("AccountData", "Unable to convert margin for account " + _accountId, e);
		}
		_accountPL = GuiUtils.numberToMoney(_account.getNetProfitLoss(), _context.getService().getApi().getRules().getVisibleCurrencyDecimalDigits());
		// Colour follows the sign of net P/L: green above zero, red below, white at exactly zero.
		if (_account.getNetProfitLoss() > 0) {
			_accountPLColor = _context.getResources().getColor(R.color.RatesGreen);
		}
		else if (_account.getNetProfitLoss() < 0) {
			_accountPLColor = _context.getResources().getColor(R.color.RatesRed);
		}
		else {
			_accountPLColor = _context.getResources().getColor(R.color.White);
		}
		// A subclass override of update() runs here, before that subclass's own field
		// initializers.
		update();
	}
	
	public void update() {
		// Nothing is recomputed unless a bound row still belongs to this account, so rows that are
		// off screen do no formatting work.
		if (isShown()) {
			_accountId = _account.getID() + (_account.isManagedAccount() ? "(" + _account.getParentGroupAccountId() + ")" : "");
			_accountBalance = GuiUtils.numberToMoney(_account.getBalance(), _context.getService().getApi().getRules().getVisibleCurrencyDecimalDigits());
			try {
				_accountMargin = GuiUtils.numberToMoney(_account.getUsedMargin(), _context.getService().getApi().getRules().getVisibleCurrencyDecimalDigits()) + "/" + GuiUtils.numberToMoney(_account.getUsableMargin(), _context.getService().getApi().getRules().getVisibleCurrencyDecimalDigits());
			} catch (ApiConvertException e) {
				Log.e("AccountData", "Unable to convert margin for account " + _accountId, e);
			}
			_accountPL = GuiUtils.numberToMoney(_account.getNetProfitLoss(), _context.getService().getApi().getRules().getVisibleCurrencyDecimalDigits());
			if (_account.getNetProfitLoss() > 0) {
				_accountPLColor = _context.getResources().getColor(R.color.RatesGreen);
			}
			else if (_account.getNetProfitLoss() < 0) {
				_accountPLColor = _context.getResources().getColor(R.color.RatesRed);
			}
			else {
				_accountPLColor = _context.getResources().getColor(R.color.White);
			}
			updateView();
		}
	}
	
	public void updateView() {
		if (isShown()) {
			ViewHolder viewHolder = (ViewHolder)_view.getTag();
			viewHolder.accountId.setText(_accountId);
			viewHolder.accountBalance.setText(_accountBalance);
			viewHolder.accountMargin.setText(_accountMargin);
			viewHolder.accountPL.setText(_accountPL);
			viewHolder.accountPL.setTextColor(_accountPLColor);
		}
	}
	
	public Account getAccount() {
		return _account;
	}
	@Override
	public String getID() {
		return _account.getID();
	}

	@Override
	public boolean updateOnPair(Pair pair) {
		return true;
	}
	
	@Override
	public boolean isShown() {
		// A list can hand this row's view to another account; comparing the holder's id with
		// _accountId detects that, so stale data objects do not overwrite the recycled row.
		return _view != null && _accountId.equals(((ViewHolder)_view.getTag()).id) ;
	}
	
	@Override
	public View getView(View convertView) {
		ViewHolder viewHolder;
        // A null convertView means there is no row to recycle: the layout is inflated and the four
        // text views are looked up once into a new ViewHolder stored as the view's tag.
        if (convertView == null) {
            convertView = View.inflate(_context, R.layout.account_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.accountId = (TextView)convertView.findViewById(R.id.AccountId);
            viewHolder.accountBalance = (TextView)convertView.findViewById(R.id.Balance);
            viewHolder.accountMargin = (TextView)convertView.findViewById(R.id.Margin);
            viewHolder.accountPL = (TextView)convertView.findViewById(R.id.PL);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

		// Stamping the id marks the row as owned by this account, which isShown relies on; _view
		// is assigned last so later updates target this row.
		viewHolder.id = _accountId;
		viewHolder.accountId.setText(_accountId);
		viewHolder.accountBalance.setText(_accountBalance);
		viewHolder.accountMargin.setText(_accountMargin);
		viewHolder.accountPL.setText(_accountPL);
		viewHolder.accountPL.setTextColor(_accountPLColor);
		_view = convertView;
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView accountId;
		TextView accountBalance;
		TextView accountMargin;
		TextView accountPL;
		String id;
    }

	// Group accounts sort before their managed accounts; plain accounts sort last.
	@Override
	public int compareTo(Object another) {
		// The default -1 puts this account first where no branch below sets a result: a group
		// account against a plain account or against a managed account of its own group, and a
		// managed account against a plain one.
		int result = -1;
		Account another_acc = ((AccountData)another)._account;
		if (_account.isGroupAccount()) {
			if (another_acc.isGroupAccount())
				result = _account.getID().compareTo(another_acc.getID());
			else if (another_acc.isManagedAccount() && ! _account.getGroupID().equals(another_acc.getGroupID()))
				result = _account.getGroupID().compareTo(another_acc.getGroupID());
		}
		else if (_account.isManagedAccount()) {
			// Against its own group account a managed account sorts after it (1); against any
			// other group account the two group IDs decide.
			if (another_acc.isGroupAccount()) {
				result = (_account.getGroupID().equals(another_acc.getGroupID()) ? 1 : _account.getGroupID().compareTo(another_acc.getGroupID()));
			}
			else if (another_acc.isManagedAccount()) {
				// Two managed accounts sort by ID within the same group and otherwise by group ID,
				// so with groups "A" and "B" every member of A comes first.
				result = (_account.getGroupID().equals(another_acc.getGroupID()) ? _account.getID().compareTo(another_acc.getID()) : _account.getGroupID().compareTo(another_acc.getGroupID()));
			}
		}
		else {
			// A plain account sorts after any group or managed account, and among plain accounts
			// by ID.
			result = (another_acc.isManagedAccount() || another_acc.isGroupAccount() ? 1 : _account.getID().compareTo(another_acc.getID()));
		}
		return result;
	}
}
